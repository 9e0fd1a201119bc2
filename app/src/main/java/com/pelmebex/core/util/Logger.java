package com.pelmebex.core.util;

import android.util.Log;

/**
 * 日志输出, 仅在enabled时写入logcat
 */
public class Logger {
	public static boolean enabled = false;

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (enabled) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
