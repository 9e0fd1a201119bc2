package com.pelmebex.common.model;

import java.util.ArrayList;

/**
 * The draw weekdays of one lottery over time; the last entry is the current schedule.
 */
public class WeekDrawInfo {
    private String lotteryKey;
    private ArrayList<Entry> entries = new ArrayList<Entry>();

    public String getLotteryKey() {
        return lotteryKey;
    }

    public void setLotteryKey(String lotteryKey) {
        this.lotteryKey = lotteryKey;
    }

    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public static class Entry {
        /** weekday codes "1" (Monday) to "7" (Sunday), comma separated */
        private String weekDays;

        public String getWeekDays() {
            return weekDays;
        }

        public void setWeekDays(String weekDays) {
            this.weekDays = weekDays;
        }
    }
}
