/*
 * Wraps a head view, kept at child index 0 with height 0, and a scrolling content view, taken as
 * the last child. onInterceptTouchEvent takes a vertical drag beyond the touch slop only where the
 * content cannot scroll further; onTouchEvent then turns the drag into a head height. setPull is
 * the single place the head height changes, and it updates a SimpleHeadView and the dropdown
 * listener. While refreshing is true, drags are neither intercepted nor turned into pulls.
 */
package com.zenvolio.app.dwrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.zenvolio.app.activity.SimpleHeadView;
import com.zenvolio.app.util.ScaleUtils;

/**
 * Pull to refresh around one scrolling view: pulled down from its top, the head view opens
 * with the pull (at half its distance); let go beyond the refresh height, it stays open and asks
 * for a refresh until {@link #setRefresh(boolean) setRefresh(false)}. Unless locked, a pull up from
 * the view's bottom asks for more.
 */
public class DWRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface DropdownrefreshListener {
        /**
         * @param pullHeight how far the head is open, in pixels
         */
        void dropdownrefres(int pullHeight);
    }

    /**
     * The system's scaled touch slop; a drag shorter than this is left to the content.
     */
    private final int touchSlop;
    /**
     * 60dp in pixels; a head opened at least this far counts as armed.
     */
    private final int refreshHeight;
    private View headView;
    private OnRefreshListener refreshListener;
    private DropdownrefreshListener dropdownrefreshListener;
    private boolean loadMoreLocked;
    private boolean refreshing;
    /**
     * Y of the last ACTION_DOWN; both touch methods set it, so dy is measured from the press
     * whichever of them saw it.
     */
    private float startY;

    public DWRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = ScaleUtils.dip2px(context, 60);
    }

    public void setHeadView(View headView) {
        // Replacing a head removes the old one, so index 0 always holds the current head.
        if (this.headView != null)
            removeView(this.headView);
        this.headView = headView;
        // Inserted closed, at height 0, above the content.
        addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setDropdownrefreshListener(DropdownrefreshListener dropdownrefreshListener) {
        this.dropdownrefreshListener = dropdownrefreshListener;
    }

    public void lockLoadMore(boolean locked) {
        loadMoreLocked = locked;
    }

    /**
     * Opens the head as refreshing, or closes it.
     */
    public void setRefresh(boolean refresh) {
        refreshing = refresh;
        setPull(refresh ? refreshHeight : 0);
    }

    /**
     * The content is the last child, so it stays correct whether or not a head was inserted before
     * it.
     */
    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The parent sees the press before its children, so the start point is recorded here.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            startY = event.getY();
        // While refreshing, every touch passes through to the content.
        if (event.getAction() != MotionEvent.ACTION_MOVE || refreshing)
            return false;
        float dy = event.getY() - startY;
        // With a slop of 8px, a 20px drag down with the content at its top is taken, and so is a
        // 20px drag up at its bottom while load more is unlocked.
        return dy > touchSlop && !content().canScrollVertically(-1)
                || dy < -touchSlop && !loadMoreLocked && !content().canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed before the switch; on ACTION_DOWN the value is stale but is not used.
        float dy = event.getY() - startY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && headView != null)
                    setPull((int) Math.max(0, dy / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a head view, neither a refresh nor a load more is asked for.
                if (refreshing || headView == null)
                    break;
                // At density 2, refreshHeight is 120px, so a drag of 240px or more starts a
                // refresh.
                if (dy / 2 >= refreshHeight) {
                    setRefresh(true);
                    if (refreshListener != null)
                        refreshListener.onRefresh();
                } else {
                    setPull(0);
                    // An upward drag beyond the slop closes the head and asks for more, unless
                    // load more is locked.
                    if (dy < -touchSlop && !loadMoreLocked && refreshListener != null)
                        refreshListener.onLoadMore();
                }
                break;
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    private void setPull(int height) {
        if (headView == null)
            return;
        // Changes the existing LayoutParams in place; requestLayout makes the new height take
        // effect.
        headView.getLayoutParams().height = height;
        headView.requestLayout();
        if (headView instanceof SimpleHeadView)
            ((SimpleHeadView) headView).onPull(height, height >= refreshHeight, refreshing);
        if (dropdownrefreshListener != null)
            dropdownrefreshListener.dropdownrefres(height);
    }
}
