/*
 * A horizontally scrolling row of tabs built from a list of titles, with one tab selected at a
 * time. populateTabs inflates one item per title into an inner LinearLayout and tags it with its
 * index, and onClick selects a tab by that tag. selectTab moves the selected state from the old
 * child to the new one, tells the listener both indexes and scrolls the strip to bring the tab
 * into view. A repopulate keeps the selection when it is still in range and otherwise selects the
 * first tab.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;

public class TabStrip extends HorizontalScrollView implements View.OnClickListener {

    public interface OnTabSelectedListener {
        public void onTabSelected(int newIndex, int oldIndex);
    }

    private LinearLayout tabContainer;
    private OnTabSelectedListener listener;

    /**
     * -1 means nothing is selected yet; the first populateTabs turns it into 0.
     */
    private int selectedIndex = -1;

    /**
     * Kept in step with tabContainer's children, entry i being tab i.
     */
    public ArrayList<View> tabViews = new ArrayList<View>();

    public TabStrip(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Makes tabContainer at least as wide as the strip, so its centre gravity centres tabs
        // that are narrower than the strip.
        setFillViewport(true);
        this.setSmoothScrollingEnabled(true);
        setScrollbarFadingEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setBackgroundResource(R.drawable.tab_1_d);
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER);
        addView(tabContainer);
    }

    public void setTabTitles(ArrayList<String> titles) {
        setTabs(titles, null);
    }

    public void setTabs(ArrayList<String> titles, ArrayList<Integer> iconResIds) {
        populateTabs(titles, null, false);
    }

    /**
     * isSix switches to the alternate backgrounds, and together with a non-empty icon list it
     * selects the smaller text sizes.
     */
    public void populateTabs(ArrayList<String> titles, ArrayList<Integer> iconResIds, boolean isSix) {
        tabContainer.removeAllViews();
        tabViews.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int len = titles.size();
        for (int i = 0; i < len; i++) {
            String title = titles.get(i);
            // Inflating with a root appends the item to tabContainer and returns the container, so
            // the new item is read back as child i. This only lines up because the container was
            // emptied first.
            inflater.inflate(R.layout.pager_tab_item_ex, tabContainer);
            LinearLayout tabItem = (LinearLayout) tabContainer.getChildAt(i);
            tabItem.setTag(i);

            ImageView imageView = (ImageView) tabItem.findViewById(R.id.icon);
            TextView textView = (TextView) tabItem.findViewById(R.id.title);
            textView.setText(title);

            // A null icon list or a 0 entry hides the icon; a non-null list needs an entry for
            // every title.
            int res = iconResIds != null ? iconResIds.get(i) : 0;
            if (res != 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(res);
            } else {
                imageView.setVisibility(View.GONE);
            }

            // For a few package names the icon is scaled down from its layout size, and integer
            // division rounds down; for example, a 30 px icon becomes 25 px at 5/6. The cast
            // expects the icon's parent to be a RelativeLayout.
            if ("fucai3d.main".equals(SysInfo.packageName)
                    || "fucaithreed.main".equals(SysInfo.packageName)
                    || "com.pelmebex.daletou".equals(SysInfo.packageName)
                    || "com.pelmebex.kaijiangqixingcai".equals(SysInfo.packageName)
                    || "pailiefive.main".equals(SysInfo.packageName)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                if ("fucai3d.main".equals(SysInfo.packageName)
                        || "fucaithreed.main".equals(SysInfo.packageName)
                        || "pailiefive.main".equals(SysInfo.packageName)) {
                    layoutParams.height = layoutParams.height * 5 / 6;
                    layoutParams.width = layoutParams.width * 5 / 6;
                } else if ("com.pelmebex.daletou".equals(SysInfo.packageName)) {
                    layoutParams.height = layoutParams.height * 2 / 3;
                    layoutParams.width = layoutParams.width * 2 / 3;
                } else if ("com.pelmebex.kaijiangqixingcai".equals(SysInfo.packageName)) {
                    layoutParams.height = layoutParams.height * 3 / 4;
                    layoutParams.width = layoutParams.width * 3 / 4;
                }
                imageView.setLayoutParams(layoutParams);
            }


            if (isSix) {
                tabItem.setBackgroundResource(R.drawable.tab_bg_2);
                setBackgroundResource(R.drawable.tab_2_d);
            }
            // Text is 11 or 12 sp only for the six-tab layout with icons, and 16 sp otherwise.
            if (iconResIds != null && iconResIds.size() > 0 && isSix) {
                if ("fucai3d.main".equals(SysInfo.packageName)
                        || "com.pelmebex.daletou".equals(SysInfo.packageName)
                        || "com.pelmebex.kaijiangqixingcai".equals(SysInfo.packageName)) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            tabItem.setOnClickListener(this);
            tabViews.add(tabItem);
        }
        // A selection that is out of range for the new tabs falls back to 0; for example, index 4
        // with only 3 new tabs becomes 0.
        if (selectedIndex >= tabContainer.getChildCount()) {
            selectedIndex = 0;
        }
        if (selectedIndex != -1) {
            setSelectedIndex(selectedIndex);
        } else {
            setSelectedIndex(0);
        }
    }

    public void setSelectedIndex(int index) {
        selectTab(index, true);
    }

    /**
     * Returns without any change for an index at or past the tab count or below -1.
     */
    public void selectTab(int index, boolean shouldNotify) {
        if (index >= tabContainer.getChildCount() || index < -1) {
            return;
        }
        int oldIndex = selectedIndex;

        // The old tab is cleared first, so only one child carries the selected state.
        if (oldIndex != -1) {
            tabContainer.getChildAt(oldIndex).setSelected(false);
        }

        tabContainer.getChildAt(index).setSelected(true);
        selectedIndex = index;

        // The listener gets both indexes; oldIndex is -1 on the very first selection.
        if (shouldNotify && listener != null) {
            listener.onTabSelected(index, oldIndex);
        }

        scrollToTab(index);
    }

    /**
     * Compares screen positions. If the tab's left edge is left of the strip's, it scrolls left by
     * the gap plus 95% of the tab width. If the tab's right edge passes the strip's right edge, it
     * scrolls right by the overflow plus the same margin. For example, a 100 px tab sticking out
     * 30 px moves the scroll by 30 + 95 = 125 px.
     */
    private void scrollToTab(int index) {
        try {
            int[] loc = new int[2];
            View child = tabContainer.getChildAt(index);
            int childWidth = child.getMeasuredWidth();
            child.getLocationOnScreen(loc);
            int[] selfLoc = new int[2];
            getLocationOnScreen(selfLoc);
            int diff = selfLoc[0] - loc[0];
            if (diff > 0) {
                smoothScrollTo(getScrollX() - diff - (int) (0.95f * childWidth), 0);
            }
            int actualWidth = getMeasuredWidth();
            diff = loc[0] + childWidth - selfLoc[0] - actualWidth;
            if (diff > 0) {
                smoothScrollTo(getScrollX() + diff + (int) (0.95f * childWidth), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentSelectedTabIndex() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // populateTabs set each tab's tag to its index.
        int index = ((Integer) v.getTag());
        setSelectedIndex(index);
    }

}
