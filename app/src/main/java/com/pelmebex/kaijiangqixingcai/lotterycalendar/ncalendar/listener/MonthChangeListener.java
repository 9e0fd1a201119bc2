package com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.listener;

import org.joda.time.DateTime;

/**
 * Told by MonthCalendar when a day is picked, or when the shown month changes without a pick.
 */
public interface MonthChangeListener {
    void onDateChanged(DateTime dateTime);
}
