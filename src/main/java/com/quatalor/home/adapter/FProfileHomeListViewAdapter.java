package com.quatalor.home.adapter;

import android.content.Context;

import com.quatalor.core.utilities.AppPreferenceStore;

import java.util.List;

import net.nordedex.schema.Element;

/**
 * The profile overview's list: the sections with their layout's icon, and the feedback card while
 * the user has not dismissed it.
 */
public class FProfileHomeListViewAdapter extends BaseProfileHomeListViewAdapter {

    public FProfileHomeListViewAdapter(Context context, List<Element> elementData, ProfileHomeListItemListener listener) {
        super(context, elementData, listener);
        hasHeaderView = new AppPreferenceStore(context).sholdShowFeedbackForm();
    }

    /**
     * Keeps the row layout's icon.
     */
    @Override
    protected int getDrawable(String pathKey) {
        return -1;
    }
}
