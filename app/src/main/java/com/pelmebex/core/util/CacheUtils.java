package com.pelmebex.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

/**
 * Strings go to the "cache" file, while ints, longs and booleans share "cache_int". A key must be
 * read back from the file it was written to. Mode 0 is MODE_PRIVATE.
 */
public class CacheUtils {
	public static void putCacheString(Context mContext, String key, String value) {
		SharedPreferences settings = mContext.getSharedPreferences("cache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.apply();
		// commit() writes synchronously, so this call blocks until the file is written.
		editor.commit();
	}

	public static void removeCacheString(Context mContext, String key) {
		SharedPreferences settings = mContext.getSharedPreferences("cache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.apply();
		editor.commit();
	}

	public static String getCacheString(Context mContext, String key) {
		SharedPreferences settings = mContext.getSharedPreferences("cache", Context.MODE_PRIVATE);
		// Missing keys read as an empty string, never null.
		return settings.getString(key, "");
	}

	public static void putCacheInt(Context mContext, String key, int value) {
		SharedPreferences settings = mContext.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.apply();
		editor.commit();
	}

	public static void putCacheLong(Context mContext, String key, long value) {
		SharedPreferences settings = mContext.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.apply();
		editor.commit();
	}

	public static int getCacheInt(Context mContext, String key) {
		SharedPreferences settings = mContext.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	public static int getCacheIntOrDefault(Context mContext, String key, int def) {
		SharedPreferences settings = mContext.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
		return settings.getInt(key, def);
	}

	public static void putCacheBoolean(Context mContext, String key, boolean value) {
		SharedPreferences settings = mContext.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.apply();
		editor.commit();
	}

	public static boolean getCacheBoolean(Context mContext, String key) {
		// Only this getter accepts a null Context, returning false.
		if (mContext != null) {
			SharedPreferences settings = mContext.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
			return settings.getBoolean(key, false);
		}
		return false;
	}

	/**
	 * Returns "longitude,latitude" from the last known fix. It returns "0.0,0.0" when there is no
	 * fix, and an empty string when neither location permission is granted.
	 */
	public static String getLocation(Context mContext) {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		double latitude = 0;
		double longitude = 0;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
			Location loc_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc_gps != null) {
				latitude = loc_gps.getLatitude();
				longitude = loc_gps.getLongitude();
			}
		} else {// 从网络获取位置
			// Used whenever GPS is off, whether or not the network provider is enabled.
			if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			Location loc_net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc_net != null) {
				latitude = loc_net.getLatitude();
				longitude = loc_net.getLongitude();
			}
		}
		return longitude + "," + latitude;
	}

	public static boolean isLocationEnabled(Context mContext) {
		LocationManager locationManager = (LocationManager)
				mContext.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 按指定大小计算图片缩放比例值
	 *
	 * @param options
	 *            BitmapFactory.Options
	 * @param reqWidth
	 *            int
	 * @param reqHeight
	 *            int
	 * @return int
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Example: 4000x3000 requested at 1000x750 gives halves of 2000x1500. 2000/1 > 1000 and
		// 1500/1 > 750 doubles to 2. Then 2000/2 is not above 1000, so 2 is returned and decoding
		// yields 2000x1500.
		int inSampleSize = 1;

		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * 缩放图片
	 *
	 * @param target
	 *            Bitmap
	 * @param w
	 *            int
	 * @param h
	 *            int
	 * @return Bitmap
	 */
	private static Bitmap scaleBitmap(Bitmap target, int w, int h) {
		Bitmap result = Bitmap.createScaledBitmap(target, w, h, false);
		// createScaledBitmap can return the same bitmap when no scaling is needed; recycling it
		// then would free the result.
		if (target != result) {
			target.recycle();
		}
		return result;
	}

	/**
	 * 按照指定大小，压缩地载入图片
	 *
	 * @param ctx
	 *            Context
	 * @param pathName
	 *            String
	 * @param wtRatio
	 *            int
	 * @param htRatio
	 *            int
	 * @return Bitmap
	 */
	public static Bitmap decodeSampledBitmap(Context ctx, String pathName, int wtRatio,
			int htRatio) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds=true: instead of a bitmap pixels to be loaded into
		// the memory,
		// just the bounding box of the bitmap is decoded,
		// but we can get the height and width information of the image
		BitmapFactory.decodeFile(pathName, options);
		// The first decodeFile only filled the size fields, so these are the file's full
		// dimensions.
		int raw_wt = options.outWidth;
		int raw_ht = options.outHeight;
		ImageSizeUtil ISU = new ImageSizeUtil(ctx);
		ISU.measure(raw_wt, raw_ht, wtRatio, htRatio);
		int image_wt = ISU.getWidth();
		int image_ht = ISU.getHeight();
		options.inSampleSize = calculateInSampleSize(options, image_wt, image_ht);
		options.inJustDecodeBounds = false;
		// Sampling only shrinks by powers of two, so the exact target size comes from the rescale
		// below. decodeFile gives null for a file it cannot decode, and scaleBitmap needs a
		// non-null bitmap.
		Bitmap loaded = BitmapFactory.decodeFile(pathName, options);
		if (loaded == null) {
			return null;
		}
		loaded = scaleBitmap(loaded, image_wt, image_ht);
		return loaded;
	}
}
