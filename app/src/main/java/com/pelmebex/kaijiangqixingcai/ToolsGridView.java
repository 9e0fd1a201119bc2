/*
 * A GridView that measures itself tall enough for all its rows, so it can sit inside a scrolling
 * parent and show every item without scrolling on its own.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ToolsGridView extends GridView {
    public ToolsGridView(Context context) {
        super(context);
    }

    public ToolsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolsGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with the largest possible height so every row is shown
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by two keeps the size within the bits MeasureSpec leaves for size,
        // because its top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
