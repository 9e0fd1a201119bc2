/*
 * Downloads an apk for one activity. download shows a non-cancelable dialog on the caller's thread
 * and starts a worker thread. fetch copies the response to a cache file and posts progress to the
 * main looper, and finish posts the dialog's dismissal and then either a failure toast or the
 * installer.
 */
package mango.common.action.campaign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelmebex.core.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an apk while a modal progress dialog blocks the page, then opens the installer.
 */
public class DownloadTaskWithModalDialog {
	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog dialog;

	public DownloadTaskWithModalDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Must be called on the main thread because it creates and shows the dialog; fetch and finish
	 * then run in order on the new thread.
	 */
	public void download(final String url) {
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(activity.getString(com.pelmebex.core.R.string.shell_downloading));
		dialog.setCancelable(false);
		dialog.setMax(100);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = fetch(url);
				finish(file);
			}
		}).start();
	}

	private File fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			long total = conn.getContentLength();
			// Uses the last path segment as the file name: ".../app.apk" stays "app.apk", while
			// ".../get?id=3" or "app.apk?v=2" becomes "download.apk".
			String name = url.substring(url.lastIndexOf('/') + 1);
			if (!name.endsWith(".apk"))
				name = "download.apk";
			// Uses the external cache dir when it is available, otherwise the internal one.
			File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
			File file = new File(dir, name);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				// Reads until read returns -1, the end of the stream; the finally block closes
				// both streams even if a write fails.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// getContentLength is -1 when the server sends no length, and then the bar
					// stays at 0. Otherwise the long math gives, for example, 500000 of 2000000
					// bytes → 25.
					if (total > 0) {
						final int percent = (int) (done * 100 / total);
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.setProgress(percent);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while connecting or copying becomes null, which finish reports with a
			// toast.
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * The dialog is dismissed before the finishing check so it is closed even when the activity is
	 * closing; a null file means the download failed.
	 */
	private void finish(final File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing())
					dialog.dismiss();
				if (activity.isFinishing())
					return;
				if (file == null) {
					Toast.makeText(activity, com.pelmebex.core.R.string.shell_download_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				CommonUtils.installApk(file, activity);
			}
		});
	}
}
