/*
 * Draws a single bar with its count above it. setFraction and setNumber store a value and request
 * a redraw, and onDraw works out the bar's top from the view's current height. The count text
 * keeps a fixed band at the top, and the bar fills part of the rest.
 */
package com.pelmebex.experimentalprediction.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One bar of the ball-frequency chart: a column whose height is the given share (0..1) of the
 * view's bar area, with the count written above it.
 */
public class ColumnView extends View {

    private double fraction;
    private int number;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColumnView(Context context) {
        this(context, null);
    }

    public ColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.parseColor("#d91d36"));
        textPaint.setColor(Color.parseColor("#444444"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    public void setFraction(Double fraction) {
        // Null becomes 0 and values outside 0..1 are clamped; for example, 1.4 draws as a full bar
        // and -0.2 draws as no bar.
        this.fraction = fraction == null ? 0 : Math.max(0, Math.min(1, fraction));
        invalidate();
    }

    public double getFraction() {
        return fraction;
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    public int getNumber() {
        return number;
    }

    public void setColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps room for the count text, its size plus 4 pixels, at the top. For example, a height
        // of 100 and a text size of 20 give a bar area of 76. A fraction of 0.5 then puts the
        // bar's top at 100 - 38 = 62 and the count's baseline at 58.
        float textHeight = textPaint.getTextSize() + 4;
        float barArea = getHeight() - textHeight;
        float top = (float) (getHeight() - barArea * fraction);
        // The bar spans the middle half of the width, from one quarter to three quarters.
        canvas.drawRect(getWidth() / 4f, top, getWidth() * 3 / 4f, getHeight(), barPaint);
        canvas.drawText(String.valueOf(number), getWidth() / 2f, top - 4, textPaint);
    }
}
