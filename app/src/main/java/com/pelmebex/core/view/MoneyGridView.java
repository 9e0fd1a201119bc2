/*
 * Builds one fixed-size boxed TextView per character of the amount string, in a horizontal row,
 * replacing whatever cells the previous call made.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An amount shown one character to a boxed cell.
 */
public class MoneyGridView extends LinearLayout {

    public MoneyGridView(Context context) {
        this(context, null);
    }

    public MoneyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** An empty or null amount shows nothing. */
    public void setMoney(String money) {
        // The old cells go first, so null and empty strings both leave the row blank.
        removeAllViews();
        if (money == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < money.length(); i++) {
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(money.charAt(i)));
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            cell.setTextColor(0xFFD91D36);
            GradientDrawable box = new GradientDrawable();
            // Sizes come from density cast to int, which truncates: at density 1.5 the stroke is 1
            // pixel and a cell is 30 by 39 pixels.
            box.setStroke((int) density, 0xFFD91D36);
            box.setColor(0xFFFFF5F5);
            cell.setBackgroundDrawable(box);
            LayoutParams lp = new LayoutParams((int) (20 * density), (int) (26 * density));
            // The right margin gives a 2 dp gap between cells, also after the last one.
            lp.rightMargin = (int) (2 * density);
            addView(cell, lp);
        }
    }
}
