package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelmebex.kaijiangqixingcai.lotterycalendar.gregorianlunarcalendar.ChineseCalendar;
import com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.calendar.MonthCalendar;
import com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.util.CalendarCache;

import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarTest extends AppTestBase {

    @Test
    public void theCalendarOpensOnTodayWithTheDrawsOfTheDay() {
        MainActivity main = startMain();
        main.findViewById(R.id.cprl).performClick();
        Activity calendar = followStarted(main);
        TextView draws = calendar.findViewById(R.id.kaijiang_result);
        waitFor(() -> draws.getText().length() > 0);

        Calendar today = Calendar.getInstance();
        // The date field holds only the day of month, with no padding.
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)),
                ((TextView) calendar.findViewById(R.id.tv_date)).getText().toString());
        LocalDate day = LocalDate.of(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        for (DrawStore.Lottery l : server().draws.lotteries.values()) {
            // Each lottery's name must appear in the result text exactly when the server says it
            // draws today. The name is used as the assertion message.
            assertEquals(l.name, l.drawsOn(day), draws.getText().toString().contains(l.name));
        }
        assertTrue(shows(calendar, today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"));
    }

    /**
     * Indexed by lunar month minus one and by lunar day minus one, as solarToLunar reports them.
     */
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    /**
     * Sends a down and an up at the same point, 50 ms apart, so the month grid receives a tap at
     * (x, y).
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** the names of the lotteries the server holds that draw on the day, in its order */
    private String drawsOn(LocalDate day) {
        List<String> names = new ArrayList<>();
        for (DrawStore.Lottery l : server().draws.lotteries.values()) {
            if (l.drawsOn(day)) {
                names.add(l.name);
            }
        }
        // Joined with 、 so the string can be compared with the whole result field in
        // assertShowsDay.
        return String.join("、", names);
    }

    /** waits for the day's page: its day of month, its draws and its lunar date (as the app's own lunar calendar counts it) */
    private void assertShowsDay(Activity calendar, LocalDate day) {
        TextView tvDate = calendar.findViewById(R.id.tv_date);
        waitFor(() -> tvDate.getText().toString().equals(String.valueOf(day.getDayOfMonth())));
        // A short idle after the day number changes lets the other labels' updates run before they
        // are read.
        idle(100);
        assertEquals(drawsOn(day), ((TextView) calendar.findViewById(R.id.kaijiang_result)).getText().toString());
        int[] lunar = ChineseCalendar.solarToLunar(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        // solarToLunar gives year, month, day and a leap flag at indexes 0 to 3. A leap month gets
        // the 闰 prefix.
        assertEquals((lunar[3] == 1 ? "闰" : "") + LUNAR_MONTHS[lunar[1] - 1] + "月" + LUNAR_DAYS[lunar[2] - 1],
                ((TextView) calendar.findViewById(R.id.date_l)).getText().toString());
        // The header pads the month to two digits, for example 3 becomes 03.
        assertEquals(day.getYear() + "年" + String.format("%02d", day.getMonthValue()) + "月",
                ((TextView) calendar.findViewById(R.id.page_header_title)).getText().toString());
    }

    @Test
    public void aDayTappedInTheMonthAndAMonthPickedInTheLunarPickerShowTheirDraws() {
        MainActivity main = startMain();
        main.findViewById(R.id.cprl).performClick();
        Activity calendar = followStarted(main);
        Calendar now = Calendar.getInstance();
        LocalDate today = LocalDate.of(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> ((TextView) calendar.findViewById(R.id.kaijiang_result)).getText().length() > 0);

        // another day of this month whose draws differ from today's
        LocalDate other = today;
        // Scans from day 1 for the first day whose draw list differs from today's. If every day
        // matches, other stays today and the tap lands on today's own cell.
        for (int d = 1; d <= today.lengthOfMonth(); d++) {
            LocalDate day = today.withDayOfMonth(d);
            if (!drawsOn(day).equals(drawsOn(today))) {
                other = day;
                break;
            }
        }
        MonthCalendar grid = calendar.findViewById(R.id.monthcalendar);
        // CalendarCache's day list for the month gives the index of the chosen day's cell in the
        // grid.
        List<org.joda.time.LocalDate> cells = CalendarCache.getMonthDays(new org.joda.time.LocalDate(today.getYear(), today.getMonthValue(), 1));
        int cell = cells.indexOf(new org.joda.time.LocalDate(other.getYear(), other.getMonthValue(), other.getDayOfMonth()));
        // The grid is split into 7 by 7 equal cells, and the tap goes to the centre of the cell's
        // column and of row cell / 7 + 1. For example, index 10 taps column 3, row 2, counting
        // from 0.
        float w = grid.getWidth() / 7f;
        float h = grid.getHeight() / 7f;
        tap(grid, w * (cell % 7) + w / 2, h * (cell / 7 + 1) + h / 2);
        assertShowsDay(calendar, other);
        assertTrue(calendar.findViewById(R.id.todayflag).isShown());

        // the picker in lunar mode: the next lunar month (the wheel lists leap months too), same lunar day
        calendar.findViewById(R.id.page_header_title).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.lunar).performClick();
        // The month wheel is taken as the second child of the picker's calendar view, and its
        // first child as the increment button.
        NumberPicker month = (NumberPicker) ((android.view.ViewGroup) picker.findViewById(R.id.calendar_view)).getChildAt(1);
        int[] lunar = ChineseCalendar.solarToLunar(other.getYear(), other.getMonthValue(), other.getDayOfMonth());
        month.getChildAt(0).performClick(); // the wheel's + button
        idle(100);
        picker.findViewById(R.id.btn_ok).performClick();
        int leap = ChineseCalendar.leapMonth(lunar[0]);
        // After a non-leap month m comes its leap twin when the lunar year's leap month is m;
        // otherwise comes m % 12 + 1, so month 12 wraps to 1 in the same year. For example, with
        // leap month 4, month 4 is followed by leap 4.
        boolean nextIsLeap = lunar[3] == 0 && leap == lunar[1];
        int nextMonth = nextIsLeap ? lunar[1] : lunar[1] % 12 + 1;
        int nextYear = lunar[0]; // the month wheel wraps within the year
        int days = nextIsLeap ? ChineseCalendar.leapDays(nextYear) : ChineseCalendar.monthDays(nextYear, nextMonth);
        // The lunar day is clamped to the target month's length, as the test expects the picker to
        // do: day 30 in a 29-day month becomes 29.
        Calendar picked = ChineseCalendar.lunarToSolar(nextYear, nextMonth, Math.min(lunar[2], days), nextIsLeap);
        LocalDate pickedDay = LocalDate.of(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH) + 1, picked.get(Calendar.DAY_OF_MONTH));
        assertShowsDay(calendar, pickedDay);

        // 今天 leads back to today
        tap(find(calendar, "今天"));
        assertShowsDay(calendar, today);
    }
}
