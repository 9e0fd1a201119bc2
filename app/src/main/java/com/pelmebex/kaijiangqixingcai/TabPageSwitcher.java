/*
 * Checks a tab index against the page list and, when it is valid, moves the pager to that page.
 */
package com.pelmebex.kaijiangqixingcai;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Moves the draw table's pager to the page of the selected tab.
 */
public class TabPageSwitcher {
    private OpenPageCallback callback;

    public void setCallback(OpenPageCallback callback) {
        this.callback = callback;
    }

    public void switchPage(int index, ViewPager viewPager, List<Fragment> pages) {
        // Ignores a missing pager or list and any index outside the list, e.g. 3 when there are
        // three pages.
        if (viewPager == null || pages == null || index < 0 || index >= pages.size()) {
            return;
        }
        // Only moves the pager when it shows a different page.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }
}
