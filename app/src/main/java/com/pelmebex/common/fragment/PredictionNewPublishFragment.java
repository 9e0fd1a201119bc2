/*
 * Hosts two tabs, paid and free, each a PredictionNewPubChildFragment for the same lottery key, in
 * a ViewPager linked to a TabLayout. Only the paid tab gets a DataCallback, which writes the
 * lottery name and the issue of its first page into the header subtitle. The back button finishes
 * the activity, and the introduction button opens a web page.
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
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.DataCallback;
import com.pelmebex.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PredictionNewPublishFragment extends FragmentBase implements View.OnClickListener {

    private View rootView;
    private ViewPager viewPager;
    private NewPublishPagerAdapter pagerAdapter;

    private String lotteryKey;

    /**
     * List order is page order; key is passed to each child as its type and title is returned by
     * getPageTitle for the same position.
     */
    private ArrayList<NewPublishTab> tabs = new ArrayList<NewPublishTab>() {{
        add(new NewPublishTab("收费专家", "paid"));
        add(new NewPublishTab("免费专家", "free"));
    }};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.predictionnewpub_layout, container, false);

        readArguments();
        setupViews(rootView);

        return rootView;
    }

    private void readArguments() {
        // Read under "lotterykey" and handed to each child through newInstance.
        lotteryKey = getArguments().getString("lotterykey");
    }

    private void setupViews(View view) {
        CommonUtils.setTextById(view, R.id.page_header_title, "最新发布");
        CommonUtils.setClickListenerAll(view, this, new int[]{R.id.back_btn, R.id.introduction});

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // With two pages and a limit of 2, both child fragments stay alive, so each keeps its list
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);

        // The adapter is set before setupWithViewPager so the tabs are built from its page titles.
        setupPager();

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPager() {
        pagerAdapter = new NewPublishPagerAdapter(getChildFragmentManager());

        for (int i = 0; i < tabs.size(); ++i) {
            pagerAdapter.addTab(tabs.get(i).key);
        }

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            getActivity().finish();
        } else if (id == R.id.introduction) {
            CommonUtils.openWebView(getActivity(), "/html/rank_newpublish");
        }
    }

    class NewPublishTab {
        String title;
        String key;

        NewPublishTab(String title, String key) {
            this.title = title;
            this.key = key;
        }
    }

    class NewPublishPagerAdapter extends FragmentPagerAdapter {
        private List<PredictionNewPubChildFragment> fragments = new ArrayList<>();

        public NewPublishPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addTab(String key) {
            PredictionNewPubChildFragment fragment = PredictionNewPubChildFragment.newInstance(key, lotteryKey);
            // The subtitle follows the paid list only, for example lottery name, "-", the issue,
            // then "期".
            if(key.equals("paid")){
                fragment.setDataCallback(new DataCallback() {
                    @Override
                    public void onEvent(int event, Object... data) {
                        // data[0] is the issue string the child sends with event 0.
                        String issue = (String)data[0];
                        CommonUtils.setTextById(rootView, R.id.page_header_title_dou_sub,
                                TrendUtil.getNameByCode(lotteryKey) + "-" + issue + "期");
                    }
                });
            }
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // Child fragments are created up front in addTab, so getItem returns existing
            // instances by position.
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
