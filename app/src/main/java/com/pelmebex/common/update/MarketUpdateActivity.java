/*
 * Shows the update prompt as a dialog over a transparent, empty activity, using text from the
 * launching Intent and the forceUpdate, download and file values from its extras. Tapping the
 * button logs a click and checks storage permission. Once permission is granted, it installs a
 * ready APK if one was passed. Otherwise it opens an app-store page, hands a URL to UpdateService
 * for background download, or finally shows a market chooser. Any dismissal of the dialog finishes
 * the activity.
 */
package com.pelmebex.common.update;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.kotlin.update.UpdateService;

import java.io.File;
import java.util.List;

public class MarketUpdateActivity extends ActivityBase {

	/**
	 * Kept so downloadInBackground and onDestroy can dismiss it; it stays null when the Intent
	 * carries no extras.
	 */
	public Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		needCheck = false;
		pageName = "升级提示框页面";
		super.onCreate(savedInstanceState);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout tempView = new LinearLayout(this);
		tempView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
		this.setContentView(tempView, params);
		Intent intent = getIntent();
		final String versionName = intent.getStringExtra("version_name");
		final String description = intent.getStringExtra("description");
		final String updateButton = intent.getStringExtra("buttonText");
		final String title = intent.getStringExtra("title");
		final String packageName = intent.getStringExtra("package_name");
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// When launched from UpdateCheckTask.showUpdateDialog, only one of file and download
			// is put in the Bundle, so the other reads as null here.
			final boolean forceUpdate = bundle.getBoolean("forceUpdate");
			@SuppressWarnings("unchecked")
			final List<String> download = (List<String>) bundle.getSerializable("download");
			final File file = (File) bundle.getSerializable("file");
			dialog = DialogHelper.showUpdateVersionDialog(this, forceUpdate, title, description, updateButton, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventLogger.logEvent("LIJISHENGJI", MarketUpdateActivity.this);
					// Without permission this tap only requests WRITE_EXTERNAL_STORAGE through the
					// helper below, and startUpdate is not called.
					if (CommonUtils.checkStoragePermission(DoubleBallApplication.getInstance())) {
						startUpdate(file, download, packageName, versionName);
					}
					else {
						com.b.a.a.a(MarketUpdateActivity.this).a(0).a(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }).a();
					}
				}
			}, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					MarketUpdateActivity.this.finish();
				}
			});
			reportUpdateShown(versionName, updateButton);
		}
	}

	/**
	 * Any exception while building or sending the analytics event is printed and swallowed, so
	 * tracking cannot interrupt onCreate.
	 */
	private void reportUpdateShown(String versionName, String updateButton) {
		try {
			Analytics.INSTANCE.trackEvent("", "", "升级提示框页面", new String[]{
					"网络环境", CommonUtils.getNetworkType(this),
					"升级按钮文案", updateButton,
					"更新版本号", versionName
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startUpdate(File file, List<String> download, String packageName, String versionName) {
		if (file != null) {
			installApk(file);
		}
		else {
			String apkUrl = "";
			if (download != null) {
				for (int i = 0; i < download.size(); i++) {
					if (download.get(i).startsWith("http")) {
						apkUrl = download.get(i);
					}
					else {
						if (CommonUtils.openAppMarketDetail(packageName, download.get(i), this)) {
							return;
						}
					}
				}
				if (!TextUtils.isEmpty(apkUrl)) {
					reportUpgradeWay(true);
					downloadInBackground(apkUrl, versionName);
					return;
				}
			}
			reportUpgradeWay(false);
			CommonUtils.openMarketChooser(packageName, "选择应用商店", this);
		}
	}

	private void reportUpgradeWay(boolean selfChannel) {
		Analytics.INSTANCE.trackElementClick(pageName, "升级按钮", new String[] {
				"升级方式", selfChannel ? "自有渠道" : "应用市场"
		});
	}

	private void downloadInBackground(String apkUrl, String versionName) {
		// The name keeps its leading slash. For ".../app-size-1024-md5-abcd.apk" the parts are
		// "/app", "size", "1024", "md5", "abcd.apk", giving size "1024" and md5 "abcd". A missing
		// value leaves its field empty.
		String apkName = apkUrl.substring(apkUrl.lastIndexOf("/"));
		String size = "";
		String md5 = "";
		// 从文件名中解析 size 与 md5
		String[] split = apkName.split("-");
		for (int i = 0; i < split.length; i++) {
			String string = split[i].trim();
			if ("size".equalsIgnoreCase(string)) {
				if (i+1 < split.length) {
					size = split[i + 1];
					++i;
				}
				continue;
			}
			if ("md5".equalsIgnoreCase(string)) {
				if (i+1 < split.length) {
					String md5_ = split[i + 1];
					if (md5_.contains(".apk")) {
						md5 = md5_.substring(0, md5_.lastIndexOf(".apk"));
						++i;
					}
				}
				continue;
			}
		}
		// Dismissing also finishes this activity through the dismiss listener, so the download
		// carries on only in UpdateService.
		if (dialog != null) {
			dialog.dismiss();
		}
		CommonUtils.showToast("已开始后台下载，完成后会提示安装", this);
		Intent updateIntent = new Intent(this, UpdateService.class);
		updateIntent.putExtra("apkUrl", apkUrl);
		updateIntent.putExtra("versionName", versionName);
		updateIntent.putExtra("fileMd5Online", md5);
		updateIntent.putExtra("fileSizeOnline", size);
		startService(updateIntent);
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 安卓7.0安装apk
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(this, SysInfo.packageName + ".provider", file);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed here too.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
