package com.pelmebex.core.util;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间常量与格式化
 */
public class TimeUtil {
	public static final long ONE_SECOND_MS = 1000L;
	public static final long MINUTE_MILLIS = 60L * ONE_SECOND_MS;
	public static final long HOUR_MILLIS = 60L * MINUTE_MILLIS;
	public static final long DAY = 24L * HOUR_MILLIS;
	public static final long WEEK = 7L * DAY;
	public static final long MONTH = 30L * DAY;
	/** 等待开奖时轮询的间隔 */
	public static final long POLL_INTERVAL_MS = 30L * ONE_SECOND_MS;

	private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	private static String format(String pattern, long timeMillis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
	}

	/** 距离上次更新(markUpdated)是否已超过intervalMs */
	public static boolean isExpired(SharedPreferences prefs, String key, long intervalMs) {
		long last = prefs.getLong(key, 0L);
		return Math.abs(System.currentTimeMillis() - last) > intervalMs;
	}

	public static void markUpdated(SharedPreferences prefs, String key) {
		prefs.edit().putLong(key, System.currentTimeMillis()).apply();
	}

	public static String currentTime() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	public static String formatTime(long timeMillis) {
		return format("yyyy-MM-dd HH:mm", timeMillis);
	}

	public static String formatDate(long timeMillis) {
		return formatDate(timeMillis, "-");
	}

	/** 年月日之间以separator分隔 */
	public static String formatDate(long timeMillis, String separator) {
		return format("yyyy", timeMillis) + separator + format("MM", timeMillis) + separator + format("dd", timeMillis);
	}

	public static String formatDateKey(long timeMillis) {
		return format("yyyyMMdd", timeMillis);
	}

	public static String formatMonthDay(long timeMillis) {
		return format("MM月dd日", timeMillis);
	}

	public static String formatMonthTitle(long timeMillis) {
		return format("yyyy年M月", timeMillis);
	}

	public static String formatOpenTime(long timeMillis) {
		return format("MM月dd日 HH:mm", timeMillis);
	}

	/** 发布时间: 刚刚 / N分钟前 / N小时前 / 日期 */
	public static String formatPublishTime(long timeMillis) {
		long diff = System.currentTimeMillis() - timeMillis;
		if (diff < MINUTE_MILLIS) {
			return "刚刚";
		} else if (diff < HOUR_MILLIS) {
			return diff / MINUTE_MILLIS + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR_MILLIS + "小时前";
		}
		return formatTime(timeMillis);
	}

	public static String getWeekday(long timeMillis) {
		return WEEKDAYS[getCalendar(timeMillis).get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 文件名用的时间串 */
	public static String getDateString() {
		return format("yyyyMMddHHmmss", System.currentTimeMillis());
	}

	public static Calendar getCalendar(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar;
	}

	public static int getDayOfMonth(long timeMillis) {
		return getCalendar(timeMillis).get(Calendar.DAY_OF_MONTH);
	}
}
