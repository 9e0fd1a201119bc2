/*
 * Draws a circle behind its TextView text in onDraw, then lets the superclass draw the text over
 * it. The factories fix the ball's colour and initial selected state. Drawing then picks the fill,
 * ring and text colour from the enabled and selected states, or from the customColors fields,
 * which override every state. Text items made by createText skip the circle and draw only text.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * 数字球: a number drawn on a round ball, filled when selected and ringed when not. A text item
 * (createText) draws no ball.
 */
public class NumberView extends AppCompatTextView {

    private static final int RED = 0xFFD81E36;
    private static final int BLUE = 0xFF1E7FD9;

    // 未选中: 球的填充色和外圈色 (0 = 不画)
    public int normalFillColor = Color.WHITE;
    public int normalBorderColor = RED;
    // 选中: 球的填充色、外圈色和球后的底色 (0 = 不画)
    public int checkedFillColor = RED;
    public int checkedBorderColor = RED;
    public int checkedBackgroundColor = 0;
    // 球的直径占视图短边的比例
    public float textScale = 1.0f;
    // 选中时用白字
    public boolean whiteTextWhenChecked = true;
    // 在所属 NumsView 中的位置
    public int index = 0;

    /** When true the ball is drawn with the fields below in every state (the prediction info header). */
    public boolean customColors = false;
    public float scale = 1.0f;
    public int backgroundColor = Color.WHITE;
    public int textColor = RED;
    public int borderColor = RED;

    /**
     * Text colour whenever the text is not forced white; grey for text items.
     */
    private int primaryColor = RED;
    /**
     * False only for text items, which then get no circle and no white text when selected.
     */
    private boolean drawBall = true;
    /**
     * One paint serves the fills and the rings; its stroke width is 1 dp, and each radius is
     * reduced by it so the ring stays inside the view.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /** 红球; checked is the initial selected state. */
    public static NumberView createRed(Context context, String text, boolean checked) {
        return create(context, text, RED, checked);
    }

    /** 蓝球; checked is the initial selected state. */
    public static NumberView createBlue(Context context, String text, boolean checked) {
        return create(context, text, BLUE, checked);
    }

    /** 红球 at scale of the view, with the text size in sp (0 or less keeps the default). */
    public static NumberView createRedBall(Context context, String text, float scale, boolean checked, int textSize) {
        NumberView view = createRed(context, text, checked);
        view.applySize(scale, textSize);
        return view;
    }

    public static NumberView createBlueBall(Context context, String text, float scale, boolean checked, int textSize) {
        NumberView view = createBlue(context, text, checked);
        view.applySize(scale, textSize);
        return view;
    }

    /** A plain text item between balls, such as "+". */
    public static NumberView createText(Context context, String text) {
        NumberView view = new NumberView(context);
        view.setText(text);
        view.drawBall = false;
        view.primaryColor = 0xFF444444;
        view.setClickable(false);
        return view;
    }

    private static NumberView create(Context context, String text, int color, boolean checked) {
        NumberView view = new NumberView(context);
        view.setText(text);
        view.primaryColor = color;
        view.normalBorderColor = color;
        view.checkedFillColor = color;
        view.checkedBorderColor = color;
        // Selected, not checked, is the state onDraw reads to choose between the checked and
        // normal colours.
        view.setSelected(checked);
        return view;
    }

    private void applySize(float scale, int textSize) {
        textScale = scale;
        // A size of zero or less keeps the TextView's current text size, while the scale is
        // applied as given.
        if (textSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (customColors) {
            // Same radius rule as the normal path, but with scale instead of textScale; the fill
            // is drawn before the ring so the ring sits on top.
            float radius = Math.min(getWidth(), getHeight()) / 2f * scale - paint.getStrokeWidth();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            setTextColor(textColor);
            super.onDraw(canvas);
            return;
        }
        int fill = 0;
        if (drawBall) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float full = Math.min(getWidth(), getHeight()) / 2f;
            // Example: a 60 by 60 view at density 2 with textScale 1 gives 30 - 2 = 28, and the
            // 2-pixel ring then reaches 29, inside the 30-pixel half-size.
            float radius = full * textScale - paint.getStrokeWidth();
            int border;
            // Disabled wins over selected: a disabled ball is pale grey whatever its state.
            if (!isEnabled()) {
                fill = 0xFFF6F6F6;
                border = 0xFFF0F0F0;
            } else if (isSelected()) {
                // This backdrop uses the full half-size, not the scaled radius, so it shows as a
                // halo when textScale is below 1.
                if (checkedBackgroundColor != 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(checkedBackgroundColor);
                    canvas.drawCircle(cx, cy, full, paint);
                }
                fill = checkedFillColor;
                border = checkedBorderColor;
            } else {
                fill = normalFillColor;
                border = normalBorderColor;
            }
            // A colour of 0 means that layer is skipped, so a ball can be ring-only or fill-only.
            if (fill != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill);
                canvas.drawCircle(cx, cy, radius, paint);
            }
            if (border != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(border);
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
        // The text colour is chosen from the fill actually drawn; with no ball, fill stays 0.
        setTextColor(textColorFor(fill));
        super.onDraw(canvas);
    }

    /** White text on a selected ball (when whiteTextWhenChecked) or on a dark fill, else the ball's colour. */
    private int textColorFor(int fill) {
        if (!isEnabled()) {
            return 0xFFBBBBBB;
        }
        if (isSelected() && whiteTextWhenChecked && drawBall) {
            return Color.WHITE;
        }
        if (fill != 0) {
            // Perceived brightness of the fill, from 0 to 1. Example: the default red 0xFFD81E36
            // gives (0.299*216 + 0.587*30 + 0.114*54) / 255 ≈ 0.35, which is below 0.6, so its
            // text is white; a white fill gives 1.0 and falls through to primaryColor.
            double luminance = (0.299 * Color.red(fill) + 0.587 * Color.green(fill) + 0.114 * Color.blue(fill)) / 255;
            if (luminance < 0.6) {
                return Color.WHITE;
            }
        }
        return primaryColor;
    }
}
