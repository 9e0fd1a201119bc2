/*
 * Decodes an image named by a Uri into a bitmap that fits a maximum width and height, and can also
 * write it to a file. decodeScaled reads the image bounds and computes a target size that keeps
 * the aspect ratio. It then picks a sample size with calcSampleSize so the decode stays near that
 * size, draws the sampled bitmap scaled onto a canvas of the target size, and rotates the result
 * by the EXIF orientation. compressToFile builds the output path with buildOutputPath, opens it,
 * and writes the result of decodeScaled in the chosen format and quality.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapResizer {
    /**
     * Returns null when the target bitmap cannot be allocated. Failures to open or read the file
     * are only printed, and the method goes on with whatever bounds or bitmap it already has.
     */
    static Bitmap decodeScaled(Context context, Uri uri, float maxWidth, float maxHeight, Bitmap.Config bitmapConfig) {
        // The path comes from the media DATA column or from the Uri path, and every later read,
        // including the EXIF read, uses it.
        String path = FileUtils.getFilePath(context, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This is a bounds-only pass: it fills outWidth and outHeight without allocating pixels,
        // and the stream read below repeats it from a FileInputStream.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp == null) {
            try {
                FileInputStream input = new FileInputStream(path);
                BitmapFactory.decodeStream(input, null, options);
                input.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int height = options.outHeight;
        int width = options.outWidth;
        // A negative size means the bounds pass failed, so the image is decoded in full just to
        // read its dimensions.
        if (width < 0 || height < 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        // Fit the image into maxWidth x maxHeight keeping its aspect ratio
        float srcRatio = (float) width / height;
        float destRatio = maxWidth / maxHeight;
        // This only shrinks and never enlarges. For example, 4000x3000 into 1280x1280 has srcRatio
        // 1.33 > destRatio 1, so height becomes 1280/4000*3000 = 960 and width becomes 1280. A
        // 3000x4000 portrait takes the first branch and becomes 960x1280.
        if (height > maxHeight || width > maxWidth) {
            if (srcRatio < destRatio) {
                width = (int) ((maxHeight / height) * width);
                height = (int) maxHeight;
            } else if (srcRatio > destRatio) {
                height = (int) ((maxWidth / width) * height);
                width = (int) maxWidth;
            } else {
                height = (int) maxHeight;
                width = (int) maxWidth;
            }
        }

        // The sample size is computed from the original bounds still held in options and from the
        // fitted target; 4000x3000 to 1280x960 gives 3.
        options.inSampleSize = calcSampleSize(options, width, height);
        // From here the decode allocates pixels, and afterwards outWidth and outHeight hold the
        // sampled bitmap's size, not the file's size.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        // An OutOfMemoryError while decoding is caught and printed, and bmp keeps its previous
        // value.
        try {
            bmp = BitmapFactory.decodeFile(path, options);
            if (bmp == null) {
                try {
                    FileInputStream input = new FileInputStream(path);
                    bmp = BitmapFactory.decodeStream(input, null, options);
                    input.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;
        try {
            // The target bitmap has exactly the fitted size from above, in the requested config.
            scaledBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (scaledBitmap == null) {
            return null;
        }

        // Because the second decode overwrote outWidth and outHeight, these ratios map the sampled
        // bitmap onto the target. For example, a sampled 1334x1000 drawn into 1280x960 gives
        // ratios of about 0.96 each.
        float ratioX = width / (float) options.outWidth;
        float ratioY = height / (float) options.outHeight;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the scaled drawing.
        canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Rotate according to the EXIF orientation
        try {
            ExifInterface e = new ExifInterface(path);
            int orientation = e.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // Only 90, 180 and 270 rotate. Any other orientation value leaves an identity matrix,
            // so the copy below stays unrotated. A rotation of 90 or 270 swaps the output width
            // and height.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // The true argument filters the rotated copy. An IOException while reading EXIF keeps
            // the unrotated bitmap.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Returns a File for the computed path whether or not anything was written. The stream is
     * opened before decoding, so the file exists, possibly empty, even when decodeScaled returns
     * null.
     */
    static File compressToFile(Context context, Uri uri, float maxWidth, float maxHeight, Bitmap.CompressFormat compressFormat, Bitmap.Config bitmapConfig, int quality, String directory) {
        // The extension is the format's enum name in lower case. For example, JPEG gives jpeg, so
        // photo.png from the Uri is written as photo.jpeg in the target directory.
        String path = buildOutputPath(context, directory, uri, compressFormat.name().toLowerCase());
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(path);
            Bitmap scaledBitmap = decodeScaled(context, uri, maxWidth, maxHeight, bitmapConfig);
            if (scaledBitmap != null) {
                scaledBitmap.compress(compressFormat, quality, fileOutputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return new File(path);
    }

    private static String buildOutputPath(Context context, String directory, Uri uri, String extension) {
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        // getName drops any directory part the display name carries, and splitExtension then
        // removes only the last extension, so holiday.tar.gz gives holiday.tar.
        String displayName = new File(FileUtils.getDisplayName(context, uri)).getName();
        String name = FileUtils.splitExtension(displayName)[0];
        return file.getAbsolutePath() + File.separator + name + "." + extension;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the sample size
     * until the sampled pixel count is at most twice reqWidth*reqHeight. For example, 4000x3000 to
     * 1280x960 gives ratios of round(3.125) = 3 each, and 12,000,000/9 = 1,333,333 is under the
     * 2,457,600 cap, so it returns 3. An image already within the request starts at 1.
     */
    private static int calcSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSamp = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSamp = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Keep the decoded size below twice the requested pixel count
        while (totalPixels / (inSamp * inSamp) > totalReqPixelsCap) {
            inSamp++;
        }
        return inSamp;
    }
}
