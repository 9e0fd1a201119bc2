/*
 * Draws one row of a draw-results table straight onto a Canvas, without child views. onSizeChanged
 * splits the width into four columns by fixed ratios and sets rowHeight to the view height. onDraw
 * then picks drawTitled or drawSimple by useAltLayout, and both read those widths together with
 * the result from setData, index and highlighted. Each draw paints a gray first column with the
 * date and issue, the first four numbers and their sum, any further numbers, a bottom separator
 * and vertical grid lines. The caller must assign result before the first draw, because both draw
 * methods dereference it.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.core.util.TimeUtil;

public class OpenItemView extends View {

    /**
     * Must be non-null whenever the view draws; its numbers, issue, openTime and optional label
     * supply all of the text.
     */
    public RedOnlyLotteryResult result;

    /**
     * Row position set by the caller; it is only used to decide whether the bottom separator is
     * thick or thin.
     */
    public int index = 0;

    /**
     * Pixel size from the last onSizeChanged; until the view is laid out these and every column
     * width stay zero.
     */
    private float viewWidth, viewHeight;

    private float rowHeight;

    /**
     * Columns sit side by side, so each x coordinate in the draw methods adds the widths before it
     * in order: first, second, number, last.
     */
    private float firstColumnWidth, secondColumnWidth, numberColumnWidth, lastColumnWidth;

    /**
     * The alt ratios sum to 1.0; at a width of 1000 px they give columns of 128, 76, 454 and 342
     * px.
     */
    private final float ratioFirstAlt = 0.128f;
    private final float ratioSecondAlt = 0.076f;
    private final float ratioThirdAlt = 0.454f;
    private final float ratioFourthAlt = 0.342f;

    /**
     * The default ratios also sum to 1.0 (0.128 + 0.094 + 0.650 + 0.128), and the fourth column
     * reuses the first column's ratio.
     */
    private final float ratioFirst = 0.128f;
    private final float ratioSecond = 0.094f;
    private final float ratioThird = 0.650f;
    private final float ratioFirstDefault = 0.128f;

    /**
     * Read both in onSizeChanged and in onDraw, so changing it after layout switches the drawing
     * path but keeps the old column widths until the size changes again.
     */
    public boolean useAltLayout;
    /**
     * When set, every text paint is recolored to text_red; the background, the grid lines and the
     * separator keep their colors.
     */
    public boolean highlighted;

    public OpenItemView(Context context) {
        super(context);
    }

    public OpenItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stores the reference and does not call invalidate, so a view already on screen shows
     * the new result at its next redraw.
     */
    public void setData(RedOnlyLotteryResult result) {
        this.result = result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both paths lay out the first three columns the same way; they differ in the fourth
        // column, which drawTitled splits into three cells and drawSimple keeps as one.
        if (useAltLayout) {
            drawTitled(canvas);
        } else {
            drawSimple(canvas);
        }
    }

    private void drawTitled(Canvas canvas) {
        Paint bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.background_gray));
        canvas.drawRect(0, 0, firstColumnWidth, viewHeight, bgPaint);

        Paint titlePaint = new Paint();
        // Text sizes scale with column widths: at 1000 px wide in the alt layout the title is 128
        // / 5 = 25.6 px and the subtitle 32 px.
        titlePaint.setTextSize(firstColumnWidth / 5f);
        titlePaint.setColor(getResources().getColor(R.color.color_888888));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setFakeBoldText(true);

        Paint subTitlePaint = new Paint();
        subTitlePaint.setTextSize(firstColumnWidth / 4f);
        subTitlePaint.setColor(getResources().getColor(R.color.color_333333));
        subTitlePaint.setTextAlign(Paint.Align.CENTER);
        subTitlePaint.setFakeBoldText(true);


        Paint numberPaint = new Paint();
        numberPaint.setTextSize(secondColumnWidth * 2 / 5f);
        numberPaint.setColor(getResources().getColor(R.color.color_888888));
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setFakeBoldText(true);

        Paint preNumberPaint = new Paint();
        // Sized against one quarter of the number column, since each of the first four numbers
        // gets its own quarter cell: 454 / 4 * 0.4 ≈ 45.4 px at 1000 px width.
        preNumberPaint.setTextSize(numberColumnWidth / 4 * 2 / 5f);
        preNumberPaint.setColor(getResources().getColor(R.color.color_333333));
        preNumberPaint.setTextAlign(Paint.Align.CENTER);
        preNumberPaint.setFakeBoldText(true);

        Paint backNumberPaint = new Paint();
        // The last column holds three cells here, so this text is 40% of a third of its width.
        backNumberPaint.setTextSize(lastColumnWidth / 3 * 2 / 5f);
        backNumberPaint.setColor(getResources().getColor(R.color.color_888888));
        backNumberPaint.setTextAlign(Paint.Align.CENTER);
        backNumberPaint.setFakeBoldText(true);


        if (highlighted) {
            titlePaint.setColor(getResources().getColor(R.color.text_red));
            subTitlePaint.setColor(getResources().getColor(R.color.text_red));
            numberPaint.setColor(getResources().getColor(R.color.text_red));
            preNumberPaint.setColor(getResources().getColor(R.color.text_red));
            backNumberPaint.setColor(getResources().getColor(R.color.text_red));
        }

        // With null or empty numbers no text is drawn, but the separator and the grid lines below
        // are still painted.
        if (result.numbers != null && result.numbers.length > 0) {
            // Without a label the date sits at 2/5 and the issue at 4/5 of the row height; with a
            // label, the label goes at 2/7, the date drops to 7/8 and the issue is centered
            // vertically between them.
            if (result.label == null) {
                canvas.drawText(TimeUtil.formatDate(result.openTime, "") + " " + TimeUtil.getWeekday(result.openTime),
                        firstColumnWidth / 2, rowHeight * 2 / 5, titlePaint);
                canvas.drawText(result.issue, firstColumnWidth / 2, rowHeight * 4 / 5, subTitlePaint);
            } else {
                canvas.drawText(result.label, firstColumnWidth / 2, rowHeight * 2 / 7, titlePaint);
                canvas.drawText(TimeUtil.formatDate(result.openTime, "") + " " + TimeUtil.getWeekday(result.openTime),
                        firstColumnWidth / 2, rowHeight * 7 / 8, titlePaint);
                Rect bounds = new Rect(0, 0, (int) firstColumnWidth, (int) rowHeight);
                canvas.drawText(result.issue, firstColumnWidth / 2, getTextBaseline(bounds, subTitlePaint), subTitlePaint);
            }


            // The first four numbers are summed; the rest are drawn in the last column.
            int sum = 0;
            // Position in numbers: positions 0 to 3 go to the number column and 4 onward to the
            // last column.
            int i = 0;
            for (String number : result.numbers) {
                if (i <= 3) {
                    // A non-numeric entry among the first four throws NumberFormatException here,
                    // which aborts the rest of the draw.
                    sum += Integer.parseInt(number);
                    // getTextBaseline reads only the top and bottom of bounds, so the width given
                    // here does not affect placement.
                    Rect bounds = new Rect(0, 0, (int) numberColumnWidth / 4, (int) rowHeight);
                    // x is the center of quarter cell i: with columns of 128, 76 and 454 px, i = 0
                    // gives 204 + 0 + 56.75 = 260.75.
                    canvas.drawText(number,
                            firstColumnWidth + secondColumnWidth + numberColumnWidth * i / 4 + numberColumnWidth / 4 / 2,
                            getTextBaseline(bounds, preNumberPaint),
                            preNumberPaint);
                } else {
                    Rect bounds = new Rect(0, 0, (int) lastColumnWidth / 4, (int) rowHeight);
                    // Positions from 4 on are centered in thirds of the last column: at 1000 px, i
                    // = 4 gives 658 + 0 + 57 = 715.
                    canvas.drawText(number,
                            firstColumnWidth + secondColumnWidth + numberColumnWidth + lastColumnWidth * (i - 4) / 3 + lastColumnWidth / 3 / 2,
                            getTextBaseline(bounds, backNumberPaint),
                            backNumberPaint);
                }
                i++;
            }
            Rect bounds = new Rect(0, 0, (int) secondColumnWidth / 4, (int) rowHeight);
            // The sum is drawn after the loop because it needs all four values; it is centered in
            // the second column.
            canvas.drawText(Integer.toString(sum), firstColumnWidth + secondColumnWidth / 2, getTextBaseline(bounds, numberPaint), numberPaint);
        }
        Paint pLineHorizontal = new Paint();
        pLineHorizontal.setStrokeWidth(1);
        pLineHorizontal.setColor(getResources().getColor(R.color.split_line));

        Paint pLineHorizontalStrong = new Paint();
        pLineHorizontalStrong.setStrokeWidth(3);
        pLineHorizontalStrong.setColor(getResources().getColor(R.color.split_line));

        // Every fourth row gets a thicker bottom separator.
        if ((index - 3 - 1) % 4 == 0) {
            // Java's % keeps the sign of the dividend, so the test holds for index 0, 4, 8, 12 and
            // so on; the line sits 3 px above the bottom so the 3 px stroke stays inside the view.
            canvas.drawLine(0, rowHeight - 3, viewWidth, rowHeight - 3, pLineHorizontalStrong);
        } else {
            canvas.drawLine(0, rowHeight - 3, viewWidth, rowHeight - 3, pLineHorizontal);
        }

        // Nine vertical lines: count 0 at the first column's edge, 1 (thick) after the sum column,
        // 2 to 4 at the quarter marks of the number column, 5 (thick) after it, and 6 to 8 at the
        // thirds of the last column.
        for (int count = 0; count < (7 + 2); count++) {
            if (count == 0) {
                canvas.drawLine(
                        firstColumnWidth,
                        0,
                        firstColumnWidth,
                        viewHeight,
                        pLineHorizontal);
            } else if (count == 1) {
                canvas.drawLine(
                        firstColumnWidth + secondColumnWidth,
                        0,
                        firstColumnWidth + secondColumnWidth,
                        viewHeight,
                        pLineHorizontalStrong);
            } else if (count < 5) {
                // count + 1 - 2 equals count - 1, so counts 2, 3 and 4 land on quarters 1, 2 and
                // 3.
                canvas.drawLine(
                        firstColumnWidth + secondColumnWidth + numberColumnWidth * (count + 1 - 2) / 4,
                        0,
                        firstColumnWidth + secondColumnWidth + numberColumnWidth * (count + 1 - 2) / 4,
                        viewHeight,
                        pLineHorizontal);
            } else if (count == 5) {
                canvas.drawLine(
                        firstColumnWidth + secondColumnWidth + numberColumnWidth,
                        0,
                        firstColumnWidth + secondColumnWidth + numberColumnWidth,
                        viewHeight,
                        pLineHorizontalStrong);
            } else {
                // Count 6 gives offset 0, which draws a thin line at the same x as the thick one
                // from count 5.
                canvas.drawLine(
                        firstColumnWidth + secondColumnWidth + numberColumnWidth + lastColumnWidth / 3 * (count - 6),
                        0,
                        firstColumnWidth + secondColumnWidth + numberColumnWidth + lastColumnWidth / 3 * (count - 6),
                        viewHeight,
                        pLineHorizontal);
            }

        }
    }

    /**
     * Draws like drawTitled, except that the label is never drawn and the fourth column is a
     * single cell.
     */
    private void drawSimple(Canvas canvas) {
        Paint bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.background_gray));
        canvas.drawRect(0, 0, firstColumnWidth, viewHeight, bgPaint);

        Paint titlePaint = new Paint();
        titlePaint.setTextSize(firstColumnWidth / 5f);
        titlePaint.setColor(getResources().getColor(R.color.color_888888));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setFakeBoldText(true);

        Paint subTitlePaint = new Paint();
        subTitlePaint.setTextSize(firstColumnWidth / 4f);
        subTitlePaint.setColor(getResources().getColor(R.color.color_333333));
        subTitlePaint.setTextAlign(Paint.Align.CENTER);
        subTitlePaint.setFakeBoldText(true);


        Paint numberPaint = new Paint();
        numberPaint.setTextSize(secondColumnWidth * 2 / 5f);
        numberPaint.setColor(getResources().getColor(R.color.color_888888));
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setFakeBoldText(true);

        Paint preNumberPaint = new Paint();
        preNumberPaint.setTextSize(numberColumnWidth / 4 * 2 / 5f);
        preNumberPaint.setColor(getResources().getColor(R.color.color_333333));
        preNumberPaint.setTextAlign(Paint.Align.CENTER);
        preNumberPaint.setFakeBoldText(true);

        Paint backNumberPaint = new Paint();
        // Here the whole last column is one cell, so its text is 40% of the full column width.
        backNumberPaint.setTextSize(lastColumnWidth * 2 / 5f);
        backNumberPaint.setColor(getResources().getColor(R.color.color_888888));
        backNumberPaint.setTextAlign(Paint.Align.CENTER);
        backNumberPaint.setFakeBoldText(true);


        if (highlighted) {
            titlePaint.setColor(getResources().getColor(R.color.text_red));
            subTitlePaint.setColor(getResources().getColor(R.color.text_red));
            numberPaint.setColor(getResources().getColor(R.color.text_red));
            preNumberPaint.setColor(getResources().getColor(R.color.text_red));
            backNumberPaint.setColor(getResources().getColor(R.color.text_red));
        }

        if (result.numbers != null && result.numbers.length > 0) {
            canvas.drawText(TimeUtil.formatDate(result.openTime, "") + " " + TimeUtil.getWeekday(result.openTime),
                    firstColumnWidth / 2, rowHeight * 2 / 5, titlePaint);
            canvas.drawText(result.issue, firstColumnWidth / 2, rowHeight * 4 / 5, subTitlePaint);

            // The first four numbers are summed; the rest are drawn in the last column.
            int sum = 0;
            int i = 0;
            for (String number : result.numbers) {
                if (i <= 3) {
                    sum += Integer.parseInt(number);
                    Rect bounds = new Rect(0, 0, (int) numberColumnWidth / 4, (int) rowHeight);
                    canvas.drawText(number,
                            firstColumnWidth + secondColumnWidth + numberColumnWidth * i / 4 + numberColumnWidth / 4 / 2,
                            getTextBaseline(bounds, preNumberPaint),
                            preNumberPaint);
                } else {
                    Rect bounds = new Rect(0, 0, (int) lastColumnWidth / 4, (int) rowHeight);
                    // Each position past 3 is shifted by one whole last-column width, so position
                    // 4 is centered in the last column: at 1000 px, 222 + 650 + 0 + 64 = 936.
                    canvas.drawText(number,
                            firstColumnWidth + secondColumnWidth + numberColumnWidth + lastColumnWidth * (i - 4) + lastColumnWidth / 2,
                            getTextBaseline(bounds, backNumberPaint),
                            backNumberPaint);
                }
                i++;
            }
            Rect bounds = new Rect(0, 0, (int) secondColumnWidth / 4, (int) rowHeight);
            canvas.drawText(Integer.toString(sum), firstColumnWidth + secondColumnWidth / 2,
                    getTextBaseline(bounds, numberPaint), numberPaint);

        }
        Paint pLineHorizontal = new Paint();
        pLineHorizontal.setStrokeWidth(1);
        pLineHorizontal.setColor(getResources().getColor(R.color.split_line));

        Paint pLineHorizontalStrong = new Paint();
        pLineHorizontalStrong.setStrokeWidth(3);
        pLineHorizontalStrong.setColor(getResources().getColor(R.color.split_line));

        // Every fourth row gets a thicker bottom separator.
        if ((index - 3 - 1) % 4 == 0) {
            canvas.drawLine(0, rowHeight - 3, viewWidth, rowHeight - 3, pLineHorizontalStrong);
        } else {
            canvas.drawLine(0, rowHeight - 3, viewWidth, rowHeight - 3, pLineHorizontal);
        }

        // Seven iterations, but count 6 matches no branch, so six lines are drawn and the right
        // edge of the last column gets none.
        for (int count = 0; count < 5 + 2; count++) {
            if (count == 0) {
                canvas.drawLine(
                        firstColumnWidth,
                        0,
                        firstColumnWidth,
                        viewHeight,
                        pLineHorizontal);
            } else if (count == 1) {
                canvas.drawLine(
                        firstColumnWidth + secondColumnWidth,
                        0,
                        firstColumnWidth + secondColumnWidth,
                        viewHeight,
                        pLineHorizontalStrong);
            } else if (count < 5) {
                canvas.drawLine(
                        firstColumnWidth + secondColumnWidth + numberColumnWidth * (count + 1 - 2) / 4,
                        0,
                        firstColumnWidth + secondColumnWidth + numberColumnWidth * (count + 1 - 2) / 4,
                        viewHeight,
                        pLineHorizontal);
            } else if (count == 5) {
                canvas.drawLine(
                        firstColumnWidth + secondColumnWidth + numberColumnWidth,
                        0,
                        firstColumnWidth + secondColumnWidth + numberColumnWidth,
                        viewHeight,
                        pLineHorizontalStrong);
            }

        }
    }


    // Baseline that centers the text vertically inside the given bounds.
    private int getTextBaseline(Rect r, Paint p) {
        // Font-metrics top is negative and bottom positive relative to the baseline, so this
        // centers the glyph box: for bounds 0..100 with top -30 and bottom 8, (100 - 8 + 30) / 2 =
        // 61.
        int bottom, top;
        bottom = r.bottom;
        top = r.top;
        return (int) ((bottom + top - p.getFontMetrics().bottom - p.getFontMetrics().top) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes all widths on every size change; because rowHeight is the full height, each
        // view draws exactly one row.
        viewWidth = w;
        viewHeight = h;
        if (useAltLayout) {
            firstColumnWidth = viewWidth * ratioFirstAlt;
            secondColumnWidth = viewWidth * ratioSecondAlt;
            numberColumnWidth = viewWidth * ratioThirdAlt;
            lastColumnWidth = viewWidth * ratioFourthAlt;
            rowHeight = viewHeight;
        } else {
            firstColumnWidth = viewWidth * ratioFirst;
            secondColumnWidth = viewWidth * ratioSecond;
            numberColumnWidth = viewWidth * ratioThird;
            lastColumnWidth = viewWidth * ratioFirstDefault;
            rowHeight = viewHeight;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
