package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose children all take one cell size (when set).
 */
public class WrapLinearLayout extends FlowLayout {

    private int cellWidth;
    private int cellHeight;

    public WrapLinearLayout(Context context) {
        super(context);
    }

    public WrapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // a small gap between the cells, so each number reads on its own
        setHorizontalSpacing((int) (4 * getResources().getDisplayMetrics().density));
    }

    public void setCellWidth(int width) {
        cellWidth = width;
        requestLayout();
    }

    public void setCellHeight(int height) {
        cellHeight = height;
        requestLayout();
    }

    @Override
    protected void measureItem(View child, int widthMeasureSpec, int heightMeasureSpec) {
        if (cellWidth > 0 && cellHeight > 0) {
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        } else {
            super.measureItem(child, widthMeasureSpec, heightMeasureSpec);
        }
    }
}
