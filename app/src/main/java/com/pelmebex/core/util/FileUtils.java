package com.pelmebex.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.util.apache.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class FileUtils {

	private static Context context() {
		return DoubleBallApplication.getInstance().getApplicationContext();
	}

	/** 缓存目录: 外部存储的应用缓存目录, 不可用时为内部缓存目录 */
	private static File cacheDir() {
		Context ctx = context();
		File dir = ctx.getExternalCacheDir();
		return dir != null ? dir : ctx.getCacheDir();
	}

	/** 写入应用私有文件 */
	public static boolean writeFile(String name, byte[] data) {
		OutputStream out = null;
		try {
			out = context().openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/** 读取应用私有文件, 不存在时返回null */
	public static byte[] readFile(String name) {
		InputStream in = null;
		try {
			in = context().openFileInput(name);
			return IOUtils.toByteArray(in);
		} catch (IOException e) {
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public static String fileMd5(File file) {
		InputStream in = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md5.update(buffer, 0, n);
			}
			return ByteUtils.toHexString(md5.digest());
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public static long fileSize(File file) {
		return file.length();
	}

	/** 目录大小, 单位MB, 保留两位小数 */
	public static double getDirSize(File dir) {
		return Math.round(dirBytes(dir) * 100 / 1048576.0) / 100.0;
	}

	private static long dirBytes(File dir) {
		if (dir == null || !dir.exists()) {
			return 0L;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0L;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += dirBytes(f);
			}
		}
		return size;
	}

	/** Glide磁盘缓存目录(GlideModuleConfig中的glide_cache) */
	public static File getGlideCacheDir(Context context) {
		return new File(context.getCacheDir(), "glide_cache");
	}

	/** 删除path下的文件, deleteSelf为true时连同目录本身 */
	public static void deletePath(String path, boolean deleteSelf) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deletePath(f.getAbsolutePath(), true);
				}
			}
		}
		if (deleteSelf || !file.isDirectory()) {
			file.delete();
		}
	}

	public static File imageCacheFile(String prefix, String name) {
		File dir = new File(cacheDir(), "images");
		dir.mkdirs();
		return new File(dir, prefix + name);
	}

	/** 保存到图片缓存目录(外部存储的imagecache, 不可用时为内部文件目录的imagecache), 预测页从那里读引导图 */
	public static File saveBitmapToCache(Context context, Bitmap bitmap, String fileName) {
		File dir = new File(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
				? android.os.Environment.getExternalStorageDirectory() : context.getFilesDir(), "imagecache");
		dir.mkdirs();
		File file = new File(dir, fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * 下载url到缓存目录的fileName, 已有大小和md5都相符的文件时直接返回; 失败返回null. 不可在主线程调用
	 */
	public static File downloadCachedFile(String url, String fileName, String size, String md5) {
		File file = new File(cacheDir(), new File(fileName).getName());
		if (file.exists() && String.valueOf(file.length()).equals(size) && fileMd5(file).equalsIgnoreCase(md5)) {
			return file;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}
}
