package com.pelmebex.standin.server;

/*
 * Part of the backend stand-in (the calendar service): the lunar date of a day, as
 * v7/calendar/daycalendar sends it in lunar_month ("乙巳年冬月大": the year's stem and branch, the
 * month, 大 for a 30-day month, 小 for 29 days) and lunar_day ("初五"), worked out by ICU4J's
 * Chinese calendar.
 */

import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.TimeZone;

import java.time.LocalDate;
import java.time.ZoneId;

final class LunarDates {
    static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    static final String[] DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    private LunarDates() {
    }

    /** {lunar_month, lunar_day} of the day */
    static String[] of(LocalDate day) {
        ChineseCalendar c = new ChineseCalendar(TimeZone.getTimeZone("Asia/Shanghai"));
        c.setTimeInMillis(day.atTime(12, 0).atZone(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli());
        int cycleYear = c.get(ChineseCalendar.YEAR) - 1;
        boolean leap = c.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        int days = c.getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
        String yearName = STEMS.charAt(cycleYear % 10) + "" + BRANCHES.charAt(cycleYear % 12) + "年";
        return new String[]{yearName + (leap ? "闰" : "") + MONTHS[c.get(ChineseCalendar.MONTH)] + "月" + (days == 30 ? "大" : "小"),
                DAYS[c.get(ChineseCalendar.DAY_OF_MONTH) - 1]};
    }
}
