/*
 * Turns epoch-millisecond timestamps into display strings and numeric date parts, all through
 * SimpleDateFormat in the device's default time zone and locale. Each simple formatter builds a
 * fresh formatter per call, so no formatter object is shared between calls. The two relative
 * formatters compare the timestamp's year, then month, then day with one Calendar reading of now.
 * They pick a label that runs from minutes ago up to a full date, and reuse the simple formatters
 * for every case.
 */
package com.pelmebex.experimentalprediction;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatUtil {
	// 毫秒的边界
	public static long MILLIS_PER_SECOND = 1000;
	// 分钟的边界,毫秒
	public static long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
	// 小时的边界，毫秒
	public static long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
	// 天的边界，毫秒
	public static long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
	
	/**
	 * @param milliseconds
	 * @return yyyy-MM-dd
	 */
	public static String formatDate(long milliseconds) {
		// Passing a Long works because DateFormat.format(Object) accepts a Number as milliseconds
		// since the epoch; the same holds for every formatter in this class.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(Long.valueOf(milliseconds));
	}
	
	public static String formatTime(long milliseconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(Long.valueOf(milliseconds));
	}
	
	/**
	 * 时间格式化为月日
	 * @param milliseconds
	 * @return
	 */
	public static String formatMonthDay(long milliseconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
		return formatter.format(Long.valueOf(milliseconds));
	}
	
	/**
	 * 格式化成月
	 * @param milliseconds
	 * @return
	 */
	public static String formatMonth(long milliseconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM月");
		return formatter.format(Long.valueOf(milliseconds));
	}
	
	/**
	 * Private, and used only by the relative formatters, both for the four-digit year string
	 * compared with the current year and as their year-only label.
	 */
	private static String formatYear(long milliseconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		return formatter.format(Long.valueOf(milliseconds));
	}
	
	/**
	 * 获得日期在一个月的第几天
	 * @param milliseconds
	 * @return
	 */
	public static int getDayOfMonth(long milliseconds) {
		// Parsing the two-digit text yields 1 to 31; for example "07" becomes 7.
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		String day = formatter.format(Long.valueOf(milliseconds));
		return Integer.parseInt(day);
	}
	
	/**
	 * 获得日期在一年的第几个月
	 * @param milliseconds
	 * @return
	 */
	public static int getMonthOfYear(long milliseconds) {
		// Returns 1 to 12, one-based, which is why the relative formatters add 1 to the zero-based
		// Calendar.MONTH before comparing.
		SimpleDateFormat formatter = new SimpleDateFormat("MM");
		return Integer.parseInt(formatter.format(Long.valueOf(milliseconds)));
	}
	
	/**
	 * 格式化成日期时间
	 * @param milliseconds
	 * @return
	 */
	public static String formatDateTime(long milliseconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return formatter.format(Long.valueOf(milliseconds));
	}
	
	/**
	 * 格式化天时间
	 * @param milliseconds
	 * @return
	 */
	public static String formatShortDateTime(long milliseconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
		return formatter.format(Long.valueOf(milliseconds));
	}
	
	/**
	 *  返回相对的时间
	 *  
	 * 昨天 12:32
	 * 
	 * 前天 12:32
	 * 
	 * 12月12日 12:32
	 * @param milliseconds
	 * @return
	 */
	public static String formatRelativeDateTime(long milliseconds) {
		String relativeTime = "";
		// Now is read once, so every comparison below uses the same instant, in the same default
		// zone that the formatters use.
		Calendar calendar = Calendar.getInstance();
		String yearStr = formatYear(milliseconds);
		// Year and month must both match before any day arithmetic, so a stamp from the last day
		// of the previous month takes the short date-time branch and is never labelled yesterday.
		if (yearStr.equals(String.valueOf(calendar.get(Calendar.YEAR)))) {
			int month = getMonthOfYear(milliseconds);
			int calMonth = calendar.get(Calendar.MONTH) + 1;
			if (calMonth == month) {
				int day = getDayOfMonth(milliseconds);
				int calDay = calendar.get(Calendar.DAY_OF_MONTH);
				// Today's day minus the stamp's day; for example today the 10th and stamp the 8th
				// gives 2, the day-before-yesterday label, while a later day this month gives a
				// negative value that falls to default.
				int deltaDay = calDay - day;
				switch (deltaDay) {
				case 0:
					// Seconds between now and the stamp; 150 s gives 2 minutes ago, and 7300 s
					// gives 121 minutes, so 2 hours ago. A later time on the same day gives a
					// negative value, which is below 60 and reads as within one minute.
					long deltaTime = (calendar.getTimeInMillis() - milliseconds)/1000;
					if (deltaTime < 60) {
						// 不到一分钟
						relativeTime = "1分钟以内";
					} else {
						long deltaMinutes = deltaTime / 60;
						if (deltaMinutes < 60) {
							// 不到一个小时
							relativeTime = deltaMinutes + "分钟前";
						} else {
							long deltaHours = deltaMinutes / 60;
							if (deltaHours < 24) {
								// 不到一天
								relativeTime = deltaHours + "小时前";
							} else {
								relativeTime = formatDateTime(milliseconds);
							}
						}
					}
					break;
				case 1:
					relativeTime = "昨天" + " "+ formatTime(milliseconds);
					break;
				case 2:
					relativeTime = "前天" + " " + formatTime(milliseconds);
					break;
				default:
					relativeTime = formatShortDateTime(milliseconds);
					break;
				}
			} else {
				relativeTime = formatShortDateTime(milliseconds);
			}
		} else {
			// Any other year shows the full date and time, year included.
			relativeTime = formatDateTime(milliseconds);
		}
		
		return relativeTime;
	}
	
	/**
	 * 返回相对的日期
	 * @param milliseconds
	 * @return
	 */
	public static String formatRelativeDate(long milliseconds) {
		String relativeTime = "";
		Calendar calendar = Calendar.getInstance();
		String yearStr = formatYear(milliseconds);
		// Same year, month and day checks as formatRelativeDateTime, but no label here carries a
		// clock time, and labels grow coarser with distance: yesterday or the day before, then
		// month and day, then month only, then year only.
		if (yearStr.equals(String.valueOf(calendar.get(Calendar.YEAR)))) {
			int month = getMonthOfYear(milliseconds);
			int calMonth = calendar.get(Calendar.MONTH) + 1;
			if (calMonth == month) {
				int day = getDayOfMonth(milliseconds);
				int calDay = calendar.get(Calendar.DAY_OF_MONTH);
				int deltaDay = calDay - day;
				switch (deltaDay) {
				case 0:
					long deltaTime = (calendar.getTimeInMillis() - milliseconds)/1000;
					if (deltaTime < 60) {
						// 不到一分钟
						relativeTime = "1分钟以内";
					} else {
						long deltaMinutes = deltaTime / 60;
						if (deltaMinutes < 60) {
							// 不到一个小时
							relativeTime = deltaMinutes + "分钟前";
						} else {
							long deltaHours = deltaMinutes / 60;
							if (deltaHours < 24) {
								// 不到一天
								relativeTime = deltaHours + "小时前";
							} else {
								relativeTime = formatYear(milliseconds);
							}
						}
					}
					break;
				case 1:
					relativeTime = "昨天";
					break;
				case 2:
					relativeTime = "前天";
					break;
				default:
					relativeTime = formatMonthDay(milliseconds);
					break;
				}
			} else {
				relativeTime = formatMonth(milliseconds);
			}
		} else {
			relativeTime = formatYear(milliseconds);
		}
		return relativeTime;
	}
}
