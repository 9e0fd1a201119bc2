/*
 * Resolves an Android Uri to a filesystem path string through one shared instance. resolvePath
 * delegates to a scheme-based lookup and, if that throws, returns the Uri's raw path instead.
 */
package com.pelmebex.publish;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;

/**
 * 文件路径解析
 */
public class FilePathResolver {
	/**
	 * The instance is created when getInstance first touches this holder class, and the JVM runs
	 * class initialization only once.
	 */
	private static final class SingletonHolder {
		private static final FilePathResolver instance = new FilePathResolver();
	}

	private FilePathResolver() {
	}

	public static FilePathResolver getInstance() {
		return SingletonHolder.instance;
	}

	public String resolvePath(Context context, Uri uri) {
		String path = null;
		try {
			path = resolveContentPath(context, uri);
		} catch (Exception e) {
			// Any exception from the lookup, such as a failing content query, falls back to the
			// Uri's path component.
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * 解析文件真正路径
	 * 
	 * @param context
	 * @param uri
	 * @return The resolved file path.
	 */
	private String resolveContentPath(Context context, Uri uri) {
		String filePath = null;
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null) {
			// URI has not "scheme", the data is "path"
			filePath = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			filePath = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			ContentResolver contentResolver = context.getContentResolver();
			// Only the MediaStore DATA column of the first row is read, so the result stays null
			// when there are no rows or no such column.
			Cursor cursor = contentResolver.query(uri,
					new String[] { Images.Media.DATA }, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int idx = cursor.getColumnIndex(Images.Media.DATA);
					if (idx > -1) {
						filePath = cursor.getString(idx);
					}
				}
				cursor.close();
			}
		}
		return filePath;
	}
}
