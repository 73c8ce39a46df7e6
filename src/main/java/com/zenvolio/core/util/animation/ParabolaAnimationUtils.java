package com.zenvolio.core.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvolio.core.activity.AppBarActivity;

/**
 * Throws a small image along a parabola across the screen, from a point to another.
 */
public class ParabolaAnimationUtils {

    private final AppBarActivity activity;

    public ParabolaAnimationUtils(AppBarActivity activity) {
        this.activity = activity;
    }

    /**
     * @param start the window position to start from
     * @param end   the window position to land on; null for the top left corner
     * @param size  the image's side in pixels
     */
    public void doAnimation(Drawable drawable, final int[] start, int[] end, int size) {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView image = new ImageView(activity);
        image.setImageDrawable(drawable);
        root.addView(image, new FrameLayout.LayoutParams(size, size));
        final int[] to = end != null ? end : new int[]{0, 0};
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                image.setX(start[0] + (to[0] - start[0]) * t);
                image.setY(start[1] + (to[1] - start[1]) * t * t);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(image);
            }
        });
        animator.start();
    }
}
