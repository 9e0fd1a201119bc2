/*
 * Keeps one ChineseCalendar as the selected day and rebuilds three NumberPickers from it in
 * refreshWheels. In Gregorian mode the wheels show plain year, month and day numbers; in lunar
 * mode they show the lunar year, named months with any leap month after its plain month, and named
 * days. onValueChange reads all three wheels back into a new calendar, clamping the day to the
 * target month's length, then redraws and hands the listener a copy of the date. setDate,
 * resetToToday, showGregorian and showLunar change the date or the mode and redraw.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar.gregorianlunarcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Three wheels (year, month, day) that show one date either as a Gregorian or as a lunar date.
 * Turning a wheel moves the date and tells the listener.
 */
public class GregorianLunarCalendarView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public interface OnDateChangedListener {
        void onDateChanged(CalendarData data);
    }

    /** The date the wheels show. */
    public static class CalendarData {
        private final ChineseCalendar calendar;
        private final boolean gregorian;

        public CalendarData(ChineseCalendar calendar, boolean gregorian) {
            this.calendar = calendar;
            this.gregorian = gregorian;
        }

        public Calendar getCalendar() {
            return calendar;
        }

        public boolean isGregorian() {
            return gregorian;
        }
    }

    private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    /**
     * One year narrower than ChineseCalendar's table at each end. The year wheel only yields
     * values in this range, so the lunar lookups below stay inside the table.
     */
    private static final int MIN_YEAR = ChineseCalendar.MIN_YEAR + 1;
    private static final int MAX_YEAR = ChineseCalendar.MAX_YEAR - 1;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    /**
     * Replaced by a new object, never edited in place, whenever the date changes.
     */
    private ChineseCalendar calendar = new ChineseCalendar();
    private boolean gregorian = true;
    /** Lunar mode: the month wheel's entries as {month, 1 if leap}. */
    private final ArrayList<int[]> lunarMonths = new ArrayList<>();
    private OnDateChangedListener listener;

    public GregorianLunarCalendarView(Context context) {
        this(context, null);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        // The wheels start on today, in Gregorian mode.
        refreshWheels();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    public CalendarData getCalendarData() {
        // A copy is handed out, so callers cannot move the date the wheels show.
        return new CalendarData(new ChineseCalendar(calendar), gregorian);
    }

    public void resetToToday() {
        setDate(Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        calendar = new ChineseCalendar(date);
        refreshWheels();
    }

    public void showGregorian() {
        gregorian = true;
        refreshWheels();
    }

    public void showLunar() {
        gregorian = false;
        refreshWheels();
    }

    private static void setRange(NumberPicker picker, int min, int max, String[] names, int value) {
        // Names are cleared before the range changes, so an old name array is never paired with a
        // new range, such as 30 day names with a 29-day month.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        if (names != null) {
            picker.setDisplayedValues(names);
        }
        // Out-of-range values are clamped: day 31 on a 30-day range becomes 30.
        picker.setValue(Math.max(min, Math.min(max, value)));
    }

    private void refreshWheels() {
        if (gregorian) {
            // Plain numbers, with the day range ending at the length of this Gregorian month.
            setRange(yearPicker, MIN_YEAR, MAX_YEAR, null, calendar.get(Calendar.YEAR));
            setRange(monthPicker, 1, 12, null, calendar.get(Calendar.MONTH) + 1);
            setRange(dayPicker, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), null,
                    calendar.get(Calendar.DAY_OF_MONTH));
            return;
        }
        // The wheels show the lunar date of the same day, and the year wheel holds the lunar year.
        int[] lunar = ChineseCalendar.solarToLunar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        setRange(yearPicker, MIN_YEAR, MAX_YEAR, null, lunar[0]);
        lunarMonths.clear();
        int leap = ChineseCalendar.leapMonth(lunar[0]);
        int selected = 0;
        // With leap month 4 the list is 正 二 三 四 闰四 五 … 腊, 13 entries, and plain lunar month 5 sits
        // at index 5. selected takes the index whose month and leap flag match the current date.
        for (int m = 1; m <= 12; m++) {
            if (m == lunar[1] && lunar[3] == 0) {
                selected = lunarMonths.size();
            }
            lunarMonths.add(new int[]{m, 0});
            if (m == leap) {
                if (m == lunar[1] && lunar[3] == 1) {
                    selected = lunarMonths.size();
                }
                lunarMonths.add(new int[]{m, 1});
            }
        }
        String[] monthNames = new String[lunarMonths.size()];
        for (int i = 0; i < monthNames.length; i++) {
            int[] month = lunarMonths.get(i);
            monthNames[i] = (month[1] == 1 ? "闰" : "") + LUNAR_MONTHS[month[0] - 1] + "月";
        }
        setRange(monthPicker, 0, monthNames.length - 1, monthNames, selected);
        int[] month = lunarMonths.get(selected);
        // The day wheel gets 29 or 30 names, taken from the front of LUNAR_DAYS.
        int days = month[1] == 1 ? ChineseCalendar.leapDays(lunar[0]) : ChineseCalendar.monthDays(lunar[0], month[0]);
        String[] dayNames = new String[days];
        System.arraycopy(LUNAR_DAYS, 0, dayNames, 0, days);
        setRange(dayPicker, 1, days, dayNames, lunar[2]);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (gregorian) {
            int year = yearPicker.getValue();
            // The month wheel is 1-based and Calendar months are 0-based.
            int month = monthPicker.getValue() - 1;
            ChineseCalendar next = new ChineseCalendar();
            // Starting from day 1 of the new month and then clamping stops the date rolling over:
            // moving from January 31 to February in a common year gives February 28.
            next.clear();
            next.set(year, month, 1);
            int day = Math.min(dayPicker.getValue(), next.getActualMaximum(Calendar.DAY_OF_MONTH));
            next.set(Calendar.DAY_OF_MONTH, day);
            calendar = next;
        } else {
            int year = yearPicker.getValue();
            // lunarMonths still holds the months of the year shown before this change, so a year
            // change keeps the same month entry. The clamp guards against an index past its end.
            int[] month = lunarMonths.get(Math.min(monthPicker.getValue(), lunarMonths.size() - 1));
            if (picker == yearPicker) {
                // A leap month that the new year lacks falls back to the plain month.
                if (month[1] == 1 && ChineseCalendar.leapMonth(year) != month[0]) {
                    month = new int[]{month[0], 0};
                }
            }
            // The day is clamped to the target month, so 三十 in a 29-day month becomes 廿九.
            int days = month[1] == 1 ? ChineseCalendar.leapDays(year) : ChineseCalendar.monthDays(year, month[0]);
            calendar = ChineseCalendar.lunarToSolar(year, month[0], Math.min(dayPicker.getValue(), days), month[1] == 1);
        }
        // Redrawing rebuilds the month and day ranges for the new date before the listener is
        // told.
        refreshWheels();
        if (listener != null) {
            listener.onDateChanged(getCalendarData());
        }
    }
}
