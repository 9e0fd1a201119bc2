/*
 * Arranges child views in a grid whose cell size comes from the width alone, so every child is a
 * square of the same side. onMeasure and onLayout both compute sizes from the width through
 * cellSize and itemSize. Both must keep using those helpers for measuring and placement to agree.
 */
package com.pelmebex.mynums;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its items (balls, separators) out in rows of at most maxPerRow. Each item gets a cell of
 * width / maxPerRow; spacingRatio is the ratio of that cell to the item's side, so the item sits
 * centred with the rest as spacing.
 */
public class NumsView extends ViewGroup {
    public int maxPerRow = 8;
    public float spacingRatio = 1.5f;

    public NumsView(Context context) {
        super(context);
    }

    public NumsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addItem(View view) {
        addView(view);
    }

    private int cellSize(int width) {
        // Both max calls keep the result at least 1, so a zero width or a zero maxPerRow never
        // divides by zero here.
        return Math.max(1, width / Math.max(1, maxPerRow));
    }

    private int itemSize(int width) {
        // For a width of 480 with the defaults, the cell is 60 and the item is 60 / 1.5 = 40. A
        // spacingRatio below 1 is treated as 1, so an item never exceeds its cell.
        return Math.max(1, (int) (cellSize(width) / Math.max(1f, spacingRatio)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int item = itemSize(width);
        int spec = MeasureSpec.makeMeasureSpec(item, MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Ceiling division: 9 items at 8 per row give 2 rows.
        int rows = (count + maxPerRow - 1) / Math.max(1, maxPerRow);
        // Rows keep only half of the horizontal gap: 40 + (60 - 40) / 2 = 50.
        int rowHeight = item + (cellSize(width) - item) / 2;
        setMeasuredDimension(width, resolveSize(rows * rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int cell = cellSize(width);
        int item = itemSize(width);
        int rowHeight = item + (cell - item) / 2;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int row = i / maxPerRow;
            int col = i % maxPerRow;
            // Centres the item in its cell. With a cell of 60 and an item of 40, column 2 starts
            // at 120 + 10 = 130.
            int left = col * cell + (cell - item) / 2;
            int top = row * rowHeight;
            getChildAt(i).layout(left, top, left + item, top + item);
        }
    }
}
