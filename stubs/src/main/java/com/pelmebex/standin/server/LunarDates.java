package com.pelmebex.standin.server;

/*
 * Part of the backend stand-in (the calendar service): the lunar date of a day, as
 * v7/calendar/daycalendar sends it in lunar_month ("乙巳年冬月大": the year's stem and branch, the
 * month, 大 for a 30-day month, 小 for 29 days) and lunar_day ("初五"). Lunar years 1900 to 2100,
 * from the usual table of month lengths and leap months.
 */

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

final class LunarDates {
    /**
     * One entry per lunar year from 1900: bits 4-15 tell which of months 1-12 have 30 days (bit 15
     * is month 1), bits 0-3 the leap month (0 for none), bit 16 whether the leap month has 30 days.
     */
    static final int[] LUNAR_INFO = {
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
    static final int MIN_YEAR = 1900;
    /** Lunar 1900-01-01 fell on 1900-01-31. */
    static final LocalDate BASE = LocalDate.of(1900, 1, 31);
    static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    static final String[] DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    private LunarDates() {
    }

    static int leapMonth(int year) {
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    static int leapDays(int year) {
        return leapMonth(year) == 0 ? 0 : (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    static int monthDays(int year, int month) {
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    static int yearDays(int year) {
        int sum = 0;
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(year, m);
        }
        return sum + leapDays(year);
    }

    /** {lunar_month, lunar_day} of the day */
    static String[] of(LocalDate day) {
        long offset = ChronoUnit.DAYS.between(BASE, day);
        if (offset < 0) {
            throw new StandinServer.ApiError(1, "日期不对");
        }
        int year = MIN_YEAR;
        while (year - MIN_YEAR < LUNAR_INFO.length - 1 && offset >= yearDays(year)) {
            offset -= yearDays(year);
            year++;
        }
        int leap = leapMonth(year);
        int month = 1;
        boolean isLeap = false;
        int days;
        while (true) {
            days = isLeap ? leapDays(year) : monthDays(year, month);
            if (offset < days || (month == 12 && (leap != 12 || isLeap))) {
                break;
            }
            offset -= days;
            if (!isLeap && leap == month) {
                isLeap = true;
            } else {
                isLeap = false;
                month++;
            }
        }
        String yearName = STEMS.charAt((year - 4) % 10) + "" + BRANCHES.charAt((year - 4) % 12) + "年";
        return new String[]{yearName + (isLeap ? "闰" : "") + MONTHS[month - 1] + "月" + (days == 30 ? "大" : "小"),
                DAYS[(int) offset]};
    }
}
