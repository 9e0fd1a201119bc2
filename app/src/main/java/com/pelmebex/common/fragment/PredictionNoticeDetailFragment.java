/*
 * Hosts weekly and monthly ranking tabs, each a PredictionNoticeChildFragment for the same lottery
 * key and prediction id, in a ViewPager linked to a TabLayout, reusing the new-publish screen's
 * layout. The header shows a fixed title and the subtitle passed in the arguments. The back button
 * finishes the activity, and the introduction button opens a web page.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PredictionNoticeDetailFragment extends FragmentBase implements View.OnClickListener {

    private View rootView;
    private ViewPager viewPager;
    private NoticeDetailPagerAdapter pagerAdapter;

    private String lotteryKey;
    private String subTitle;


    private int predictId;

    /**
     * The type is handed to each child, where 1 selects the weekly header prefix; list order is
     * page order.
     */
    private ArrayList<NoticeDetailTab> tabs = new ArrayList<NoticeDetailTab>() {{
        add(new NoticeDetailTab("周榜", 1));
        add(new NoticeDetailTab("月榜", 2));
    }};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.predictionnewpub_layout, container, false);

        readArguments();
        setupViews(rootView);

        return rootView;
    }

    private void readArguments() {
        // Read under "lottery_key"; newInstance stores it for each child under the child's own
        // argument key.
        lotteryKey = getArguments().getString("lottery_key");
        predictId = getArguments().getInt("predictId");
        subTitle = getArguments().getString("subTitle");
    }

    private void setupViews(View view) {
        CommonUtils.setTextById(view, R.id.page_header_title, "周月榜");
        // The subtitle comes straight from the arguments; the child fragments never change it.
        CommonUtils.setTextById(view, R.id.page_header_title_dou_sub, subTitle);
        CommonUtils.setClickListenerAll(view, this, new int[]{R.id.back_btn, R.id.introduction});

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // With two pages and a limit of 2, both rankings stay loaded while switching tabs.
        viewPager.setOffscreenPageLimit(2);

        setupPager();

        // Linked after the adapter is set so the tabs are built from its page titles.
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPager() {
        pagerAdapter = new NoticeDetailPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < tabs.size(); ++i) {
            pagerAdapter.addTab(tabs.get(i).type);
        }

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            getActivity().finish();
        } else if (id == R.id.introduction) {
            CommonUtils.openWebView(getActivity(), "/html/rank_weekmonthlist");
        }
    }

    class NoticeDetailTab {
        String title;
        int type;

        NoticeDetailTab(String title, int type) {
            this.title = title;
            this.type = type;
        }
    }

    class NoticeDetailPagerAdapter extends FragmentPagerAdapter {
        private List<PredictionNoticeChildFragment> fragments = new ArrayList<>();

        public NoticeDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addTab(int type) {
            // Children are created in tab order, so the positions used by getItem and getPageTitle
            // line up.
            fragments.add(PredictionNoticeChildFragment.newInstance(type, lotteryKey, predictId));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }
    }
}
