/*
 * Toggles the date picker from the header title: a tap while it is open closes it, and otherwise
 * it opens as cancelable, in Gregorian mode, seeded with date and now. Unless a calendar request
 * is loading, a picked day becomes date, moves the month view and header, and reloads that day.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar

import android.view.View
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.lotterycalendar.gregorianlunarcalendar.DialogGLC
import com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.calendar.MonthCalendar
import java.util.Calendar

class PickerClickListener(private val activity: MonthlyCalendarActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.apply {
            // Gregorian mode is set on every tap, whether the dialog then opens or closes.
            pickerDialog.gregorianSelected = true
            if (pickerDialog.isShowing) {
                pickerDialog.dismiss()
            } else {
                pickerDialog.apply {
                    setCancelable(true)
                    setCanceledOnTouchOutside(true)

                    setListener(object: DialogGLC.OnDateSelectedListener {
                        override fun onDateSelected(calendar: Calendar) {
                            activity.runIfIdle {
                                activity.date = calendar
                                activity.showDate(activity.findViewById<MonthCalendar>(R.id.monthcalendar), calendar)
                                MonthlyCalendarActivity.refreshCalendar(activity)
                            }
                        }
                    })

                    show()
                    initDialog(activity.date, activity.now)
                }
            }
        }
    }
}
