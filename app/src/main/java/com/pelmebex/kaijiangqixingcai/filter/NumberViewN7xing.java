/*
 * Draws one lottery number ball: a text view that paints a filled circle, and optionally a wider
 * ring, behind its centered bold text. The fill, ring and text colors depend on two states,
 * enabled and selected. These colors are read again on every draw, so changing a public color
 * field or a state only needs a redraw. The createRed and createBlue factories build balls with
 * preset palettes. setNeedCircle switches measuring to a fixed square around the circle.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

import com.pelmebex.common.util.LotteryUtil;

/**
 * 数字球,绘制圆形背景和外圈.
 */
public class NumberViewN7xing extends AppCompatTextView {

    private Paint paint = null;
    // 选中时的圆圈颜色
    public int checkedFillColor = 0xFFD91D36;
    // 背景
    public int normalFillColor = 0xFFf6f6f6;
    // 字选中
    public int textColorSelected = 0xFFffffff;
    // 字正常
    public int textColorNormal = 0xFF333333;
    // 失效-内圆
    public int disabledFillColor = 0xFFF6F6F6;
    // 失效-字
    public int textColorDisabled = 0xFFBBBBBB;
    // 失效-外圈
    public int ringColorDisabled = 0xFFF0F0F0;
    // 未选中时的外圈颜色
    public int outRingColor = 0xFFCCCCCC;
    public float circleScale = 0.85f;
    // 外圈宽度
    public float ringStrokeWidth = 2.25f;
    // 是否画外圈
    public boolean showOutRing = true;
    // 圆的直径
    public int circleSize = LotteryUtil.dpToPxInt(getContext(), 28f);
    // 索引号(从0开始)
    public int index = 0;
    // 是否按圆的大小测量
    private boolean needCircle = false;
    
    public NumberViewN7xing(Context context) {
        super(context);
        // The paint must exist before the first onDraw, which uses it without a null check.
        initPaint();
    }
    
    /**
     * Shortcut with circleScale before checked, the reverse order of the full overload. The text
     * size is in sp.
     */
    public static NumberViewN7xing createRed(Context context,
            String text, float circleScale, boolean checked, int textSize) {
        return createRed(context, text, checked, circleScale, TypedValue.COMPLEX_UNIT_SP, textSize);
    }
    
    /**
     * 红色样式的数字球
     */
    public static NumberViewN7xing createRed(Context context,
            String text, boolean checked, float circleScale, int textSizeUnit, int textSize) {
        // A textSize of 0 or less keeps the default size. checked becomes the initial selected
        // state. Color.parseColor gives fully opaque values when no alpha is written.
        NumberViewN7xing dv = new NumberViewN7xing(context);
        dv.setText(text);
        dv.circleScale = circleScale;
        if (textSize > 0) {
            dv.setTextSize(textSizeUnit, textSize);
        }
        dv.checkedFillColor = Color.parseColor("#d91d36");
        dv.normalFillColor = Color.parseColor("#f6f6f6");
        dv.textColorSelected = Color.parseColor("#ffffff");
        dv.textColorNormal = Color.parseColor("#333333");
        dv.setNeedShowOutRingColor(Color.parseColor("#cccccc"));
        dv.setGravity(Gravity.CENTER);
        dv.setSelected(checked);
        return dv;
    }
    
    /**
     * Same argument order as the short red factory: circleScale comes before checked, and the text
     * size is in sp.
     */
    public static NumberViewN7xing createBlue(Context context,
            String text, float circleScale, boolean checked, int textSize) {
        return createBlue(context, text, checked, circleScale, TypedValue.COMPLEX_UNIT_SP, textSize);
    }
    
    public static NumberViewN7xing createBlue(Context context,
            String text, boolean checked, float circleScale, int textSizeUnit, int textSize) {
        // Builds the ball like the red factory, but with a blue palette. The selected text color
        // equals the unselected fill color, so selected text reads light on the blue fill.
        NumberViewN7xing dv = new NumberViewN7xing(context);
        dv.setText(text);
        dv.circleScale = circleScale;
        if (textSize > 0) {
            dv.setTextSize(textSizeUnit, textSize);
        }
        dv.checkedFillColor =  Color.parseColor("#FF0080e0");
        dv.normalFillColor = Color.parseColor("#FFeef9fe");
        dv.textColorSelected = Color.parseColor("#FFeef9fe");
        dv.textColorNormal = Color.parseColor("#FF0080e0");
        dv.setNeedShowOutRingColor(Color.parseColor("#d6f2fe"));
        dv.setGravity(Gravity.CENTER);
        dv.setSelected(checked);
        return dv;
    }
    
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        setGravity(Gravity.CENTER);
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // The ring width is a pixel value, not dp. At high density or lower it shrinks from 2.25
        // to 1 pixel.
        if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            ringStrokeWidth = 1;
        }
    }
    
    /**
     * Disabled wins over selected: a disabled ball always gets textColorDisabled, whatever the
     * argument is. The starting value is always overwritten.
     */
    public void updateTextColor(boolean selected) {
        int colorInt = 0xCCF3F7F8;
        if (isEnabled()) {
            if (true == selected) {
                colorInt = textColorSelected;
            } else {
                colorInt = textColorNormal;
            }
        } else {
            colorInt = textColorDisabled;
        }
        setTextColor(colorInt);
    }
    
    /**
     * 设置显示的外框颜色
     */
    public void setNeedShowOutRingColor(int outRingColor) {
        this.outRingColor = outRingColor;
        // invalidate redraws the ring with the new color. The size is unchanged, so no layout pass
        // is needed.
        invalidate();
    }
    
    /**
     * 设置是否需要画圆
     */
    public void setNeedCircle(boolean needCircle) {
        this.needCircle = needCircle;
        // requestLayout is needed because needCircle changes what onMeasure reports.
        this.requestLayout();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With needCircle the view is a square of circleSize plus the outer ring on each side,
        // whatever the parent asks for.
        if (!needCircle) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The ring adds its width, rounded up, on each side. Example: circleSize 84 px with
            // ringStrokeWidth 2.25 gives 84 + 2 × 3 = 90 px.
            int size = showOutRing ? circleSize + 2 * (int) Math.ceil(ringStrokeWidth) : circleSize;
            setMeasuredDimension(size, size);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half of circleSize, truncated; 84 px gives 42. The center comes from the
        // current width and height, so the circle stays centered at any measured size.
        int radis = (int) (circleSize * 0.5f);
        
        // 外层圈
        if (showOutRing) {
            int ringColorInt = 0;
            if (isEnabled()) {
                if (isSelected()) {
                    ringColorInt = checkedFillColor;
                } else {
                    ringColorInt = outRingColor;
                }
            } else {
                ringColorInt = ringColorDisabled;
            }
            paint.setColor(ringColorInt);
            canvas.drawCircle(
                    getWidth() / 2, getHeight() / 2, radis + ringStrokeWidth, paint);
        }
        int colorInt = 0xCCF3F7F8;
        if (isEnabled()) {
            if (isSelected()) {
                colorInt = checkedFillColor;
            } else {
                colorInt = normalFillColor;
            }
        } else {
            colorInt = disabledFillColor;
        }
        paint.setColor(colorInt);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radis, paint);
        
        // The text color is set just before the text is drawn, so it follows the same state used
        // for the circles in this draw.
        updateTextColor(isSelected());
        this.getPaint().setFakeBoldText(true); // 字体加粗
        // super.onDraw paints the text last, on top of both circles.
        super.onDraw(canvas);
    }
    
}
