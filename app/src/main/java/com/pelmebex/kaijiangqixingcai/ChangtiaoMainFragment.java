/*
 * Hosts two child tabs, the issue list and the category view, in a ViewPager kept in step with a
 * TabSwicher in both directions. While the fragment is resumed, it listens on RxBus for the
 * strings "start" and "end" and shows or hides the progress indicator in response. The
 * subscription is made in onResume and disposed in onPause and onDestroy.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.view.TabSwicher;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.view.ViewListener;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ChangtiaoMainFragment extends FragmentBase implements TabSwicher.TabSwitchListener, ViewListener {

    private RelativeLayout rootView;
    private TabSwicher tabSwitcher;
    private ViewPager viewPager;
    private int currentPage;
    /**
     * This holds a live subscription only between onResume and onPause.
     */
    private Disposable subscription;
    /**
     * The order here fixes the tab index: 0 is the issue list and 1 is the category view. Both the
     * pager adapter and onPageSelected read this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (RelativeLayout) inflater.inflate(R.layout.changtiao_main, container, false);
        initViews();
        return rootView;
    }

    private void subscribeEvents() {
        // Disposing any earlier subscription first means a second onResume cannot leave two
        // listeners, each of which would toggle the progress indicator.
        unsubscribeEvents();
        subscription = RxBus.getInstance()
                .toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String o) {
                        // Any other string on the bus is ignored.
                        if ("start".equals(o)) {
                            onStartEvent();
                        } else if ("end".equals(o)) {
                            onEndEvent();
                        }
                    }
                });
    }

    private void unsubscribeEvents() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    private void initViews() {
        tabSwitcher = (TabSwicher) rootView.findViewById(R.id.tab_switcher);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabSwitcher = (TabSwicher) rootView.findViewById(R.id.tab_switcher);
        // The title order must match the order of the fragments list.
        tabSwitcher.setTitles(" 期号展示 "," 归类展示 ");
        tabSwitcher.setSelectedTabIndex(0);

        tabSwitcher.setTabSelectedListener(this);


        ChangtiaoIssueChildFragment issueChildFragment = new ChangtiaoIssueChildFragment();
        ChangtiaoCategoryChildFragment categoryChildFragment = new ChangtiaoCategoryChildFragment();
        // initViews runs on every onCreateView, so the list is cleared to keep exactly two entries
        // when the view is rebuilt.
        fragments.clear();
        fragments.add(issueChildFragment);
        fragments.add(categoryChildFragment);

        // The child fragment manager nests the tab fragments inside this fragment's own lifecycle.
        ChangtiaoPagerAdapter pagerAdapter = new ChangtiaoPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping updates the tab here, and tapping a tab moves the pager in onTabSelected.
                if(tabSwitcher != null) {
                    tabSwitcher.setSelectedTabIndex(position);
                    Fragment fragment = fragments.get(position);
                }
                currentPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Passing false jumps straight to the first page without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribeEvents();
    }

    @Override
    public void onTabSelected(int index) {
        // Moving the pager fires onPageSelected, which records currentPage and sets the tab index
        // again.
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onPageStart();
        unsubscribeEvents();
    }

    /**
     * The ViewListener callbacks are empty, and getContext2 returns null.
     */
    @Override
    public void notifyEvent(int what, Object arg, Object arg2) {

    }

    @Override
    public void notifyError(int what, Object arg, Object arg2) {

    }

    @Override
    public Context getContext2() {
        return null;
    }

    public void onStartEvent() {
        showProgress();
    }

    public void onEndEvent() {
        hideProgress();
    }



    /**
     * FragmentPagerAdapter asks getItem only for positions it has not already added to the
     * manager. After that it reuses the fragment it stored.
     */
    class ChangtiaoPagerAdapter extends FragmentPagerAdapter {

        public ChangtiaoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
