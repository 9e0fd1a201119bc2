/*
 * Hosts the smart-pick screen: two IntelligenceChildFragment pages, for QIXINGCAI then PAILIE5, in
 * a ViewPager with a TabSwicher kept in step. Tab taps go through onTabSelected to the pager, and
 * swipes go through onPageSelected to the tab. Both update currentIndex and log a
 * "ZHINENGGUI_LOTTERY" event. The fav button opens IntelligenceFavFragment with the current index
 * as "showIndex", so it opens on the same lottery, since both screens list the lotteries in the
 * same order.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.view.TabSwicher;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class IntelligenceFragment extends FragmentBase implements View.OnClickListener, TabSwicher.TabSwitchListener {

    private RelativeLayout rootView;
    private TabSwicher tabSwitcher;
    private ViewPager viewPager;
    /**
     * Index 0 is the QIXINGCAI page and index 1 is the PAILIE5 page. The fav screen relies on the
     * same order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Shared by the tab and swipe paths. It is also sent to the fav screen as its starting page.
     */
    private int currentIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = (RelativeLayout) inflater.inflate(R.layout.intelligence_fragment, container, false);

        // getArguments() must not be null. A missing "showIndex" gives 0.
        currentIndex = getArguments().getInt("showIndex");


        initViews();
        return rootView;
    }


    private void initViews() {
        tabSwitcher = (TabSwicher) rootView.findViewById(R.id.tab_switcher);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        tabSwitcher = (TabSwicher) rootView.findViewById(R.id.tab_switcher);
        tabSwitcher.setTitles("", "");


        tabSwitcher.setSelectedTabIndex(0);
        tabSwitcher.setTabSelectedListener(this);
        // The fav view's clicks come to this fragment's onClick, which checks for R.id.fav.
        rootView.findViewById(R.id.fav).setOnClickListener(this);

        tabSwitcher.setSelectedTabIndex(currentIndex);

        IntelligenceChildFragment qixingFragment = new IntelligenceChildFragment();
        qixingFragment.lotteryCode = TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI);

        IntelligenceChildFragment p5Fragment = new IntelligenceChildFragment();
        p5Fragment.lotteryCode = TrendUtil.getCodeByType(LotteryBase.LotteryType.PAILIE5);

        // Clearing stops a rebuilt view from appending duplicate pages to the list, which outlives
        // the view.
        fragments.clear();
        fragments.add(qixingFragment);
        fragments.add(p5Fragment);


        // Nested pages use the child fragment manager, so they follow this fragment's lifecycle.
        viewPager.setAdapter(new IntelligencePagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (tabSwitcher != null) {
                    tabSwitcher.setSelectedTabIndex(i);
                    Fragment fragment = fragments.get(i);
                }

                currentIndex = i;

                String typeKey = "";
                if (i == 0) {
                    typeKey = "";
                } else {
                    typeKey = "";
                }
                // The event is sent with a "type" value on every page selection.
                EventLogger.logEventWithValues("ZHINENGGUI_LOTTERY", getActivity(), new String[]{"type", typeKey});
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Opens the starting page without animation.
        viewPager.setCurrentItem(currentIndex, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTabSelected(int tabIndex) {
        // A tap on the tab already showing neither moves the pager nor logs an event.
        if (tabIndex != currentIndex) {
            currentIndex = tabIndex;
            tabSwitcher.setSelectedTabIndex(currentIndex);
            viewPager.setCurrentItem(currentIndex, true);
            String typeKey = "";
            if (tabIndex == 0) {
                typeKey = "";
            } else {
                typeKey = "";
            }
            EventLogger.logEventWithValues("ZHINENGGUI_LOTTERY", getActivity(), new String[]{"type", typeKey});
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        onPageStart();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fav) {
            // The fav screen reads this value as its "showIndex" argument.
            FragmentLauncher.launch(getActivity(), new FragmentSpec(IntelligenceFavFragment.class.getName()).put("showIndex", currentIndex));
            EventLogger.logEventWithValues("ZHINENGGUI_TIAOJIAN", getActivity(), new String[]{"type", ""});
        }


    }


    /**
     * Serves pages from the outer fragments list, in the order they were added.
     */
    class IntelligencePagerAdapter extends FragmentPagerAdapter {


        public IntelligencePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
