/*
 * Replaces the process-wide default uncaught exception handler, so any crash builds a plain-text
 * report and hands it to CrashActivity in a new task before the process exits with status 10.
 * register stores the context and installs the handler. unregister restores the handler that was
 * captured when the singleton was built.
 */
package com.pelmebex.core.datahandler.config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.login.LoginManager;

@SuppressWarnings("deprecation")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Captured once, when the singleton is created during class initialisation, not at register
	 * time.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance = new CrashHandler();
	private Context context;

	private CrashHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void register(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void unregister() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	@Override
	public void uncaughtException(Thread t, final Throwable ex) {
		// context must already have been set by register. NEW_TASK is needed because it may not be
		// an Activity.
		final Intent intent = new Intent(context, CrashActivity.class);
		intent.putExtra("message", buildReport(ex));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
		// Exits right after starting the activity, so the previously installed handler is never
		// called.
		System.exit(10);
	}

	/**
	 * Each line has the form "\nLabel :: value". User fields are added only when User.isLoggedIn()
	 * is true; otherwise a single UserInfo line takes their place.
	 */
	private String buildReport(Throwable ex) {
		StringBuilder builder = new StringBuilder();
		builder.append(("\nAppName :: " + SysInfo.appLabel));
		builder.append(("\nChannel :: " + SysInfo.installChannelDefault));
		builder.append(("\nDeviceId :: " + SysInfo.deviceId));
		builder.append(("\nClientDeviceId :: " + SysInfo.clientDeviceId));
		builder.append(("\nClientVersionName :: " + SysInfo.versionName));
		builder.append(("\nClientVersionCode :: " + SysInfo.versionCode));
		builder.append(("\nPackageName :: " + SysInfo.packageName));
		builder.append(("\nPhoneModel :: " + Build.MODEL));
		builder.append(("\nPhoneRelease :: " + Build.VERSION.RELEASE));
		// Build.VERSION.SDK is the deprecated string form, covered by the class-level
		// @SuppressWarnings.
		builder.append(("\nSDK :: " + Build.VERSION.SDK));

		if (User.isLoggedIn()) {
			User user = LoginManager.getInstance().getCurrentUser();
			builder.append(("\nUserID :: " + user.id));
			builder.append(("\nUserName :: " + user.name));
			builder.append(("\nUserSessionID :: " + user.sessionId));
			builder.append(("\nUserIcon :: " + user.icon));
			builder.append(("\nUserToken :: " + user.token));
		} else {
			builder.append("\nUserInfo :: 未登录");
		}

		builder.append(("\nException :: " + CommonUtils.stackTraceToString(ex)));

		return builder.toString();
	}
}
