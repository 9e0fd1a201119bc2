package com.pelmebex.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.Arrays;
import java.util.List;

/**
 * An expert's predicted numbers as small balls, red then blue, wrapped onto rows. Balls are
 * filled when they hit (or when the whole prediction is marked checked).
 */
public class PredictionNums extends FlowLayout {

    public PredictionNums(Context context) {
        this(context, null);
    }

    public PredictionNums(Context context, AttributeSet attrs) {
        super(context, attrs);
        int spacing = (int) (4 * getResources().getDisplayMetrics().density);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
    }

    static List<String> split(String numbers) {
        if (TextUtils.isEmpty(numbers)) {
            return Arrays.asList(new String[0]);
        }
        return Arrays.asList(numbers.trim().split("[,\\s]+"));
    }

    void addBall(Context context, String number, boolean red, boolean filled) {
        NumberView ball = red ? NumberView.createRed(context, number, filled)
                : NumberView.createBlue(context, number, filled);
        ball.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ball.setClickable(false);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(ball, new LayoutParams(size, size));
    }

    /** Red numbers, then blue numbers, all filled when checked. */
    public void setNumbers(Context context, String redNumbers, String blueNumbers, String lotteryCode, String name,
            boolean checked) {
        removeAllViews();
        for (String number : split(redNumbers)) {
            addBall(context, number, true, checked);
        }
        for (String number : split(blueNumbers)) {
            addBall(context, number, false, checked);
        }
    }

    /** "reds+blues" in one string; hit fills every ball. */
    public void setCombinedNumbers(Context context, String combined, String name, boolean checked, boolean hit) {
        String[] parts = combined == null ? new String[0] : combined.split("\\+", 2);
        setNumbers(context, parts.length > 0 ? parts[0] : "", parts.length > 1 ? parts[1] : "", "", name,
                checked || hit);
    }

    /** Red numbers, then blue sub numbers; with showHit a ball is filled when the draw holds it. */
    public void showNumbers(Context context, String numbers, String subNumbers, String openNumbers, String mark,
            boolean showHit) {
        removeAllViews();
        List<String> open = split(openNumbers == null ? "" : openNumbers.replace("+", ","));
        for (String number : split(numbers)) {
            addBall(context, number, true, showHit && open.contains(number));
        }
        for (String number : split(subNumbers)) {
            addBall(context, number, false, showHit && open.contains(number));
        }
    }
}
