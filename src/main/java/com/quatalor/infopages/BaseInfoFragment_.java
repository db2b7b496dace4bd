/*
 * Concrete BaseInfoFragment that adds view lookup and a builder for the annotations framework.
 * onCreate installs this fragment's OnViewChangedNotifier around initialisation and then restores
 * the previous one. onViewCreated fires that notifier once the view exists. contentView_ holds the
 * view from onCreateView until onDestroyView, and internalFindViewById searches inside it.
 */
package com.quatalor.infopages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseInfoFragment_
    extends BaseInfoFragment
    implements HasViews
{


    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in means anything registered during init_ attaches to this
        // fragment; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is held.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment stops referencing a destroyed view.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BaseInfoFragment>
    {


        @Override
        public BaseInfoFragment build() {
            BaseInfoFragment_ fragment_ = new BaseInfoFragment_();
            // Attaches the builder's argument bundle before handing back the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
