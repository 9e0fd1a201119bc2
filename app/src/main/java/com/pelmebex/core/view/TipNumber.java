package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A tab's badge: the count in a red circle when showCount is set, otherwise a red dot. tipStyle 0
 * fills the circle; any other style draws its outline.
 */
public class TipNumber extends AppCompatTextView {

    public boolean showCount = false;
    public int tipStyle = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TipNumber(Context context) {
        this(context, null);
    }

    public TipNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setColor(0xFFE54B4B);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        if (!showCount) {
            radius = Math.min(radius, 4 * getResources().getDisplayMetrics().density);
        }
        paint.setStyle(tipStyle == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        if (showCount) {
            super.onDraw(canvas);
        }
    }
}
