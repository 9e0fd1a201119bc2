/*
 * Fetches an image through a plain URL stream and decodes it, or inserts a bitmap into the media
 * store.
 */
package com.pelmebex.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.pelmebex.core.util.apache.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片的下载与保存到相册
 */
public class BitmapUtils {
	/** 下载图片, 失败返回null; 不可在主线程调用 */
	public static Bitmap downloadBitmap(String url, Context context) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			// decodeStream returns null for data it cannot decode, so null also covers a response
			// that is not an image.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/** @return 是否已保存到系统相册 */
	public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String name) {
		if (bitmap == null) {
			return false;
		}
		// insertImage returns the new image's URI string, or null when the insert fails.
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null) != null;
	}
}
