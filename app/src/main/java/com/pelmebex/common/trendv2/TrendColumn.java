/*
 * Arranges a vertical stack of BallGroup rows into one chart column, so each group is one row
 * drawn below the previous one. measure sizes every row from the first group, and optionally the
 * last, and derives the column's total size; draw then paints striped row backgrounds, positions
 * and draws each row, and optionally joins consecutive rows with marker lines. The marker lines
 * take the chosen position of each row from the values array supplied through setValues. Touches
 * go to the rows in order until one consumes the event.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;

public class TrendColumn {
    /**
     * Row groups in top-to-bottom order; the row index also sets the stripe color and the vertical
     * offset.
     */
    public ArrayList<BallGroup> cells = new ArrayList<>();
    private float originX, originY, totalWidth, totalHeight;
    /**
     * values[i][0] is taken as the selected slot index in row i, and it feeds the connecting
     * lines. It must have at least as many rows as the marked range plus one.
     */
    private int[][] values;
    private int highlightColor;
    /**
     * When true, trailing summary rows (statistics and the bar row) are excluded from the marker
     * lines and may widen the column in measure.
     */
    private boolean includeTail;
    private boolean drawMarks = false;

    public ArrayList<BallGroup> getCells() {
        return cells;
    }

    public void addCell(BallGroup cell) {
        cells.add(cell);
    }

    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public void setIncludeTail(boolean include) {
        includeTail = include;
    }

    /**
     * set the max sizes of this dimension
     */
    public void setSize(float width, float height) {
        totalWidth = width;
        totalHeight = height;

        for (BallGroup cell : cells) {
            cell.setSize(totalWidth, cell.getHeight());
        }
    }

    public int getCount() {
        return cells.size();
    }

    public float getWidth() {
        return totalWidth;
    }

    public float getHeight() {
        return totalHeight;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setDrawMarks(boolean value) {
        this.drawMarks = value;
    }

    public void setValues(int[][] values) {
        this.values = values;
    }

    /**
     * Returns on the first row that consumes the event, so rows after it never see that event.
     */
    public boolean dispatchTouch(MotionEvent event, TrendView.OnSaveListener listener) {
        int size = cells.size();
        for (int i = 0; i < size; i++) {
            BallGroup cell = cells.get(i);
            if (cell.dispatchTouch(event, listener))
                return true;
        }
        return false;
    }

    /**
     * Everything is wrapped in one try, so an exception from a row, a bad color or a short values
     * array stops painting the rest of the column and is only printed.
     */
    public void draw(Canvas canvas, int viewWidth, int viewHeight, Paint paint) {
        try {
            if (!isVisible(viewWidth, viewHeight)) return;

            int size = cells.size();
            for (int i = 0; i < size; i++) {
                BallGroup cell = cells.get(i);

                paint.setStyle(Paint.Style.FILL);
                // Stripes alternate by row index, so row 0 gets the odd color; each stripe uses
                // that row's own height as its step.
                if ((i + 1) % 2 == 1) {
                    paint.setColor(TrendConfig.getInstance().getOddRowColor());
                } else {
                    paint.setColor(TrendConfig.getInstance().getEvenRowColor());
                }
                canvas.drawRect(originX, originY + cell.getHeight() * i, originX + cell.getWidth(), originY + cell.getHeight() * (i + 1), paint);
            }

            for (int i = 0; i < size; i++) {
                BallGroup cell = cells.get(i);
                // Positions are recomputed on every draw from the current origin, so a scroll only
                // needs setOrigin before drawing again.
                cell.setPosition(originX, originY + cells.get(i).getHeight() * i);
                cell.draw(canvas, viewWidth, viewHeight, paint);
            }

            if (drawMarks && TrendConfig.getInstance().isShowMarks()) {
                int itailSum = 0;
                // The statistics block counts as four rows and the bar as one; these are skipped
                // at the end of the column.
                if (includeTail) {
                    if (TrendConfig.getInstance().isShowDataStatistics()) {
                        itailSum += 4; // 统计
                    }
                    if (TrendConfig.getInstance().isShowNumsBar()) {
                        itailSum += 1; // 柱
                    }
                }
                // Draws one line from each row to the next. For example, 35 rows with statistics
                // and bar shown gives i < 29, so rows 0 through 29 are joined and rows 30 to 34
                // are left alone.
                for (int i = 0; i < size - 1 - itailSum; i++) {
                    BallGroup cell = cells.get(i);
                    String style = cell.getStyle();
                    paint.setStrokeWidth(TrendConfig.getInstance().getBallStrokeWidth());
                    paint.setColor(highlightColor);
                    if (BallStyle.STYLE_BALL.equals(style)) {
                        try {
                            // The line runs from ball center to ball center: slot x = origin +
                            // (totalWidth / slots) * (index + 0.5), row y at the middle of the
                            // row.
                            PointF startPoint = new PointF(originX + totalWidth / cell.getCount() * (values[i][0] + 0.5f), originY + cell.getHeight() * (i + 0.5f));
                            PointF endPoint = new PointF(originX + totalWidth / cell.getCount() * (values[i + 1][0] + 0.5f), originY + cell.getHeight() * (i + 1 + 0.5f));
                            // The angle is measured from the vertical, because dy is always one
                            // row height down; sin and cos of it then give the x and y steps along
                            // the line.
                            double angle = Math.atan((endPoint.x - startPoint.x) / (endPoint.y - startPoint.y));

                            // Both ends are pulled in by the ball's drawn radius (flag width / 2
                            // minus padding), so the line meets the circle edges instead of
                            // crossing the balls.
                            float flagInscribedRadius = TrendConfig.getInstance().getFlagWidth() / 2 - TrendConfig.getInstance().getCellPadX();
                            startPoint = new PointF((float) (startPoint.x + flagInscribedRadius * Math.sin(angle)), (float) (startPoint.y + flagInscribedRadius * Math.cos(angle)));
                            endPoint = new PointF((float) (endPoint.x - flagInscribedRadius * Math.sin(angle)), (float) (endPoint.y - flagInscribedRadius * Math.cos(angle)));

                            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (BallStyle.STYLE_BORDER.equals(style)) {
                        // Bordered cells: equal slots give a short vertical tick across the row
                        // boundary, spanning from the bottom of one box to the top of the next
                        // (padding plus stroke on each side).
                        if (values[i][0] == values[i + 1][0]) {
                            float cellWidth = totalWidth / cell.getCount();
                            PointF startPoint = new PointF(originX + (values[i][0] + 0.5f) * cellWidth, originY + cell.getHeight() * (i + 1) - TrendConfig.getInstance().getCellPadY() - TrendConfig.getInstance().getStrokeWidth());
                            PointF endPoint = new PointF(originX + (values[i][0] + 0.5f) * cellWidth, originY + cell.getHeight() * (i + 1) + TrendConfig.getInstance().getCellPadY() + TrendConfig.getInstance().getStrokeWidth());
                            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
                        } else if (values[i][0] < values[i + 1][0]) {
                            float cellWidth = totalWidth / cell.getCount();
                            PointF startPoint = new PointF(originX + (values[i][0] + 1) * cellWidth - TrendConfig.getInstance().getCellPadX() - TrendConfig.getInstance().getStrokeWidth(), originY + cell.getHeight() * (i + 1) - TrendConfig.getInstance().getCellPadY() - TrendConfig.getInstance().getStrokeWidth());
                            PointF endPoint = new PointF(originX + cellWidth * (values[i + 1][0]) + TrendConfig.getInstance().getCellPadX() + TrendConfig.getInstance().getStrokeWidth(), originY + cell.getHeight() * (i + 1) + TrendConfig.getInstance().getCellPadY() + TrendConfig.getInstance().getStrokeWidth());
                            // With sideLength a quarter of the row height, the same value as the
                            // border's corner radius, each end moves diagonally by sideLength * (1
                            // - sin 45°), about 0.29 * sideLength. That places it on the rounded
                            // corner instead of the empty square corner; for a 65 px row this is
                            // about 4.8 px.
                            float sideLength = (float) (cell.getHeight() / 4.0);
                            startPoint = new PointF((float) (startPoint.x - sideLength + sideLength * Math.sin(Math.PI / 4)), (float) (startPoint.y - sideLength + sideLength * Math.cos(Math.PI / 4)));
                            endPoint = new PointF((float) (endPoint.x + sideLength - sideLength * Math.sin(Math.PI / 4)), (float) (endPoint.y + sideLength - sideLength * Math.cos(Math.PI / 4)));
                            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
                        } else {
                            float cellWidth = totalWidth / cell.getCount();
                            PointF startPoint = new PointF(originX + values[i][0] * cellWidth + TrendConfig.getInstance().getCellPadX() + TrendConfig.getInstance().getStrokeWidth(), originY + cell.getHeight() * (i + 1) - TrendConfig.getInstance().getCellPadY() - TrendConfig.getInstance().getStrokeWidth());
                            PointF endPoint = new PointF(originX + cellWidth * (values[i + 1][0] + 1) - TrendConfig.getInstance().getCellPadX() - TrendConfig.getInstance().getStrokeWidth(), originY + cell.getHeight() * (i + 1) + TrendConfig.getInstance().getCellPadY() + TrendConfig.getInstance().getStrokeWidth());
                            float sideLength = (float) (cell.getHeight() / 4.0);
                            startPoint = new PointF((float) (startPoint.x + sideLength - sideLength * Math.sin(Math.PI / 4)), (float) (startPoint.y - sideLength + sideLength * Math.cos(Math.PI / 4)));
                            endPoint = new PointF((float) (endPoint.x - sideLength + sideLength * Math.sin(Math.PI / 4)), (float) (endPoint.y + sideLength - sideLength * Math.cos(Math.PI / 4)));
                            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
                        }
                    } else {
                        // Plain cells: the lines only bridge the boundary between the two rows,
                        // about 1 to 2 px each side, going straight down, down-right or down-left
                        // by comparing the two slot indices.
                        if (values[i][0] == values[i + 1][0]) {
                            float cellWidth = totalWidth / cell.getCount();
                            PointF startPoint = new PointF(originX + (values[i][0] + 0.5f) * cellWidth, originY + cell.getHeight() * (i + 1));
                            PointF endPoint = new PointF(originX + (values[i][0] + 0.5f) * cellWidth, originY + cell.getHeight() * (i + 1));
                            canvas.drawLine(startPoint.x, startPoint.y - 1, endPoint.x, endPoint.y + 1, paint);
                        } else if (values[i][0] < values[i + 1][0]) {
                            float cellWidth = totalWidth / cell.getCount();
                            PointF startPoint = new PointF(originX + (values[i][0] + 1) * cellWidth, originY + cell.getHeight() * (i + 1));
                            PointF endPoint = new PointF(originX + cellWidth * (values[i + 1][0]), originY + cell.getHeight() * (i + 1));
                            canvas.drawLine(startPoint.x - 2, startPoint.y - 2, endPoint.x + 2, endPoint.y + 2, paint);
                        } else {
                            float cellWidth = totalWidth / cell.getCount();
                            PointF startPoint = new PointF(originX + values[i][0] * cellWidth, originY + cell.getHeight() * (i + 1));
                            PointF endPoint = new PointF(originX + cellWidth * (values[i + 1][0] + 1), originY + cell.getHeight() * (i + 1));
                            canvas.drawLine(startPoint.x + 2, startPoint.y - 2, endPoint.x - 2, endPoint.y + 2, paint);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the column's bounding box overlaps the view; rows are checked again individually
     * inside their own draw.
     */
    private boolean isVisible(int viewWidth, int viewHeight) {
        if (originX > viewWidth) return false;
        if (originX + totalWidth < 0) return false;
        if (originY > viewHeight) return false;
        if (originY + totalHeight < 0) return false;
        return true;
    }

    /**
     * Every row gets the first row's measured size, so rows are uniform; an empty or null list
     * leaves the column at 0 by 0.
     */
    public void measure(Paint paint) {
        totalWidth = 0;
        totalHeight = 0;
        if (cells != null && cells.size() > 0) {
            BallGroup firstCell = cells.get(0);
            firstCell.measure(paint);
            float width = Math.max(firstCell.getWidth(), 0);
            float height = Math.max(firstCell.getHeight(), 0);

            // The last row is measured too only when it is a summary row (tail included and
            // statistics or bar shown), and the larger width and height win.
            if (includeTail && (TrendConfig.getInstance().isShowDataStatistics() || TrendConfig.getInstance().isShowNumsBar())) {
                BallGroup lastCell = cells.get(cells.size() - 1);
                lastCell.measure(paint);
                width = Math.max(lastCell.getWidth(), width);
                height = Math.max(lastCell.getHeight(), height);
            }


            for (BallGroup cell : cells) {
                cell.setSize(width, height);
            }
            // Read after setSize, so this is the uniform width; total height is row height times
            // row count, summary rows included.
            totalWidth = firstCell.getWidth();
            totalHeight = firstCell.getHeight() * cells.size();
        }
    }

}
