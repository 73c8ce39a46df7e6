// Stand-in for the PullToRefresh library: the served one lacks startLoad(boolean), which the
// list screens call, so its called members are written here. See README.md.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that refreshes when pulled down from its top: its header opens with the pull (at half
 * its distance); let go beyond the header's height, it refreshes until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final TextView header;
    private final int refreshHeight;
    private final int touchSlop;
    protected final FrameLayout frame;
    private final T refreshableView;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        frame = new FrameLayout(context);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshableView = createRefreshableView(context, attrs);
        frame.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Refreshes as if the user had pulled the view down.
     *
     * @param empty whether the view shows nothing yet
     */
    public void startLoad(boolean empty) {
        refreshing = true;
        setHeader(refreshHeight);
        if (onRefreshListener != null)
            onRefreshListener.onRefresh(this);
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeader(0);
    }

    /**
     * The header's height changes at once, with no animated scroll, unlike the library, which
     * scrolls its loading layout smoothly into and out of view.
     */
    private void setHeader(int height) {
        header.setText(refreshing ? "正在刷新..." : height >= refreshHeight ? "松开刷新" : "下拉刷新");
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    /**
     * Only a pull down from the top is caught; the library's other modes, such as pulling up from
     * the end, are absent here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            startY = event.getY();
        return event.getAction() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - startY > touchSlop && !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pull = Math.max(0, (event.getY() - startY) / 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing)
                    setHeader((int) pull);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshing)
                    break;
                if (pull >= refreshHeight && onRefreshListener != null) {
                    refreshing = true;
                    setHeader(refreshHeight);
                    onRefreshListener.onRefresh(this);
                } else {
                    setHeader(0);
                }
                break;
        }
        return true;
    }
}
