/*
 * Text span that, when tapped, passes the URL it was built with to an optional listener instead of
 * opening it itself; with a null listener a tap does nothing.
 */
package com.quatalor.core.customviews;

import android.text.style.ClickableSpan;
import android.view.View;

public class LinkClickableSpan extends ClickableSpan {
    private String url;
    private OnClickListener mListener;

    public LinkClickableSpan(String url, OnClickListener listener) {
        this.url = url;
        this.mListener = listener;
    }
    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(url);
        }
    }

    public interface OnClickListener {
        void onClick(String url);
    }
}
