/*
 * Converts between Gregorian days and lunar dates using a per-year bit table, and lets a Gregorian
 * calendar report the lunar year, month and day of its own date. Both directions count days from
 * BASE_DAY, lunar 1900-01-01. solarToLunar peels whole lunar years and then months off that count,
 * and lunarToSolar adds them back up. Each month length comes from monthDays, leapDays and
 * yearDays reading LUNAR_INFO. Day counts are made in UTC so zone offsets and daylight saving
 * cannot shift a date, while the calendar's own fields stay in its time zone.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar.gregorianlunarcalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A Gregorian calendar that also answers the lunar date of its day: get(CHINESE_YEAR),
 * get(CHINESE_MONTH) and get(CHINESE_DATE) (fields 801, 802, 803). Covers lunar years 1900 to 2100.
 */
public class ChineseCalendar extends GregorianCalendar {
    public static final int CHINESE_YEAR = 801;
    public static final int CHINESE_MONTH = 802;
    public static final int CHINESE_DATE = 803;

    /**
     * One entry per lunar year from 1900: bits 4-15 tell which of months 1-12 have 30 days (bit 15
     * is month 1), bits 0-3 the leap month (0 for none), bit 16 whether the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520};
    public static final int MIN_YEAR = 1900;
    /**
     * There is one entry per year, so the last supported lunar year is 1900 plus the last index.
     */
    public static final int MAX_YEAR = 1900 + LUNAR_INFO.length - 1;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** Lunar 1900-01-01 fell on 1900-01-31. */
    private static final long BASE_DAY = epochDay(1900, 1, 31);

    public ChineseCalendar() {
        super();
    }

    /**
     * Copies the other calendar's zone and instant, so the lunar fields match the day that
     * calendar shows.
     */
    public ChineseCalendar(Calendar calendar) {
        super(calendar.getTimeZone());
        setTimeInMillis(calendar.getTimeInMillis());
    }

    @Override
    public int get(int field) {
        // The lunar fields are recomputed on each call from the Gregorian date in this calendar's
        // zone. super.get keeps this method from calling itself.
        if (field == CHINESE_YEAR || field == CHINESE_MONTH || field == CHINESE_DATE) {
            int[] lunar = solarToLunar(super.get(YEAR), super.get(MONTH) + 1, super.get(DAY_OF_MONTH));
            return field == CHINESE_YEAR ? lunar[0] : field == CHINESE_MONTH ? lunar[1] : lunar[2];
        }
        return super.get(field);
    }

    /** Whether the lunar month of this day is a leap month. */
    public boolean isLeapMonth() {
        return solarToLunar(super.get(YEAR), super.get(MONTH) + 1, super.get(DAY_OF_MONTH))[3] == 1;
    }

    /**
     * Days since 1970-01-01 for a UTC midnight. Because the time is exactly midnight, the division
     * is exact, also for negative values before 1970 such as BASE_DAY.
     */
    private static long epochDay(int year, int month, int day) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time of day, leaving midnight.
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis() / DAY_MILLIS;
    }

    public static int leapMonth(int year) {
        // Years outside MIN_YEAR to MAX_YEAR index outside the table and throw
        // ArrayIndexOutOfBoundsException; the same holds for every lookup below.
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    public static int leapDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    public static int monthDays(int year, int month) {
        // Month 1 tests 0x10000 >> 1 = 0x8000 (bit 15) and month 12 tests 0x10 (bit 4). The leap
        // month's length comes from leapDays, not from here.
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    public static int yearDays(int year) {
        // 348 is twelve 29-day months. The loop visits the twelve month bits from 0x8000 down to
        // 0x10 and adds a day for each 30-day month, so 7 long months plus a 29-day leap month
        // give 348 + 7 + 29 = 384.
        int sum = 348;
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((LUNAR_INFO[year - MIN_YEAR] & bit) != 0) {
                sum++;
            }
        }
        return sum + leapDays(year);
    }

    /**
     * @return lunar year, month, day and 1 if the month is a leap month (else 0)
     */
    public static int[] solarToLunar(int year, int month, int day) {
        // Days since lunar 1900-01-01. For 1900-01-31 the offset is 0, giving {1900, 1, 1, 0}, and
        // 1900-02-01 gives {1900, 1, 2, 0}.
        int offset = (int) (epochDay(year, month, day) - BASE_DAY);
        int lunarYear = MIN_YEAR;
        // Whole lunar years are subtracted while the remainder still covers one. The loop stops at
        // MAX_YEAR, so days past its end stay counted in that year.
        while (lunarYear < MAX_YEAR && offset >= yearDays(lunarYear)) {
            offset -= yearDays(lunarYear);
            lunarYear++;
        }
        int leap = leapMonth(lunarYear);
        int lunarMonth = 1;
        boolean isLeap = false;
        // Months are walked in calendar order with the leap month right after its plain month:
        // with leap month 4 the order is 1, 2, 3, 4, leap 4, 5 and so on.
        while (true) {
            int days = isLeap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
            // Month 12, or leap 12 when 12 is the leap month, is the last of the year and ends the
            // walk even if days remain.
            if (offset < days || (lunarMonth == 12 && (leap != 12 || isLeap))) {
                break;
            }
            offset -= days;
            // After the plain month that equals leap, the same number is visited again as leap;
            // after the leap one, the count moves on.
            if (!isLeap && leap == lunarMonth) {
                isLeap = true;
            } else {
                isLeap = false;
                lunarMonth++;
            }
        }
        // offset is now 0-based within the month, hence the + 1.
        return new int[]{lunarYear, lunarMonth, offset + 1, isLeap ? 1 : 0};
    }

    /** The Gregorian day of a lunar date. */
    public static ChineseCalendar lunarToSolar(int year, int month, int day, boolean isLeapMonth) {
        // Sums days from lunar 1900-01-01, the reverse of solarToLunar.
        long offset = 0;
        for (int y = MIN_YEAR; y < year; y++) {
            offset += yearDays(y);
        }
        int leap = leapMonth(year);
        for (int m = 1; m < month; m++) {
            offset += monthDays(year, m);
            // A leap month that follows month m is counted once m itself is passed.
            if (m == leap) {
                offset += leapDays(year);
            }
        }
        // A leap month comes after its plain month, so asking for it adds that plain month too. If
        // the year's leap month differs, the flag is ignored and the plain month is used.
        if (isLeapMonth && leap == month) {
            offset += monthDays(year, month);
        }
        // day is not checked against the month's length, so a larger day runs on into the
        // following month.
        offset += day - 1;
        // The day count becomes a date in UTC, and the same year, month and day are set on a new
        // calendar in the default zone. Its clear() leaves the time at midnight.
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis((BASE_DAY + offset) * DAY_MILLIS);
        ChineseCalendar result = new ChineseCalendar();
        result.clear();
        result.set(utc.get(YEAR), utc.get(MONTH), utc.get(DAY_OF_MONTH));
        return result;
    }
}
