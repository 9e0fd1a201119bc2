/*
 * Draws a row of equally wide play tabs with a sliding underline. A tap only reports the tab's
 * index to the OnTabItemChangeListener; the owner moves the underline through onPageScrolled and
 * sets the highlight with resetTabs and selectTab. The underline position is kept in the position
 * and offset fields and painted in onDraw.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Play tabs over the number-selection pages: a tap tells the OnTabItemChangeListener; the pager
 * moves the underline with onPageScrolled and the highlight with selectTab.
 */
public class PagerTabIndicator extends LinearLayout {

    public interface OnTabItemChangeListener {
        void onTabItemChanged(int position);
    }

    private OnTabItemChangeListener listener;
    private int position;
    private float offset;
    private final Paint paint = new Paint();

    public PagerTabIndicator(Context context) {
        this(context, null);
    }

    public PagerTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Needed so the LinearLayout runs onDraw and paints the underline.
        setWillNotDraw(false);
        paint.setColor(0xFFE54B4B);
    }

    public void setOnTabItemChangeListener(OnTabItemChangeListener listener) {
        this.listener = listener;
    }

    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabItemChanged(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        resetTabs();
        // The clamp keeps the previous position inside the new list; an empty list gives 0, and
        // selectTab's bounds check then skips the colouring.
        selectTab(Math.min(position, Math.max(0, titles.size() - 1)));
    }

    public void onPageScrolled(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    /** Puts every tab back to the unselected look. */
    public void resetTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(0xFF666666);
        }
    }

    /**
     * Only this tab is coloured, and earlier highlights stay; run resetTabs first to clear them.
     */
    public void selectTab(int position) {
        this.position = position;
        this.offset = 0;
        if (position >= 0 && position < getChildCount()) {
            ((TextView) getChildAt(position)).setTextColor(0xFFE54B4B);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // Every tab has weight 1, so equal slices match the real tab bounds: width 300 with 3 tabs
        // and position 1, offset 0.5 puts the line from 150 to 250.
        float tabWidth = getWidth() / (float) getChildCount();
        float left = tabWidth * (position + offset);
        float height = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, left + tabWidth, getHeight(), paint);
    }
}
