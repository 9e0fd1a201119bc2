/*
 * Stacks three children vertically: the tab strip at a fixed height, a one-pixel divider that
 * starts hidden, and the ViewPager taking the rest. setPagerAdapter fills the pager and binds the
 * strip to it. The other methods pass styling and page listeners to the strip or toggle the parts'
 * visibility.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A PagerSlidingTabStrip above a ViewPager, with an optional line under the strip.
 */
public class TabedViewPager extends LinearLayout {

    private final PagerSlidingTabStrip tabStrip;
    private final View bottomLine;
    private final ViewPager viewPager;

    public TabedViewPager(Context context) {
        this(context, null);
    }

    public TabedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabStrip = new PagerSlidingTabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, dp(45)));
        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xFFE7E7E7);
        bottomLine.setVisibility(GONE);
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        viewPager = new ViewPager(context);
        // ViewPager's fragment adapters use the pager's id in the tags of the pages they add, so
        // the pager needs a unique id.
        viewPager.setId(generateViewId());
        // Height 0 with weight 1 lets the pager fill whatever the strip and the line leave.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 45dp at density 1.5 is 67.5,
        // which gives 68.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        // The adapter goes in first, so the strip is bound to a pager that already has its pages.
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The listener is handed to the strip, not to the pager.
        tabStrip.setOnPageChangeListener(listener);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void setupTabStyle(int tabPadding, int indicatorHeight, int indicatorColor, int selectedTextColor,
            int unselectedTextColor, int stripColor) {
        tabStrip.setupTabStyle(tabPadding, indicatorHeight, indicatorColor, selectedTextColor, unselectedTextColor,
                stripColor);
    }

    /** Height in dp. */
    public void setTabStripHeight(int height) {
        LayoutParams lp = (LayoutParams) tabStrip.getLayoutParams();
        lp.height = dp(height);
        tabStrip.setLayoutParams(lp);
    }

    public void setShowBottomLine(boolean show) {
        bottomLine.setVisibility(show ? VISIBLE : GONE);
    }

    public void hideTabStrip() {
        // The line is hidden as well, so the pager takes the whole height.
        tabStrip.setVisibility(GONE);
        bottomLine.setVisibility(GONE);
    }
}
