package com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.util;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The 42 days (six weeks from a Sunday) that the month grid shows for each month, computed once per
 * month. The screen clears it when it closes.
 */
public class CalendarCache {
    private static final HashMap<String, List<LocalDate>> MONTH_DAYS = new HashMap<>();

    public static synchronized List<LocalDate> getMonthDays(LocalDate anyDayOfMonth) {
        LocalDate first = anyDayOfMonth.withDayOfMonth(1);
        String key = first.getYear() + "-" + first.getMonthOfYear();
        List<LocalDate> days = MONTH_DAYS.get(key);
        if (days == null) {
            days = new ArrayList<>(42);
            // Joda counts Monday as 1 and Sunday as 7; the grid starts on Sunday.
            LocalDate start = first.minusDays(first.getDayOfWeek() % 7);
            for (int i = 0; i < 42; i++) {
                days.add(start.plusDays(i));
            }
            MONTH_DAYS.put(key, days);
        }
        return days;
    }

    public static synchronized void clear() {
        MONTH_DAYS.clear();
    }
}
