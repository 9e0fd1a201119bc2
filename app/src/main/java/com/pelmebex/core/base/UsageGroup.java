/*
 * Singleton that records the first-use time in the default SharedPreferences on its first check
 * and turns the time elapsed since then into a usage-group tag. init writes that tag into
 * EventLogger.prefix, so later events are grouped by how long the app has been in use.
 * getUsageDays reports the same age in whole days.
 */
package com.pelmebex.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 按首次使用以来的时间给用户分组
 * 
 */
public class UsageGroup {
	private UsageGroup() {
	}

	public static UsageGroup getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (context instanceof Activity) {
			// An Activity context is rejected, so callers must pass a non-Activity context such as
			// the application.
			throw new RuntimeException("Should not call inside activity");
		}

		MobclickAgent.b(false);
		EventLogger.prefix = this.computeUsageTag(context);

	}

	public int getUsageDays(Context context) {
		// Integer division truncates, so 2.5 days gives 2, and the result is clamped to 0..1000.
		// The very first call stores the current time and gives 0.
		int dayCount = (int) (this.getElapsedSinceFirstUse(context) / TimeUtil.DAY);
		if (dayCount < 0) 
			return 0;
		else if (dayCount > 1000)
			return 1000;
		return dayCount;
	}

	private long getElapsedSinceFirstUse(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		long firstUseTime = preferences.getLong(
				"__umeng_first_use_time_87xd392__", -1);

		long elapsed = 0;
		// -1 means no time is stored yet. The current time is then saved with a synchronous commit
		// and 0 is reported, so every later call measures from that first check.
		if (firstUseTime == -1) {
			preferences.edit()
					.putLong("__umeng_first_use_time_87xd392__",
							System.currentTimeMillis())
					.commit();
		} else {
			elapsed = System.currentTimeMillis() - firstUseTime;
		}
		return elapsed;
	}

	private String computeUsageTag(Context context) {
		long elapsedMs = this.getElapsedSinceFirstUse(context);
		Logger.debug("setting", "Has been using app for " + elapsedMs / 1000
				+ " s");
		// The three listed packages use two groups: under 3 days G0_, otherwise G1_. All other
		// packages use four: under 3 days G0_, under 7 G1_, under 14 G2_, otherwise G3_. For
		// example, 10 days gives G2_.
		if ("fucai3d.main".equals(SysInfo.packageName)
				|| "com.pelmebex.daletou".equals(SysInfo.packageName)
				|| "com.pelmebex.kaijiangqixingcai".equals(SysInfo.packageName)) {
			if (elapsedMs < 3 * TimeUtil.DAY) {
				return "G0_";
			} else {
				return "G1_";
			}
		} else {
			if (elapsedMs < 3 * TimeUtil.DAY) {
				return "G0_";
			} else if (elapsedMs < 7 * TimeUtil.DAY) {
				return "G1_";
			} else if (elapsedMs < 14 * TimeUtil.DAY) {
				return "G2_";
			} else {
				return "G3_";
			}
		}
	}

	/**
	 * Created when the class is initialised, so getInstance does not return null.
	 */
	private static UsageGroup instance = new UsageGroup();
}
