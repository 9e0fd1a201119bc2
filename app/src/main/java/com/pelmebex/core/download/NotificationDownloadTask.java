/*
 * Built through Builder, checked with isValid, then run on a worker thread: it streams the URL
 * into a file in the app's external files directory (the internal one if that is unavailable),
 * updating a progress notification whenever the whole percent changes. On success the notification
 * turns into a tap-to-install entry and the installer is also started at once; on an IOException
 * the partial file is deleted and the notification removed. The notification id comes from the
 * URL, so notices for the same URL replace each other.
 */
package com.pelmebex.core.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.pelmebex.core.util.NotificationHelper;
import com.pelmebex.core.util.apache.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个安装包, 在通知栏显示进度, 完成后点击通知安装
 */
public class NotificationDownloadTask implements Runnable {
	/**
	 * Package-private fields, filled only through Builder.
	 */
	Context context;
	String fileName;
	String url;
	String packageName;
	String iconUrl;
	String title;
	int adId;

	/**
	 * Private so that tasks are created only through Builder.
	 */
	private NotificationDownloadTask() {
	}

	/** url和文件名都不为空 */
	public boolean isValid() {
		// Also false until context() has been called on the Builder.
		return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName) && context != null;
	}

	/**
	 * The same URL always gives the same id, used both for the notification and as the
	 * PendingIntent request code.
	 */
	private int notificationId() {
		return url.hashCode();
	}

	File targetFile() {
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// files directory is the fallback.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// An existing file with this name is overwritten when FileOutputStream opens it.
		return new File(dir, fileName);
	}

	@Override
	public void run() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.getInstance().channelId(context))
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setOngoing(true);
		File file = targetFile();
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength is -1 when the server sends no length; total <= 0 then gives an
			// indeterminate bar and a percent of 0.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// Example: done 4096 of total 8192 gives 50; multiplying before dividing keeps
				// whole percents.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				// Posting only on a change limits updates to about 101 per download instead of one
				// per 8 KB chunk; with no known length only one update is posted.
				if (percent != lastPercent) {
					lastPercent = percent;
					manager.notify(notificationId(), builder.setProgress(100, percent, total <= 0).build());
				}
			}
			out.flush();
			// setProgress(0, 0, false) removes the bar; FLAG_UPDATE_CURRENT refreshes an existing
			// pending intent with the same request code, and FLAG_IMMUTABLE keeps the receiver
			// from altering it.
			builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
					.setContentIntent(PendingIntent.getActivity(context, notificationId(), installIntent(file),
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			manager.notify(notificationId(), builder.build());
			// The context is the application context, which needs FLAG_ACTIVITY_NEW_TASK to start
			// an activity.
			context.startActivity(installIntent(file).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (IOException e) {
			e.printStackTrace();
			// Deleting the partial file keeps a later install attempt from opening a truncated
			// package.
			file.delete();
			manager.cancel(notificationId());
		} finally {
			// Either stream may still be null if the connection failed early; closeQuietly ignores
			// null and close errors.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	private Intent installIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}

	public static class Builder {
		private final NotificationDownloadTask task = new NotificationDownloadTask();

		public Builder context(Context context) {
			// Keeps the application context, so a task does not hold on to an activity.
			task.context = context.getApplicationContext();
			return this;
		}

		public Builder fileName(String fileName) {
			task.fileName = fileName;
			return this;
		}

		public Builder url(String url) {
			task.url = url;
			return this;
		}

		public Builder packageName(String packageName) {
			task.packageName = packageName;
			return this;
		}

		public Builder iconUrl(String iconUrl) {
			task.iconUrl = iconUrl;
			return this;
		}

		public Builder title(String title) {
			task.title = title;
			return this;
		}

		public Builder adId(int adId) {
			task.adId = adId;
			return this;
		}

		/**
		 * Returns the same instance on every call, so setters called after build change the task
		 * already built.
		 */
		public NotificationDownloadTask build() {
			return task;
		}
	}
}
