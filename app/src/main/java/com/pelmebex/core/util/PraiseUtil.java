package com.pelmebex.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本机点过赞的帖子记录
 */
public class PraiseUtil {
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences("praise_record", Context.MODE_PRIVATE);
	}

	public static boolean isPraised(String id) {
		return prefs != null && prefs.getBoolean(id, false);
	}

	public static void setPraised(String id, boolean praised) {
		if (prefs != null) {
			prefs.edit().putBoolean(id, praised).apply();
		}
	}
}
