package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A scroll view that also tells of a tap on itself: a touch that goes down and up without moving
 * past the touch slop. Scrolls scroll as usual and are not taps.
 */
public class CancelScrollView extends ScrollView {

    /**
     * Told of a tap on the scroll view.
     */
    public interface OnClickListener {
        void onClick();
    }

    private final int touchSlop;
    private OnClickListener listener;
    private float downX;
    private float downY;
    private boolean moved;

    public CancelScrollView(Context context) {
        this(context, null);
    }

    public CancelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Seen here, before a child or a scroll can take the gesture, so that a scroll which
        // starts on a child is never taken for a tap.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !moved) {
            performClick();
        }
        // Kept even without a child to scroll, so that the up of a tap comes here too.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            listener.onClick();
        }
        return true;
    }
}
