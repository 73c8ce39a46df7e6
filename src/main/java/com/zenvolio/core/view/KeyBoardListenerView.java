package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that tells when the soft keyboard shows or hides, from its own height: a drop of
 * more than a quarter of its tallest height is the keyboard showing, a return to that height is
 * it hiding.
 */
public class KeyBoardListenerView extends RelativeLayout {

    /**
     * Told once each time the keyboard shows and once each time it hides.
     */
    public interface OnKeyBoardListener {
        void onKeyBoardShow();

        void onKeyBoardHide();
    }

    private OnKeyBoardListener listener;
    private int maxHeight;
    private boolean keyBoardShown;

    public KeyBoardListenerView(Context context) {
        super(context);
    }

    public KeyBoardListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardListener(OnKeyBoardListener listener) {
        this.listener = listener;
    }

    /**
     * Forgets the tallest height, as after a rotation; the next size is taken as without keyboard.
     */
    public void reset() {
        maxHeight = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > maxHeight) {
            maxHeight = h;
        }
        if (maxHeight - h > maxHeight / 4) {
            if (!keyBoardShown) {
                keyBoardShown = true;
                if (listener != null) {
                    listener.onKeyBoardShow();
                }
            }
        } else if (h >= maxHeight && keyBoardShown) {
            keyBoardShown = false;
            if (listener != null) {
                listener.onKeyBoardHide();
            }
        }
    }
}
