package com.zenvolio.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvolio.core.R;

/**
 * A layer of hearts: each added heart floats up from the bottom centre, fades out and is removed,
 * so the child count is the number of hearts in flight.
 */
public class HeartFlyView extends FrameLayout {

    private static final long DURATION = 2000;

    public HeartFlyView(Context context) {
        super(context);
    }

    public HeartFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sends one heart up from the bottom centre.
     */
    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.live_heart_fly);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(heart, params);

        float density = getResources().getDisplayMetrics().density;
        float rise = getHeight() > 0 ? getHeight() - 20 * density : 200 * density;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0f, -rise),
                ObjectAnimator.ofFloat(heart, View.ALPHA, 1f, 0f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        set.start();
    }
}
