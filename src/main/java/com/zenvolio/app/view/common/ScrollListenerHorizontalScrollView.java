/*
 * Relays each horizontal scroll position of the view to one listener, which setOnScrollListener
 * sets, or clears with null.
 */
package com.zenvolio.app.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroller that tells a listener where it scrolled.
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int scrollX);
    }

    private OnScrollListener listener;

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new horizontal offset l is passed on; with no listener set, scrolling goes on
        // as usual.
        if (listener != null)
            listener.onScrollChanged(l);
    }
}
