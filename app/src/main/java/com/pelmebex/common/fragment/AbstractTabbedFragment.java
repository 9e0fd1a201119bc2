/*
 * Base for screens that show a tab strip over a pager. Subclasses supply the tab titles, the page
 * views, the title text, the back-button choice and a page key, and may override colours and
 * sizes. Pages are built lazily: the pager gets an empty FrameLayout for each tab, and createPage
 * fills it only when that tab is selected. The selected index is saved under a key made from the
 * page key in onPause and restored in onCreateView. An empty page key turns off both saving and
 * restoring.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.view.TabedViewPager;

public abstract class AbstractTabbedFragment extends FragmentBase {

    protected TabedViewPager viewPager;
    protected View rootView;
    /**
     * Computed again in onCreateView, because during field initialisation getPageKey may run
     * before the subclass's own fields are set.
     */
    protected String indexKeyPrefix = "_last_index_" + getPageKey();
    protected LinearLayout topLayout;

    private TabPagerAdapter pagerAdapter;

    public abstract String[] getTabTitles();

    public abstract View createPage(ViewGroup parent, int tabIndex);

    public abstract String getTitleText();

    public abstract boolean isBackButtonShown();

    public abstract String getPageKey();

    /**
     * The colour getters return ARGB ints and the size getters return plain numbers, and
     * onCreateView hands all of them to TabedViewPager, so overriding one restyles the strip.
     */
    public int getNormalTextColor() {
        return 0xffb92120;
    }

    public int getSelectedTextColor() {
        return 0xffff0000;
    }

    public int getUnselectedTextColor() {
        return 0xff707070;
    }

    public int getStripColor() {
        return 0xffe7e7e7;
    }

    public int getIndicatorHeight() {
        return 8;
    }

    public int getTabPadding() {
        return 0;
    }

    public int getTabStripHeight() {
        return 45;
    }

    public boolean isBottomLineShown() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        indexKeyPrefix = "_last_index_" + getPageKey();
        rootView = inflater.inflate(R.layout.fragment_tabbed, container, false);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);

        // Stays 0 when there is no page key or nothing has been saved yet.
        int lastIndex = 0;
        if (!TextUtils.isEmpty(getPageKey())) {
            lastIndex = PrefsManager.getInstance().getInt(indexKeyPrefix, 0);
        }

        viewPager = (TabedViewPager) rootView.findViewById(R.id.tab_pager);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setOnPageChangeListener(pagerAdapter);
        viewPager.setPagerAdapter(pagerAdapter);
        viewPager.setupTabStyle(getTabPadding(), getIndicatorHeight(), getNormalTextColor(), getSelectedTextColor(), getUnselectedTextColor(),
                getStripColor());
        viewPager.setTabStripHeight(getTabStripHeight());
        viewPager.setShowBottomLine(isBottomLineShown());

        // The count is the length of the adapter's arrays, which were sized from getTabTitles when
        // the adapter was built.
        int count = pagerAdapter.getCount();
        if (count != 0) {
            // A saved index past the end falls back to the first tab; for example, index 3 with
            // only 2 tabs becomes 0.
            if (lastIndex >= count) {
                lastIndex = 0;
            }
            viewPager.setCurrentItem(lastIndex);

            // When the pager rests on tab 0, onPageSelected(0) is called directly so the first
            // page gets built even if no page-change event fires. A second call is harmless,
            // because each step checks for null or an existing parent first.
            if (lastIndex == 0 && viewPager.getViewPager().getCurrentItem() == 0) {
                pagerAdapter.onPageSelected(0);
            }
        }

        setTitle(rootView, getTitleText());

        if (isBackButtonShown()) {
            bindBackButton(rootView);
        } else {
            hideBackButton(rootView);
        }
        // A single tab needs no strip; with zero tabs the strip is left as it is.
        if (count == 1) {
            hideTabStrip();
        }
        return rootView;
    }

    protected void hideTabStrip() {
        if (viewPager != null) {
            viewPager.hideTabStrip();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageKey())) {
            // Relies on onCreateView having set viewPager; the stored index is read back on the
            // next onCreateView.
            PrefsManager.getInstance().getEditor().putInt(indexKeyPrefix, viewPager.getViewPager().getCurrentItem()).commit();
        }

    }

    /**
     * Acts as both the pager adapter and the page-change listener. It keeps one container and one
     * lazily created page per tab in parallel arrays indexed by tab position.
     */
    class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        String[] tabTitles = getTabTitles();
        View[] pageViews = new View[tabTitles.length];
        ViewGroup[] pageContainers = new ViewGroup[tabTitles.length];

        /**
         * Rebuilds the arrays from fresh titles and drops every cached container and page, so each
         * page is recreated the next time its tab is selected.
         */
        @Override
        public void notifyDataSetChanged() {
            tabTitles = getTabTitles();
            pageViews = new View[tabTitles.length];
            pageContainers = new ViewGroup[tabTitles.length];
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are matched by identity, because instantiateItem returns the container view
            // itself.
            return arg1 == arg0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One FrameLayout is reused for each position across destroy and instantiate, so a
            // page built once survives being scrolled off screen.
            if (pageContainers[position] == null) {
                pageContainers[position] = new FrameLayout(container.getContext());
            }
            container.addView(pageContainers[position]);
            return pageContainers[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the container; the page inside it and the array entries stay for
            // reuse.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The container may not exist yet if selection runs before the pager has instantiated
            // this position, for example during onCreateView; instantiateItem then reuses it.
            if (pageContainers[position] == null) {
                pageContainers[position] = new FrameLayout(getActivity());
            }
            if (pageViews[position] == null) {
                pageViews[position] = createPage(pageContainers[position], position);
            }
            // The page is added to its container only once.
            if (pageViews[position].getParent() == null) {
                pageContainers[position].addView(pageViews[position]);
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

}
