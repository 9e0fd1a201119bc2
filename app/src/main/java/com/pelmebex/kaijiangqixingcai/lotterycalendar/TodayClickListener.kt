/*
 * Jumps back to today. Unless a calendar request is loading, it makes date the same Calendar
 * object as now, moves the month view and header to it, and reloads.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar

import android.view.View
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.calendar.MonthCalendar

class TodayClickListener(private val activity: MonthlyCalendarActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.apply {
            runIfIdle {
                date = now
                showDate(findViewById<MonthCalendar>(R.id.monthcalendar), now)
                MonthlyCalendarActivity.refreshCalendar(this)
            }
        }
    }
}
