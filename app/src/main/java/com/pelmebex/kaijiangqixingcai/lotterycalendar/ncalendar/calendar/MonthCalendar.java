/*
 * Draws a six-week month grid under a row of weekday names and turns touches into day selection
 * and month paging. The GestureDetector built in the constructor sends taps to onTap and
 * horizontal flings to showMonth. Both update shownMonth or selectedDate, call invalidate and
 * notify one of the two MonthChangeListener fields. onDraw and onTap take the same 42 days from
 * CalendarCache for shownMonth and place index i at column i % 7 and grid row i / 7 + 1, so the
 * two methods must keep the same layout.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.listener.MonthChangeListener;
import com.pelmebex.kaijiangqixingcai.lotterycalendar.ncalendar.util.CalendarCache;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * A month grid (Sunday first). A tap on a day of the shown month selects it and tells the changed
 * listener; a horizontal fling shows the next or previous month and tells the unselect listener the
 * first day of that month (or selects that day instead when default selection is on). setDate
 * moves to a day without telling anyone.
 */
public class MonthCalendar extends View {
    /**
     * Index 0 is Sunday because CalendarCache's grid starts on a Sunday, and onDraw writes entry i
     * in column i.
     */
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    /**
     * Kept on day 1 of a month, because setDate and showMonth both apply withDayOfMonth(1), and
     * onFling steps it one month at a time.
     */
    private LocalDate shownMonth = new LocalDate().withDayOfMonth(1);
    /**
     * Null until setDate, a tap, or a fling with defaultSelect on. Until then onDraw circles no
     * day, because day.equals(null) is false.
     */
    private LocalDate selectedDate;
    private boolean defaultSelect = true;
    private MonthChangeListener changedListener;
    private MonthChangeListener unSelectListener;

    public MonthCalendar(Context context) {
        this(context, null);
    }

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        selectPaint.setColor(Color.parseColor("#d91d36"));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling pages. A negative x velocity (finger moving left)
                // shows the next month and a positive one the previous month.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    showMonth(velocityX < 0 ? shownMonth.plusMonths(1) : shownMonth.minusMonths(1));
                    return true;
                }
                return false;
            }
        });
    }

    public void setDefaultSelect(boolean defaultSelect) {
        this.defaultSelect = defaultSelect;
    }

    public void setOnMonthCalendarChangedListener(MonthChangeListener listener) {
        this.changedListener = listener;
    }

    public void setonMonthCalendarChangedUnSelectListener(MonthChangeListener listener) {
        this.unSelectListener = listener;
    }

    /** Shows the month of the day given as "yyyy-MM-dd" and selects that day. */
    public void setDate(String date) {
        LocalDate day = LocalDate.parse(date);
        selectedDate = day;
        shownMonth = day.withDayOfMonth(1);
        invalidate();
    }

    public LocalDate getSelectedDate() {
        return selectedDate;
    }

    private void showMonth(LocalDate month) {
        shownMonth = month.withDayOfMonth(1);
        if (defaultSelect) {
            // With defaultSelect on, the selection moves to day 1 of the new month. Flinging left
            // from 2024-03 selects 2024-04-01.
            selectedDate = shownMonth;
            invalidate();
            if (changedListener != null) {
                changedListener.onDateChanged(selectedDate.toDateTimeAtStartOfDay());
            }
        } else {
            invalidate();
            if (unSelectListener != null) {
                unSelectListener.onDateChanged(shownMonth.toDateTimeAtStartOfDay());
            }
        }
    }

    private void onTap(float x, float y) {
        // Both axes are cut into seven parts, and grid row 0 is the weekday header. On a 700x600
        // view, a tap at (250, 200) gives row 200/85.7 = 2, minus 1 = 1, and col 2, so list index
        // 1*7+2 = 9.
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 7f;
        int row = (int) (y / cellH) - 1;
        int col = (int) (x / cellW);
        // Rejects header taps (row -1) and any point outside the grid that would index past the
        // 42-day list.
        if (row < 0 || row > 5 || col < 0 || col > 6) {
            return;
        }
        LocalDate day = CalendarCache.getMonthDays(shownMonth).get(row * 7 + col);
        // Grey days of the neighbouring months can't be selected.
        if (day.getMonthOfYear() != shownMonth.getMonthOfYear()) {
            return;
        }
        selectedDate = day;
        invalidate();
        if (changedListener != null) {
            changedListener.onDateChanged(day.toDateTimeAtStartOfDay());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the view is 6/7 of its width. A width of 700 gives a height of
        // 600, so each of the seven rows is about 85.7 high.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * 6 / 7;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 7f;
        // This value is negative, and subtracting it from a cell's centre y puts the baseline
        // where the glyphs look vertically centred.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(Color.parseColor("#888888"));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cellW * i + cellW / 2, cellH / 2 - textOffset, textPaint);
        }
        List<LocalDate> days = CalendarCache.getMonthDays(shownMonth);
        for (int i = 0; i < days.size(); i++) {
            LocalDate day = days.get(i);
            float cx = cellW * (i % 7) + cellW / 2;
            float cy = cellH * (i / 7 + 1) + cellH / 2;
            boolean inMonth = day.getMonthOfYear() == shownMonth.getMonthOfYear();
            // The inMonth check stops a selected day from also being circled where it shows greyed
            // in a neighbouring month's grid.
            if (inMonth && day.equals(selectedDate)) {
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2 - 2, selectPaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(inMonth ? Color.parseColor("#333333") : Color.parseColor("#cccccc"));
            }
            canvas.drawText(String.valueOf(day.getDayOfMonth()), cx, cy - textOffset, textPaint);
        }
    }
}
