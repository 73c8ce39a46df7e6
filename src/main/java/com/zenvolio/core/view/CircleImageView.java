package com.zenvolio.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its image in a circle, with a ring of a colour around it.
 */
public class CircleImageView extends ImageView {

    private final Path circle = new Path();
    private final android.graphics.Paint border = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
    private android.graphics.drawable.Drawable badge;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(android.graphics.Paint.Style.STROKE);
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        border.setColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * Draws a ring of the colour around the image.
     */
    public void setBorderColor(int color) {
        border.setColor(color);
        invalidate();
    }

    /**
     * Shows (or hides) a small image at the bottom right, over the ring.
     */
    public void setDrawableRightBottomResource(int resId, boolean show) {
        badge = show ? getResources().getDrawable(resId) : null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
        float radius = Math.min(getWidth(), getHeight()) / 2f - border.getStrokeWidth() / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, border);
        if (badge != null) {
            int size = Math.min(getWidth(), getHeight()) / 3;
            badge.setBounds(getWidth() - size, getHeight() - size, getWidth(), getHeight());
            badge.draw(canvas);
        }
    }
}
