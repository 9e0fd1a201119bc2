package com.pelmebex.common.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.datahandler.ApiUrlBuilder;

import java.io.File;
import java.io.IOException;

/**
 * 自定义cache
 *
 */
public class FileCache {

	/**
	 * 缓存文件的内容
	 *
	 * @param context
	 *            application context
	 * @return content of the file
	 */
	public static String readCache(String url, Context context) {
		String data = null;

		if (!TextUtils.isEmpty(url)) {

			File cacheFile = new File(DoubleBallApplication.cacheDir + fileName(url));
			if (cacheFile.exists() && cacheFile.isFile()) {
				try {
					data = FileIo.readFile(cacheFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}

	/**
	 * 缓存path对应的文件到写文件根目录下.
	 *
	 * @param data
	 *            The data need to cache.
	 * @param path
	 *            The path of the file to cache.
	 */
	public static void writeCache(String data, String path) {
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(path) ||
				null == DoubleBallApplication.cacheDir) {
			return;
		}

		File file = null;
		File dir = new File(DoubleBallApplication.cacheDir);
		if (!dir.exists()
				&& android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
			dir.mkdirs();
		}

		file = new File(DoubleBallApplication.cacheDir
				+ fileName(path));

		try {
			FileIo.writeFile(file, data);
		} catch (IOException e) {
			Log.d("cache", "write " + file.getAbsolutePath() + " data failed!");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param url
	 *            Url.
	 * @return The name will be use as the cached file's name according to input
	 *         url.
	 */
	public static String fileName(String url) {
		String ret = null;
		if (!TextUtils.isEmpty(url)) {
			url = stripSessionPart(url);
			url = url.replaceAll("", "+");
			url = url.replaceAll("[+]+", "+");
			ret = "" + new StringEncoder().encode(url);
		}
		return ret;
	}

	private static String stripSessionPart(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		return url.replace(ApiUrlBuilder.getInstance().getBaseHost(), "");
	}
}
