/*
 * Helpers that turn a Uri into names and paths: a display name from the content provider or the
 * last path segment, a local file path from the media DATA column or the Uri path, and a split of
 * a file name into its base and extension.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

public class FileUtils {
    /**
     * Splits at the last dot and keeps the dot with the extension. archive.tar.gz gives
     * archive.tar and .gz, a name without a dot gives the name and an empty extension, and
     * .nomedia gives an empty base and .nomedia.
     */
    static String[] splitExtension(String name) {
        String ext = "";
        int i = name.lastIndexOf(".");
        if (i != -1) {
            ext = name.substring(i);
            name = name.substring(0, i);
        }
        return new String[]{name, ext};
    }

    static String getDisplayName(Context context, Uri uri) {
        String result = null;
        // Only content Uris are queried. For other schemes, or when the query gives no name or
        // throws, result stays null and the last path segment is used instead.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            // Cuts after the last separator, so /storage/pics/a.jpg gives a.jpg; a path with no
            // separator is kept whole.
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Reads the media DATA column. When the query returns no cursor, no row or no DATA column,
     * the raw URI path is used instead.
     */
    static String getFilePath(Context context, Uri contentUri) {
        String res = null;
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) res = contentUri.getPath();
        else {
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst() && column_index != -1) res = cursor.getString(column_index);
                else res = contentUri.getPath();
            } finally {
                // The cursor is closed even if reading the row throws.
                cursor.close();
            }
        }
        return res;
    }
}
