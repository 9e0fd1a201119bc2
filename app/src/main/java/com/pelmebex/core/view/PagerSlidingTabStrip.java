/*
 * Shows one title tab per page of a ViewPager: tab text comes from setTabTitle or else from the
 * pager adapter's page titles, and the current tab is coloured and underlined. setViewPager
 * registers a page listener that records the position and scroll offset, forwards each event to
 * the optional delegate, and redraws. buildTabs runs after setTabTitle, setupTabStyle and
 * setViewPager, so these calls can come in any order. onDraw slides the underline between
 * neighbouring tabs from the stored position and offset.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs over a ViewPager: one title per page, the current one coloured and underlined; the line
 * follows the pager while it scrolls. A tap turns to that page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private String[] titles;
    private int currentPosition;
    private float currentOffset;
    private int tabPadding;
    private int indicatorHeight = 3;
    private int selectedTextColor = 0xFFE54B4B;
    private int unselectedTextColor = 0xFF707070;
    private int indicatorColor = 0xFFE54B4B;
    private int stripColor = 0;
    /**
     * Reused by onDraw for the underline; the colour is set again on each draw.
     */
    private final Paint paint = new Paint();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, so without this the underline would never be
        // painted.
        setWillNotDraw(false);
    }

    /** Titles to use instead of the pager's page titles. */
    public void setTabTitle(String[] titles) {
        this.titles = titles;
        buildTabs();
    }

    /** Padding in px, indicator height in dp, colours of the line, the selected and other titles, the strip. */
    public void setupTabStyle(int tabPadding, int indicatorHeight, int indicatorColor, int selectedTextColor,
            int unselectedTextColor, int stripColor) {
        this.tabPadding = tabPadding;
        this.indicatorHeight = indicatorHeight;
        this.indicatorColor = indicatorColor;
        this.selectedTextColor = selectedTextColor;
        this.unselectedTextColor = unselectedTextColor;
        this.stripColor = stripColor;
        // This is the only place the strip colour is applied; until setupTabStyle runs, no
        // background colour is set here.
        setBackgroundColor(stripColor);
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Taken now so the right tab is coloured before the first page event arrives.
        currentPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scrolling moves only the underline; the title colours change only when
                // onPageSelected fires.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (delegate != null) {
                    // The delegate is read at event time, so setOnPageChangeListener works both
                    // before and after setViewPager.
                    delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                updateTabColors();
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        buildTabs();
    }

    private void buildTabs() {
        // Clearing first keeps repeated rebuilds from stacking duplicate tabs.
        removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        // Titles take priority over the adapter; with neither titles nor a pager, no tabs are
        // built.
        int count = titles != null ? titles.length : adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = titles != null ? titles[i] : adapter.getPageTitle(i);
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null) {
                        pager.setCurrentItem(position);
                    }
                }
            });
            // Zero width with weight 1 gives each tab an equal share of the strip's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == currentPosition ? selectedTextColor : unselectedTextColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // The clamp keeps the underline on the last tab when the pager position is past the number
        // of tabs.
        View tab = getChildAt(Math.min(currentPosition, getChildCount() - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        // Offset is the fraction scrolled towards the next page: with tab 0 spanning 0..100, tab 1
        // spanning 100..200 and offset 0.25, the line runs from 25 to 125.
        if (currentOffset > 0 && currentPosition + 1 < getChildCount()) {
            View next = getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // indicatorHeight is in dp: 3 at density 2 gives a 6 px line along the bottom edge.
        float height = indicatorHeight * getResources().getDisplayMetrics().density;
        paint.setColor(indicatorColor);
        canvas.drawRect(left, getHeight() - height, right, getHeight(), paint);
    }
}
