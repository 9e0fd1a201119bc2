package com.pelmebex.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开其他应用或其应用商店页面
 */
public class AppLauncher {
	/** @return 是否已打开; 未安装时返回false */
	public static boolean launchApp(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		// Null when the package is not installed or has no launcher activity.
		if (intent == null) {
			return false;
		}
		activity.startActivity(intent);
		return true;
	}

	public static void openMarket(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
