package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;

/**
 * 最近开奖: the latest draws, one row each, shown above the number picker.
 */
public class NumsLatestLayout extends LinearLayout {

    public NumsLatestLayout(Context context) {
        this(context, null);
    }

    public NumsLatestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * One row for a draw: the result's balls, or the text of any other value. Rows alternate
     * their background by index.
     */
    public static View createLatestView(Context context, Object result, int index) {
        View row;
        if (result instanceof LotteryResult) {
            LotteryResultView2 resultView = new LotteryResultView2(context);
            resultView.setBallLayout(24, 4, 4);
            resultView.setLotteryResult((LotteryResult) result);
            row = resultView;
        } else {
            TextView text = new TextView(context);
            text.setText(String.valueOf(result));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setTextColor(0xFF444444);
            text.setGravity(Gravity.CENTER_VERTICAL);
            row = text;
        }
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding * 2, padding, padding * 2, padding);
        row.setBackgroundColor(index % 2 == 0 ? Color.WHITE : 0xFFF6F6F6);
        return row;
    }

    public void addLatestView(View view) {
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The same as createLatestView. */
    public static View createItem(Context context, Object result, int index) {
        return createLatestView(context, result, index);
    }

    /** The same as createLatestView. */
    public static View createItemView(Context context, Object result, int index) {
        return createLatestView(context, result, index);
    }

    /** The same as addLatestView. */
    public void addItem(View view) {
        addLatestView(view);
    }

    /** The same as addLatestView. */
    public void addItemView(View view) {
        addLatestView(view);
    }
}
