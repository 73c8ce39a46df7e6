/*
 * A Glide transformation that redraws a bitmap at its own size with rounded corners. It paints
 * through a shader over the source, so the pixels stay in place. It first rounds all four corners;
 * for LEFT or TOP it then paints a square strip over the side whose corners should stay square.
 * The constructors chain down to the three-argument one, which defaults to ALL and, when given a
 * Context, uses Glide's shared pool.
 */
package com.zenvolio.core.image.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Rounds the corners of an image: all, the left ones or the top ones.
 */
public class RoundedCornersTransformation implements Transformation<Bitmap> {

    private final BitmapPool pool;
    private final int radius;
    private final TransformationUtils.CornerType cornerType;

    public RoundedCornersTransformation(android.content.Context context, int radius) {
        this(com.bumptech.glide.Glide.get(context).getBitmapPool(), radius);
    }

    public RoundedCornersTransformation(BitmapPool pool, int radius) {
        this(pool, radius, TransformationUtils.CornerType.ALL);
    }

    public RoundedCornersTransformation(BitmapPool pool, int radius, TransformationUtils.CornerType cornerType) {
        this.pool = pool;
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // The output keeps the source's width and height; outWidth and outHeight are not used. A
        // pooled bitmap is taken when one fits, else a new one is made.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null)
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // The strip is radius wide and painted with the same shader, so it refills the rounded-off
        // corners with source pixels. For a 200x100 image with radius 20, TOP repaints y 80 to
        // 100, leaving only the top two corners round.
        if (cornerType == TransformationUtils.CornerType.LEFT) {
            // the right corners stay square
            canvas.drawRect(new RectF(width - radius, 0, width, height), paint);
        } else if (cornerType == TransformationUtils.CornerType.TOP) {
            // the bottom corners stay square
            canvas.drawRect(new RectF(0, height - radius, width, height), paint);
        }
        // Wraps the result so Glide can return it to the same pool once it is released.
        return BitmapResource.obtain(bitmap, pool);
    }

    @Override
    public String getId() {
        // Glide's cache key. Radius and corner type are part of it, so results with different
        // settings are cached apart.
        return "RoundedCornersTransformation(radius=" + radius + ", cornerType=" + cornerType + ")";
    }
}
