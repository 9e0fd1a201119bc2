/*
 * Draws one month in a single onDraw pass: a header row of weekday names, then each day in the
 * column of its weekday. The stored calendar fixes both the month and which day is today. A set
 * DayTypeProvider chooses how each day looks; without one, only today is ringed. The row count,
 * and so the measured height, depends on the month.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelmebex.common.adapter.DayTypeProvider;

import java.util.Calendar;

/**
 * 签到日历: the month of the given date laid out in weeks from Sunday, each day drawn by the type
 * its DayTypeProvider gives (signed days filled, today ringed).
 */
public class SignCalendarView extends View {

    public enum DayType {
        SIGNED(0), UNSIGNED(1), TODAY(2);

        private final int value;

        DayType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The same as getValue. */
        public int getType() {
            return value;
        }

        /** An unknown value counts as UNSIGNED. */
        public static DayType fromValue(int value) {
            for (DayType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNSIGNED;
        }
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int RED = 0xFFE54B4B;

    private Calendar calendar = Calendar.getInstance();
    private DayTypeProvider adapter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignCalendarView(Context context) {
        this(context, null);
    }

    public SignCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The month to show; its day of month is today. */
    public void setCalendar(Calendar calendar) {
        // Cloned so that later changes to the caller's Calendar do not move the shown month; a new
        // layout is requested because the row count can change.
        this.calendar = (Calendar) calendar.clone();
        requestLayout();
        invalidate();
    }

    public void setAdapter(DayTypeProvider adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public int getDayOfMonthToday() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private int firstWeekday() {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this gives the column of day 1 as a
        // number from 0 to 6, e.g. 3 for a Wednesday.
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int rowCount() {
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // One header row plus the week rows, rounded up: 31 days starting on a Saturday (offset 6)
        // give 1 + 43 / 7 = 7 rows, and 28 days starting on a Sunday give 1 + 34 / 7 = 5.
        return 1 + (firstWeekday() + days + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the view asks for seven 40dp columns. The height is one square cell
        // per row, still subject to the parent's height spec.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (7 * 40 * getResources().getDisplayMetrics().density);
        }
        int cell = width / 7;
        setMeasuredDimension(width, resolveSize(cell * rowCount(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) rowCount();
        float radius = Math.min(cellWidth, cellHeight) * 0.38f;
        // Moves the baseline by half of ascent plus descent, so each label sits centred on its
        // cell or circle.
        float textOffset = -(paint.ascent() + paint.descent()) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), cellHeight / 2 + textOffset, paint);
        }
        int offset = firstWeekday();
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // With offset 3, day 5 has index 7: column 0 and the second week row, drawn at 2.5
            // cell heights because the header takes the top row.
            int index = offset + day - 1;
            float cx = cellWidth * (index % 7 + 0.5f);
            float cy = cellHeight * (index / 7 + 1.5f);
            DayType type = adapter == null ? (day == getDayOfMonthToday() ? DayType.TODAY : DayType.UNSIGNED)
                    : adapter.getDayType(day);
            int textColor = 0xFF333333;
            if (type == DayType.SIGNED) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(RED);
                canvas.drawCircle(cx, cy, radius, paint);
                textColor = Color.WHITE;
            } else if (type == DayType.TODAY) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(getResources().getDisplayMetrics().density);
                paint.setColor(RED);
                canvas.drawCircle(cx, cy, radius, paint);
                textColor = RED;
            }
            // Reset here because a TODAY ring leaves the paint in STROKE style.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, paint);
        }
    }
}
