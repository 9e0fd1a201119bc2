/*
 * Describes a single cell of a trend chart, with its text, a state flag and a BallStyle, and
 * handles its measuring, painting and tapping. A parent calls measure or setSize to fix the cell's
 * size and setPosition to place it, then calls draw and onTouchEvent with that geometry. The flag
 * string drives both drawing and touch: "0" means off, any other non-empty value means on, and a
 * value other than "0" or "1" also adds a badge. Sizes, colors and toggles are read from the
 * shared TrendConfig singleton at each call, except the padding, which the constructor copies
 * once.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

public class TrendBlockCell {
    /**
     * The flag is "0" for off and "1" for on; any other non-empty value counts as on and is also
     * printed in the badge; a null or empty flag is neither on nor off.
     */
    private String text, flag;
    /**
     * Width and height are 0 until measure or setSize runs, so contains and isVisible treat an
     * unsized cell as a zero-sized box.
     */
    private float width = 0, height = 0, paddingX = 0, paddingY = 0;
    private float posX = 0, posY = 0;
    private BallStyle config;
    /**
     * The touch-down point, kept only when the press starts inside this cell; ACTION_UP compares
     * against it to reject drags.
     */
    float downX = 0, downY = 0;

    public TrendBlockCell() {
        // Padding is copied at construction, so later TrendConfig changes do not reach cells that
        // already exist.
        paddingX = TrendConfig.getInstance().getCellPadX();
        paddingY = TrendConfig.getInstance().getCellPadY();
    }

    private OnSelectListener listener;

    public void setFlag(String flag) {
        this.flag = flag;
    }

    private int type;
    private int index;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Sets a natural size from the style: ball and border cells take the scaled flag box, and text
     * cells take the flag height and a width fitted to the text; any other style leaves 0 by 0.
     * config, and text for text styles, must be set before this runs.
     */
    public void measure(Paint paint) {
        width = 0;
        height = 0;
        if (config.isBall() || config.isBorder()) {
            width = TrendConfig.getInstance().getFlagWidth();
            height = TrendConfig.getInstance().getFlagHeight();
        } else if (config.isText()) {
            height = TrendConfig.getInstance().getFlagHeight();
            if (!text.contains(",")) {
                width = (int) (paint.measureText(text) + TrendConfig.getInstance().getTextPaddingX() * 2);
            } else {
                // Comma-separated text is drawn as separate pieces, so each piece adds one
                // line-height of extra width. For example, at scale 1, measuring "1,2" as 30 px
                // gives (int)(30 + 20*2) = 70, plus 2*5 = 80.
                int lineCount = text.split(",").length;
                width = (int) ((int) (paint.measureText(text) + TrendConfig.getInstance().getTextPaddingX() * 2) + lineCount * TrendConfig.getInstance().getLineHeight());
            }
        }
    }

    private boolean forceDraw;

    private void setForceDraw(boolean isForceDraw) {
        this.forceDraw = isForceDraw;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return config.styleName;
    }

    public BallStyle getConfig() {
        return config;
    }

    public void setConfig(BallStyle config) {
        this.config = config;
    }

    /**
     * The factories set fields directly rather than through setters; config must be non-null
     * because measure, draw and getName dereference it.
     */
    public static TrendBlockCell create(String text, String flag, BallStyle cfg) {
        TrendBlockCell cell = new TrendBlockCell();
        cell.config = cfg;
        cell.text = text;
        cell.flag = flag;
        return cell;
    }

    /**
     * Only this overload stores an OnSelectListener, so cells built by the others toggle their
     * flag on tap but notify nobody.
     */
    public static TrendBlockCell create(String text, String flag, BallStyle cfg, OnSelectListener listener, int postion) {
        TrendBlockCell cell = new TrendBlockCell();
        cell.config = cfg;
        cell.text = text;
        cell.flag = flag;
        cell.listener = listener;
        cell.setIndex(postion);
        return cell;
    }

    public static TrendBlockCell create(String text, String flag, BallStyle cfg, boolean forceDraw) {
        TrendBlockCell cell = create(text, flag, cfg);
        cell.setForceDraw(forceDraw);
        return cell;
    }

    public static TrendBlockCell create(String text, String flag, BallStyle cfg, int index) {
        TrendBlockCell cell = create(text, flag, cfg);
        cell.setIndex(index);
        return cell;
    }

    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * 整体布局确定格子的尺寸
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Handles only ACTION_DOWN and ACTION_UP and returns true only for a tap that ends inside the
     * cell; ACTION_DOWN itself always returns false, so the press is not claimed at that point.
     */
    public boolean onTouchEvent(MotionEvent event, TrendView.OnSaveListener saveListener) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (contains(event.getX(), event.getY())) {
                    downX = event.getX();
                    downY = event.getY();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float x = event.getX();
                float y = event.getY();
                // A tap counts only if the finger lifts inside the cell and moved less than one
                // cell width and height since the press; otherwise the stored down point is reset.
                if (!contains(x, y) || Math.abs(x - downX) >= width || Math.abs(y - downY) >= height) {
                    downX = 0;
                    downY = 0;
                    return false;
                }
                // A cell with this fixed label text hands its index to the save listener instead
                // of toggling its flag.
                if (text.equals("我要选号")) {
                    if (saveListener != null)
                        saveListener.onSave(index);
                    return true;
                }
                // Toggles the flag: "0" becomes "1", and anything else, including a badge value
                // such as "3", becomes "0". The listener then receives the index so the owner can
                // react and redraw.
                flag = isFlagZero()? flag = "1":"0";
                if (listener != null) {

                    listener.onSelect(index);
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Uses strict bounds, so a touch exactly on an edge belongs to neither of the neighbouring
     * cells.
     */
    private boolean contains(float x, float y) {
        return x > posX && x < posX + width && y > posY && y < posY + height;
    }

    /**
     * Layers are painted in order: optional background, then the dimmed miss text when the flag is
     * "0", then the ball, border, background, text and badge when the flag is on, and the outline
     * last so it stays on top.
     */
    public void draw(Canvas canvas, int viewWidth, int viewHeight, Paint paint) {
        if (!isVisible(viewWidth, viewHeight)) return;
        // Ball cells with this particular background color string get their background painted
        // whatever their flag is.
        if(config.styleName.equals("ball") && "#a0a0a0".equals(config.backgroundColor)){
            drawBackground(canvas, posX, posY, paint);
        }

        // By operator precedence this reads (miss and showMiss) or forceDraw, so forceDraw paints
        // the text even when the flag is null or empty.
        if (isFlagZero() && TrendConfig.getInstance().isShowMiss()||forceDraw) {
            drawText(canvas, text, posX, posY, paint);
        }
        if (isFlagOn()) {
            if (config.isBall()) {
                drawBall(canvas, posX, posY, paint);
            }
            if (config.isBorder()) {
                drawRoundBorder(canvas, posX, posY, paint);
            }
            if (config.isText() && !TextUtils.isEmpty(config.backgroundColor)) {
                drawBackground(canvas, posX, posY, paint);
            }

            drawText(canvas, text, posX, posY, paint);

            if (isSpecialFlag() && TrendConfig.getInstance().isShowChonghao()) {
                drawBadge(canvas, posX, posY, paint);
            }
        }

        drawOutline(canvas, posX, posY, paint);
    }

    /**
     * Skips cells whose box lies entirely outside the 0..viewWidth by 0..viewHeight area; a box
     * that only touches an edge is still drawn.
     */
    private boolean isVisible(int viewWidth, int viewHeight) {
        if (posX > viewWidth) return false;
        if (posX + width < 0) return false;
        if (posY > viewHeight) return false;
        if (posY + height < 0) return false;
        return true;
    }

    /**
     * Sets the paint's size, fill style and center alignment each time, because the shared Paint
     * was left in another state by earlier layers.
     */
    private void drawText(Canvas canvas, String text, float posX, float posY, Paint paint) {
        paint.setTextSize(TrendConfig.getInstance().getTextSize());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Approximate vertical centering of the baseline: for height 65 and text size 32 it is
        // 32.5 + 12.8 = 45.3 below the cell top.
        float textY = height * 0.5f + TrendConfig.getInstance().getTextSize() * 0.4f;// baseline
        if (this.text.contains(",")) {
            String[] charArray = this.text.split(",");
            // Pieces and colors are paired by index, and from the last color index onward every
            // piece uses the last color. So "1,2,3" with colors "#f00,#0f0" draws piece 1 in red
            // and pieces 2 and 3 in green.
            String[] colorStrArray = config.textColor.split(",");
            int textLength = charArray.length;
            int colorStrLength = colorStrArray.length;
            float x = posX + TrendConfig.getInstance().getTextPaddingX();
            // Splits the width inside the text padding evenly, and each piece is centered in its
            // own slot.
            float avgWidth = (this.width - TrendConfig.getInstance().getTextPaddingX() * 2) / textLength;
            for (int i = 0; i < textLength; i++) {
                if (i >= colorStrLength - 1)
                    paint.setColor(Color.parseColor(colorStrArray[colorStrLength - 1]));
                else
                    paint.setColor(Color.parseColor(colorStrArray[i]));

                canvas.drawText(charArray[i], x + avgWidth * (i + 0.5f), textY + posY, paint);// baseline
            }
        } else {
            // Off cells use the style's text color only when the style is highlighted and fall
            // back to the dim gray otherwise; on cells use the style color or the default black
            // when none is given.
            if (isFlagZero()) {
                if (config.highlighted) {
                    paint.setColor(Color.parseColor(config.textColor));
                } else {
                    paint.setColor(TrendConfig.getInstance().getDimTextColor());
                }
            } else {
                if (TextUtils.isEmpty(config.textColor)) {
                    paint.setColor(TrendConfig.getInstance().getDefaultTextColor());
                } else {
                    paint.setColor(Color.parseColor(config.textColor));
                }
            }

            canvas.drawText(text, width / 2 + posX, textY + posY, paint);// baseline
        }
    }


    /**
     * The circle is centered in the cell, and its radius is half the width less the horizontal
     * padding: a 65 px cell with padding 2 gives 30.5.
     */
    private void drawBall(Canvas canvas, float posX, float posY, Paint paint) {
        paint.setColor(Color.parseColor(config.fillColor));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width * 0.5f + posX, height * 0.5f + posY, width * 0.5f - paddingX, paint);
    }

    private void drawBackground(Canvas canvas, float posX, float posY, Paint paint) {
        paint.setColor(Color.parseColor(config.backgroundColor));// 背景色
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(posX, posY, posX + width, posY + height, paint);
    }

    /**
     * The badge circle sits at the top-right corner, inset by the padding, and the flag string is
     * drawn centered inside it.
     */
    private void drawBadge(Canvas canvas, float posX, float posY, Paint paint) {
        paint.setColor(TrendConfig.getInstance().getBadgeColor());// 数字徽标
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(posX + width - TrendConfig.getInstance().getBadgeSize() / 2 - paddingX, posY + TrendConfig.getInstance().getBadgeOffsetY() / 2 + paddingY, TrendConfig.getInstance().getBadgeSize() / 2, paint);// 数字徽标

        paint.setTextSize(TrendConfig.getInstance().getBadgeTextSize());// 数字徽标
        paint.setColor(TrendConfig.getInstance().getBadgeTextColor());// 数字徽标
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Because fontMetrics.top is negative, this centers the text between 0 and badgeOffsetY:
        // subtracting bottom and top and halving puts the glyphs' middle at offset/2.
        float textY = (float) ((TrendConfig.getInstance().getBadgeOffsetY() - fontMetrics.bottom - fontMetrics.top) / 2.0);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(flag, posX + width - TrendConfig.getInstance().getBadgeSize() / 2 - paddingX, posY + textY + paddingY, paint);
    }


    /**
     * The rectangle is inset first by the stroke width, so the stroke stays inside the cell, then
     * by the padding. For a 65 px cell with stroke 3 and padding 2 the box is 55 px high and the
     * corner radius 13.75.
     */
    private void drawRoundBorder(Canvas canvas, float posX, float posY, Paint paint) {
        paint.setColor(Color.parseColor(config.fillColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TrendConfig.getInstance().getStrokeWidth());
        RectF rect = new RectF(posX, posY, posX + width, posY + height);
        rect.inset(TrendConfig.getInstance().getStrokeWidth(), TrendConfig.getInstance().getStrokeWidth());
        rect.inset(paddingX, paddingY);
        float radius = rect.height() / 4;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    private void drawOutline(Canvas canvas, float posX, float posY, Paint paint) {
        paint.setColor(TrendConfig.getInstance().getOutlineColor());// 外框
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawRect(posX, posY, posX + width, posY + height, paint);
    }


    /**
     * True for any flag other than null, empty, "0" or "1"; such a flag is the text painted in the
     * badge.
     */
    private boolean isSpecialFlag() {
        return !TextUtils.isEmpty(flag) && !flag.equals("0") && !flag.equals("1");
    }

    public boolean isFlagZero() {  // miss
        return !TextUtils.isEmpty(flag) && (flag.equals("0") );
    }

    /**
     * Note that isFlagOn is not the complement of isFlagZero: a null or empty flag makes both
     * false.
     */
    public boolean isFlagOn() {
        return !TextUtils.isEmpty(flag) && (!flag.equals("0"));
    }


    @Override
    public String toString() {
        return "TrendBlockCell{" +
                "mCellText='" + text + '\'' +
                ", mCellFlag='" + flag + '\'' +
                ", mCellWidth=" + width +
                ", mCellHeight=" + height +
                ", mPosY=" + posY +
                ", mPosX=" + posX +
                ", mCellConfig=" + config +
                '}';
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }
}
