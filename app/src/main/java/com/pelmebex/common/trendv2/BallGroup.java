package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * One row of one chart column: its cells side by side. A clickable group passes touches to its
 * cells (the pick rows); a group that is not showing is neither drawn nor touched.
 */
public class BallGroup {
    public ArrayList<TrendBlockCell> cells = new ArrayList<>();
    private float posX, posY, width, height;
    private boolean clickable;
    private boolean showing = true;

    public void addCell(TrendBlockCell cell) {
        cells.add(cell);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /** Whether this is a pick row with at least one picked ball. */
    public boolean isChecked() {
        if (!clickable) return false;
        for (TrendBlockCell cell : cells) {
            if (cell.getConfig() != null && !cell.getConfig().isText() && cell.isFlagOn()) {
                return true;
            }
        }
        return false;
    }

    /** Whether touches reach the cells (a pick row). */
    public boolean dispatchTouchable() {
        return clickable && showing;
    }

    public int getCount() {
        return cells.size();
    }

    /** The style name of the row's cells ("ball", "border" or "text"). */
    public String getStyle() {
        if (cells.isEmpty() || cells.get(0).getConfig() == null) return null;
        return cells.get(0).getConfig().styleName;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        int count = cells.size();
        for (TrendBlockCell cell : cells) {
            cell.setSize(count > 0 ? width / count : 0, height);
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }

    /** Width is the cells' widest width times the cell count, height the tallest cell. */
    public void measure(Paint paint) {
        float cellWidth = 0, cellHeight = 0;
        for (TrendBlockCell cell : cells) {
            cell.measure(paint);
            cellWidth = Math.max(cellWidth, cell.getWidth());
            cellHeight = Math.max(cellHeight, cell.getHeight());
        }
        setSize(cellWidth * cells.size(), cellHeight);
    }

    public void draw(Canvas canvas, int viewWidth, int viewHeight, Paint paint) {
        if (!showing) return;
        float x = posX;
        for (TrendBlockCell cell : cells) {
            cell.setPosition(x, posY);
            cell.draw(canvas, viewWidth, viewHeight, paint);
            x += cell.getWidth();
        }
    }

    public boolean dispatchTouch(MotionEvent event, TrendView.OnSaveListener listener) {
        if (!showing || !clickable) return false;
        for (TrendBlockCell cell : cells) {
            if (cell.onTouchEvent(event, listener)) {
                return true;
            }
        }
        return false;
    }
}
