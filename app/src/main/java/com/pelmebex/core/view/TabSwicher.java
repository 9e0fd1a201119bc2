/*
 * Builds one equal-width TextView tab per title and keeps selectedIndex as the single highlighted
 * tab. Taps, page changes of a bound ViewPager and direct calls all restyle the tabs through
 * setSelectedTabIndex. Only a tap also moves the pager and tells the listener. setViewPager
 * rebuilds the tabs from the adapter's titles, replacing any titles set earlier.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.R;

/**
 * A row of tabs; the selected one is highlighted. A tap selects the tab and tells the
 * TabSwitchListener; setSelectedTabIndex only moves the highlight. With setViewPager the tabs
 * follow the pager's page titles and pages.
 */
public class TabSwicher extends LinearLayout {

    public interface TabSwitchListener {
        void onTabSelected(int index);
    }

    private TabSwitchListener tabSelectedListener;
    private ViewPager viewPager;
    /**
     * -1 means nothing has been chosen yet; setTitles then falls back to the first tab.
     */
    private int selectedIndex = -1;

    public TabSwicher(Context context) {
        this(context, null);
    }

    public TabSwicher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setTitles(String... titles) {
        // Rebuilds every tab and keeps the earlier selection clamped into range. With tab 4 chosen
        // and three new titles, tab 2 ends up selected. With no titles, index 0 is chosen with no
        // tab to mark.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedTabIndex(index);
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                    if (tabSelectedListener != null) {
                        tabSelectedListener.onTabSelected(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        int index = selectedIndex;
        selectedIndex = -1;
        setSelectedTabIndex(Math.max(0, Math.min(index, titles.length - 1)));
    }

    public void setSelectedTabIndex(int index) {
        // Restyles every child, so a repeated index is reapplied. An out-of-range index leaves no
        // tab highlighted.
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == index);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(getResources().getColor(
                        i == index ? R.color.views_tab_selected : R.color.views_tab_normal));
                ((TextView) child).getPaint().setFakeBoldText(i == index);
                // Changing the paint's fake-bold flag does not redraw the view by itself, so the
                // tab is invalidated.
                child.invalidate();
            }
        }
    }

    public void setTabSelectedListener(TabSwitchListener listener) {
        tabSelectedListener = listener;
    }

    /** Takes the tabs from the pager's page titles and keeps the highlight on the current page. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter yields no tabs, and a null page title shows as an empty tab.
        int count = adapter == null ? 0 : adapter.getCount();
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            titles[i] = title == null ? "" : title.toString();
        }
        setTitles(titles);
        // The highlight starts on the pager's current page; the listener below keeps it there as
        // pages change.
        setSelectedTabIndex(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedTabIndex(position);
            }
        });
    }
}
