package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole trend chart: columns laid out left to right, scrolled by an offset.
 */
public class TrendData {
    private final ArrayList<TrendColumn2> columns = new ArrayList<>();
    private String name;
    /** whether the chart has a numbers bar (柱) row at the end of its columns */
    public boolean numsBar;
    private float offsetX, offsetY;
    private float totalWidth, totalHeight;

    public ArrayList<TrendColumn2> getColumns() {
        return columns;
    }

    public void addColumn(TrendColumn2 column) {
        columns.add(column);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean supportsNumsBar() {
        return numsBar;
    }

    /**
     * Marks picked balls in the pick row (the last clickable row) of each ball column: the n-th
     * list goes to the n-th ball column. A null list leaves the picks as they are.
     */
    public void setSelections(List<List<String>> selections) {
        if (selections == null) return;
        int index = 0;
        for (TrendColumn2 column : columns) {
            if (!column.isBallColumn() || column.getColumn() == null) continue;
            if (index >= selections.size()) break;
            List<String> picked = selections.get(index++);
            ArrayList<BallGroup> groups = column.getColumn().getCells();
            for (int i = groups.size() - 1; i >= 0; i--) {
                BallGroup group = groups.get(i);
                if (group.isChecked() || isPickRow(group)) {
                    for (TrendBlockCell cell : group.cells) {
                        cell.setFlag(picked != null && picked.contains(cell.getText()) ? "1" : "0");
                    }
                    break;
                }
            }
        }
    }

    private boolean isPickRow(BallGroup group) {
        return group.dispatchTouchable();
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void measure(Paint paint) {
        totalWidth = 0;
        totalHeight = 0;
        for (TrendColumn2 column : columns) {
            TrendColumn trendColumn = column.getColumn();
            if (trendColumn == null) continue;
            trendColumn.measure(paint);
            totalWidth += trendColumn.getWidth();
            totalHeight = Math.max(totalHeight, trendColumn.getHeight());
        }
    }

    public void draw(Canvas canvas, int viewWidth, int viewHeight, Paint paint) {
        float x = offsetX;
        for (TrendColumn2 column : columns) {
            TrendColumn trendColumn = column.getColumn();
            if (trendColumn == null) continue;
            trendColumn.setOrigin(x, offsetY);
            trendColumn.draw(canvas, viewWidth, viewHeight, paint);
            x += trendColumn.getWidth();
        }
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    public float getTotalHeight() {
        return totalHeight;
    }

    /**
     * Passes a touch to the column under it, where the last draw put it: the cells of columns
     * scrolled out of sight keep the places they were last drawn at.
     */
    public boolean dispatchTouch(MotionEvent event, TrendView.OnSaveListener listener) {
        float x = offsetX;
        for (TrendColumn2 column : columns) {
            TrendColumn trendColumn = column.getColumn();
            if (trendColumn == null) continue;
            boolean under = event.getX() >= x && event.getX() < x + trendColumn.getWidth();
            if (under && trendColumn.dispatchTouch(event, listener)) {
                return true;
            }
            x += trendColumn.getWidth();
        }
        return false;
    }
}
