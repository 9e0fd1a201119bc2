/*
 * Reacts to the month calendar's selected-date change. Unless a calendar request is loading, it
 * stores the new day in the activity, sets the header to year and month, and reloads that day's
 * data.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar

import android.widget.TextView
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.listener.MonthChangeListener
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.Locale

class DateChangeListener(private val activity: MonthlyCalendarActivity) : MonthChangeListener {
    override fun onDateChanged(dateTime: DateTime) {
        activity.apply {
            runIfIdle {
                date = dateTime.toCalendar(Locale.CHINA)
                val title = findViewById<TextView>(R.id.page_header_title)
                title.text = SimpleDateFormat("yyyy年MM月").format(date.time)
                MonthlyCalendarActivity.refreshCalendar(this)
            }
        }
    }
}
