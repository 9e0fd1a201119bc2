package com.pelmebex.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Fits a picture into the screen: compute keeps the picture's own size when it fits in four
 * fifths of the screen width and height, otherwise scales it down keeping its aspect ratio. The
 * result is read back with getScaledWidth and getScaledHeight.
 */
public class ImageScaleUtil {

    private static int scaledWidth;
    private static int scaledHeight;

    public static void compute(Context context, Bitmap bitmap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float maxWidth = metrics.widthPixels * 0.8f;
        float maxHeight = metrics.heightPixels * 0.8f;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 1f;
        if (width > maxWidth || height > maxHeight) {
            scale = Math.min(maxWidth / width, maxHeight / height);
        }
        scaledWidth = Math.round(width * scale);
        scaledHeight = Math.round(height * scale);
    }

    public static int getScaledWidth() {
        return scaledWidth;
    }

    public static int getScaledHeight() {
        return scaledHeight;
    }
}
