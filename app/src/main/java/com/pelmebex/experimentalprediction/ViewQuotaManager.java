/*
 * Meters views of expert pages per day with an integer counter and per-id page records kept in
 * SharedPreferences. The class is an eager singleton, so its preferences are fetched from the
 * application instance when the class first loads. checkAccess first allows pages already recorded
 * for the current id; otherwise, on the same day, it spends one unit of the counter and records
 * the pages. The counter reads 0 until resetQuota stores defaultCount (5) together with the
 * current time; a new day found by checkAccess sets it back to 0.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelmebex.common.DoubleBallApplication;

/**
 * 名专家查看次数限制
 *
 */
public class ViewQuotaManager {
	
	private static ViewQuotaManager instance = new ViewQuotaManager();
	
	public static ViewQuotaManager getInstance() {
		return instance;
	}
	private String prefsName = "sharedPreferences";
	private String timeKey = "cur_time";
	private String countKey = "allow_count";
	private String checkKey = "allow_check";
	private int defaultCount = 5;
	private SharedPreferences prefs = DoubleBallApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	
	private ViewQuotaManager() {
	}
	
	/**
	 * A stored time of 0, meaning none saved yet, counts as the same day; otherwise the yyyy-MM-dd
	 * strings of the stored time and now are compared.
	 */
	private boolean isSameDay() {
		boolean same = false;
		long preTime = prefs.getLong(timeKey, 0);
		if (preTime == 0) {
			same = true;
		} else {
			String preDate = DateFormatUtil.formatDate(preTime);
			String curDate = DateFormatUtil.formatDate(System.currentTimeMillis());
			same = curDate.endsWith(preDate);
		}
		return same;
	}
	
	private void saveCurrentTime() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(timeKey, System.currentTimeMillis());
        editor.apply();
        editor.commit();
	}
	
	private void saveString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
        editor.apply();
        editor.commit();
	}
	
	private void appendString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		String cur = prefs.getString(key, "");
		editor.putString(key, cur + value);
        editor.apply();
        editor.commit();
	}
	
	private void removeKey(String key) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
        editor.apply();
        editor.commit();
	}
	
	/**
	 * Each prefKey remembers one id. A different id replaces it and deletes the old id's page
	 * record, then reports false; the same id reports whether its recorded page text contains
	 * pages as a substring, for example "p1p2" contains "p1". Any empty argument reports false and
	 * changes nothing.
	 */
	private boolean checkStoredEntry(String prefKey, String id, String pages) {
		boolean has = false;
		if (!TextUtils.isEmpty(prefKey) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(pages)) {
			String preId = prefs.getString(prefKey, "");
			if (!id.equals(preId)) {
				saveString(prefKey, id);
				removeKey(preId);
			} else {
				String cur = prefs.getString(id, "");
				has = cur.contains(pages);
			}
		}
		return has;
	}
	
	public boolean checkAccess(String prefKey, String id, String pages) {
		boolean canAccess = false;
		// Pages already recorded for this id are allowed again without spending any count.
		if (checkStoredEntry(prefKey, id, pages)) {
			canAccess = true;
		} else {
			if (isSameDay()) {
				int count = prefs.getInt(countKey, 0);
				if (count == 0) {
					canAccess = false;
				} else {
					// 消耗一次次数，记录本次可查看的页面
					--count;
					if (count < 0) {
						count = 0;
					}
					saveCount(count);
					appendString(id, pages);
					canAccess = true;
					Toast.makeText(DoubleBallApplication.getInstance(),
							"当天还可查看" + count + "名专家", Toast.LENGTH_SHORT).show();
				}
			} else {
				// 新的一天，重置查看名专家权限
				saveCurrentTime();
				clearCount();
				canAccess = false;
			}
		}
		return canAccess;
	}
	
	private void saveCount(int count) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(countKey, count);
        editor.apply();
        editor.commit();
	}
	
	private void resetCount() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(countKey, defaultCount);
        editor.apply();
        editor.commit();
	}
	
	private void clearCount() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(countKey, 0);
        editor.apply();
        editor.commit();
	}
	
	public void resetQuota() {
		// 重置查看名专家次数
		saveCurrentTime();
		resetCount();
	}
}
