/*
 * Holds one process-wide set of compression settings and passes each file through BitmapResizer
 * with them. It returns whatever file BitmapResizer writes.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * Shrinks a photo before upload: scaled into 612x816 at most, written as JPEG (quality 80) into
 * the app's cache folder "images". BitmapResizer does the decoding and writing.
 */
public class Compressor {
    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private static volatile Compressor instance;

    private final Context context;
    private float maxWidth = 612.0f;
    private float maxHeight = 816.0f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int quality = 80;
    private String destinationDirectoryPath;

    /**
     * Only the first caller's context is kept; later getInstance calls ignore the context they
     * pass.
     */
    private Compressor(Context context) {
        this.context = context;
        destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
    }

    public static Compressor getInstance(Context context) {
        if (instance == null) {
            synchronized (Compressor.class) {
                if (instance == null) {
                    instance = new Compressor(context);
                }
            }
        }
        return instance;
    }

    public File compressToFile(File file) {
        // Uri.fromFile turns the file into a file URI, the form BitmapResizer takes.
        return BitmapResizer.compressToFile(context, Uri.fromFile(file), maxWidth, maxHeight,
                compressFormat, bitmapConfig, quality, destinationDirectoryPath);
    }
}
