/*
 * Crops a bitmap to a circle for Glide: the largest centred square of the source is painted
 * through a shader onto a square ARGB_8888 bitmap. The output bitmap is taken from the pool when
 * one fits, and is wrapped so Glide can return it to that pool.
 */
package com.pelmebex.core.base.glidemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Holds the pool used both to get the output bitmap and to recycle it after Glide releases the
 * result.
 */
public class CircleCropTransformation implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;
    private boolean enabled;

    public CircleCropTransformation(Context context, boolean enabled) {
        this(Glide.get(context).getBitmapPool(), enabled);
    }

    public CircleCropTransformation(BitmapPool bitmapPool, boolean enabled) {
        this.bitmapPool = bitmapPool;
        this.enabled = enabled;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int widthPixels, int heightPixels) {
        Bitmap source = resource.get();

        // The side is the shorter source edge, and x and y centre the crop. For a 200x100 source,
        // size is 100, x is 50 and y is 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // The pool may return null when no bitmap of this size and config is free, so a new one is
        // allocated.
        Bitmap result = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shader is shifted left and up by the offsets so source pixels x..x+size land at
        // 0..size. With x=50, columns 50..149 fill the square, and CLAMP covers any edge sampling.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        // A circle with radius half the side, centred in the square, leaves the corners
        // transparent.
        canvas.drawCircle(r, r, r, paint);

        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        // Glide uses this constant id as this transformation's part of the cache key.
        return "HeadPortraitViewTransformation";
    }

}
