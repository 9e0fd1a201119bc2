/*
 * Draws one table row straight onto the canvas in three columns: issue with date and weekday,
 * drawn numbers, and one or two dream texts. onSizeChanged works out the column widths and row
 * height, and onDraw scales every text size and position from them, so drawing depends on a prior
 * size change. The adapter sets data, position and highlighted before each draw; a highlighted row
 * drops the date line and draws its numbers string in a single size.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelmebex.core.util.TimeUtil;

public class JiemengTableItemView extends View{

    private float width;
    private float height;

    private float column1Width;
    private float column2Width;
    private float column3Width;
    private float baseY;
    /**
     * The three ratios add up to 1.0; a 1000 px wide row gives columns of 225, 286 and 489 px.
     */
    private final float column1Ratio = 0.225f;
    private final float column2Ratio = 0.286f;
    private final float column3Ratio = 0.489f;

    /**
     * Must be set before onDraw runs, since every branch reads it.
     */
    public JiemengTableRow data;

    public boolean highlighted;
    public int position = 0;

    public JiemengTableItemView(Context context) {
        super(context);
    }

    public JiemengTableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JiemengTableItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(JiemengTableRow data) {
        this.data = data;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text sizes follow the column widths; for a 1000 px row they are 37.5 (date), 45 (issue),
        // about 47.7 (first four digits), about 40.9 (remaining digits) and 40.75 (dream texts).
        Paint issueColumnBgPaint = new Paint();
        issueColumnBgPaint.setColor(getResources().getColor(R.color.jiemeng_table_bg));
        canvas.drawRect(0,0,column1Width, height, issueColumnBgPaint);

        Paint issueTextPaint1 = new Paint();
        issueTextPaint1.setTextSize((float) (column1Width / 6.0));
        issueTextPaint1.setColor(getResources().getColor(R.color.color_888888));
        issueTextPaint1.setTextAlign(Paint.Align.CENTER);
        issueTextPaint1.setFakeBoldText(false);

        Paint issueTextPaint2 = new Paint();
        issueTextPaint2.setTextSize((float) (column1Width / 5.0));
        issueTextPaint2.setColor(getResources().getColor(R.color.color_333333));
        issueTextPaint2.setTextAlign(Paint.Align.CENTER);
        issueTextPaint2.setFakeBoldText(false);

        Paint resultsTextPaint = new Paint();
        resultsTextPaint.setTextSize((float) (column2Width / 6.0));
        resultsTextPaint.setColor(getResources().getColor(R.color.color_333333));
        resultsTextPaint.setTextAlign(Paint.Align.CENTER);
        resultsTextPaint.setFakeBoldText(false);

        Paint resultsTextPaint2 = new Paint();
        resultsTextPaint2.setTextSize((float) (column2Width / 7.0));
        resultsTextPaint2.setColor(getResources().getColor(R.color.color_333333));
        resultsTextPaint2.setTextAlign(Paint.Align.CENTER);
        resultsTextPaint2.setFakeBoldText(false);

        Paint dreamTextPaint = new Paint();
        dreamTextPaint.setTextSize((float) ((column3Width / 4.0 * 2) / 6.0));
        dreamTextPaint.setColor(getResources().getColor(R.color.color_333333));
        dreamTextPaint.setTextAlign(Paint.Align.CENTER);
        dreamTextPaint.setFakeBoldText(false);

        // Highlighted rows put the issue at 3/5 of the row height with no date line, and draw the
        // numbers string whole, so it can be of any length.
        if (highlighted) {
            canvas.drawText(data.getIssue(), column1Width / 2, 3 * baseY / 5, issueTextPaint2);
            canvas.drawText(data.getNumbers(), column1Width + (column2Width / 2), baseY - (baseY / 2) + (column2Width / 6) / 3, resultsTextPaint);
        } else {
            // Ordinary rows put the date and weekday at 2/5 of the row height and the issue at
            // 4/5.
            canvas.drawText(TimeUtil.formatDate(data.getOpenTime(), "") + " " + TimeUtil.getWeekday(data.getOpenTime()), column1Width / 2, 2 * baseY / 5, issueTextPaint1);
            canvas.drawText(data.getIssue(), column1Width / 2, 4 * baseY / 5, issueTextPaint2);
            // The numbers string needs at least four characters here, because substring(0, 4)
            // throws on a shorter one; a and b are the pixel widths of the two parts, each in its
            // own size.
            int a = measureText(resultsTextPaint, data.getNumbers().substring(0, 4));
            int b = measureText(resultsTextPaint2, data.getNumbers().substring(4, data.getNumbers().length()));
            // The first four digits and the rest use different text sizes, so both parts are centred together
            canvas.drawText(data.getNumbers().substring(0, 4), column1Width + ((column2Width - (a + b)) / 2) + (a + b) / 3 - 3, baseY - (baseY / 2) + (column2Width / 6) / 3, resultsTextPaint);
            canvas.drawText(data.getNumbers().substring(4, data.getNumbers().length()), column1Width + ((column2Width - (a + b)) / 2) + a + b / 2, baseY - (baseY / 2) + (column2Width / 6) / 3, resultsTextPaint2);
        }
        // A null second text is centred in the third column on its own; otherwise the two texts
        // sit at its quarter and three-quarter points.
        if (data.getSecondText() == null) {
            canvas.drawText(data.getFirstText(), column1Width + column2Width + (column3Width / 2), baseY - (baseY / 2) + (column3Width / 4 * 2 / 5) / 3, dreamTextPaint);
        } else {
            canvas.drawText(data.getFirstText(), column1Width + column2Width + (column3Width) / 4, baseY - (baseY / 2) + (column3Width / 4 * 2 / 5) / 3, dreamTextPaint);
            canvas.drawText(data.getSecondText(), column1Width + column2Width + (column3Width) * 3 / 4, baseY - (baseY / 2) + (column3Width / 4 * 2 / 5) / 3, dreamTextPaint);
        }

        Paint borderPaint = new Paint();
        borderPaint.setStrokeWidth(1);
        borderPaint.setColor(getResources().getColor(R.color.split_line));

        Paint borderPaintSplit = new Paint();
        borderPaintSplit.setStrokeWidth(3);
        borderPaintSplit.setColor(getResources().getColor(R.color.split_line));

        canvas.drawLine(0, baseY - 3, width, baseY - 3, borderPaint);
        for (int i = 0; i < 3; i++) {
            if (i == 0)
                canvas.drawLine(column1Width, 0, column1Width, height, borderPaintSplit);
            else if (i == 1)
                canvas.drawLine(column2Width + column1Width, 0, column2Width + column1Width, height, borderPaintSplit);
        }
    }

    /**
     * Adds each glyph's width rounded up, then truncates to int; glyph widths 10.2 and 9.5 give 11
     * + 10 = 21, and null or empty text gives 0.
     */
    public static int measureText(Paint p, String text){
        float strWidth = 0;
        if (text != null && !text.equals("")){
            int len = text.length();
            float[] widths =  new float[len];
            p.getTextWidths(text, widths);
            for (int j = 0; j < len; j++){
                strWidth += (float) Math.ceil(widths[j]);
            }
        }
        return (int) strWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        column1Width = width * column1Ratio;
        column2Width = width * column2Ratio;
        column3Width = width * column3Ratio;
        // baseY is the full row height, the reference for every vertical position in onDraw.
        baseY = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
