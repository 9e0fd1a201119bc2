/*
 * Shows a ranked list of predicting experts for one lottery and category, with one ViewPager page
 * per fee type and a pull-to-refresh list on each page fed by its own ExpertRankAdapter.
 * onCreateView reads the lottery key, category and start tab from the arguments that createSpec
 * bundles. It then builds the title, the popup filter menu and the pager, and links the tab strip
 * and pager both ways. The filter radio group sits in the popup and is shared by every page, while
 * each page's choice is kept in pageOneFilter or pageTwoFilter. A user change reaches the visible
 * page's adapter through getCurrentPageAdapter, and tapping a row opens the prediction detail and
 * records a view through MangoApi.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelmebex.common.adapter.ExpertRankAdapter;
import com.pelmebex.common.fragment.PredictDetailFragment;
import com.pelmebex.common.trend.TrendOptionsPopup;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.core.view.TabSwicher;
import com.pelmebex.rank.dom.RankEntry;
import com.pelmebex.rank.dom.RankInfo;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class RankListFragment extends FragmentBase implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ResultCallback, TabSwicher.TabSwitchListener {

    /**
     * Page 0 keeps its filter here, and pageTwoFilter holds the filter for every other page,
     * because onPageSelected and onCheckedChanged only tell position 0 apart from the rest.
     */
    private int pageOneFilter = 1;// 0--仅看有单，1--全部高手；
    private int pageTwoFilter = 1;
    private String category;
    private ViewPager pager;
    private String lotteryKey;
    private RadioGroup filterGroup;
    private PopupMenu sortMenu;
    private PagerListAdapter pagerAdapter;
    /**
     * Raised only while checkFilter checks a button from code, so onCheckedChanged neither stores
     * a filter nor refreshes a list for that change.
     */
    private boolean suppressCheckEvents = false;

    /**
     * Stores the three values under the same keys that readArguments and onCreateView read back.
     */
    public static FragmentSpec createSpec(Context context, String category, String lotteryKey, int tabIndex) {
        return new FragmentSpec(RankListFragment.class)
                .putString("lotterykey", lotteryKey)
                .putString("category", category)
                .putInt("tab-index", tabIndex);
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        pageName = "预测列表页面";
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int tabIndex = getArguments().getInt("tab-index");
        readArguments();
        View v = null;
        // Without a category there is nothing to rank, so the hosting activity is finished and
        // null is returned instead of a view.
        if (TextUtils.isEmpty(category)) {
            getActivity().finish();
            return v;
        }

        v = inflater.inflate(R.layout.fragment_rank_list_new, container, false);

        CommonUtils.applyIconTypefaceById(getActivity(), v, R.id.more);

        // The filter buttons are in the popup's layout, not in the fragment view, so filterGroup
        // is looked up through the menu.
        sortMenu = PopupMenu.create(getActivity(), R.layout.prediction_option_layout);
        filterGroup = (RadioGroup) sortMenu.findView(R.id.container);
        v.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortMenu.showAsDropDown(v);
            }
        });

        filterGroup.setOnCheckedChangeListener(this);

        // The category must be present in RankManager's map for lotteryKey, because its RankInfo
        // name is read directly.
        String title = TrendUtil.getNameByCode(lotteryKey) + " - "
                + ((RankInfo) RankManager.getCategories(lotteryKey).get(category)).name + " - 大师预测排行榜";
        CommonUtils.setTextIfNotEmpty(v.findViewById(R.id.category_title), title);


        final ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        TabSwicher tabStrip = (TabSwicher) v.findViewById(R.id.tab_strip);

        pagerAdapter = new PagerListAdapter();
        pager.setAdapter(pagerAdapter);
        // Keeps up to 10 pages on each side of the current one attached, so a page's list and
        // loaded rows survive tab switches while the page count stays in that range.
        pager.setOffscreenPageLimit(10);
        tabStrip.setViewPager(pager);
        tabStrip.setTabSelectedListener(this);
        // The start tab is set before the page-change listener is added, so this first jump does
        // not run onPageSelected or re-check a filter.
        pager.setCurrentItem(tabIndex, false);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restores the stored choice for the page. For example, with pageTwoFilter 0,
                // moving to page 2 checks had_predict_master, and checkFilter keeps that check
                // from refreshing the list.
                if (position == 0) {
                    checkFilter(pageOneFilter == 0 ? R.id.had_predict_master : R.id.all_masters);
                } else {
                    checkFilter(pageTwoFilter == 0 ? R.id.had_predict_master : R.id.all_masters);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabStrip.setSelectedTabIndex(tabIndex);
        // Stored last; onTabSelected, onCheckedChanged and getCurrentPageAdapter all read this
        // field.
        this.pager = pager;


        return v;
    }

    private void readArguments() {
        category = getArguments().getString("category");
        lotteryKey = getArguments().getString("lotterykey");
    }

    /**
     * Page titles and fee type keys come from the same index into TrendOptionsPopup's arrays, so
     * feeTypeKeys needs at least as many entries as feeTypeNames.
     */
    class PagerListAdapter extends PagerAdapter {

        /**
         * Each instantiateItem call overwrites these, so they hold the views of the page built
         * last, not of the visible page.
         */
        private XRecyclerViewWithTips listView;
        private CommonViewStatusLayout statusLayout;

        @Override
        public int getCount() {
            return TrendOptionsPopup.feeTypeNames.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TrendOptionsPopup.feeTypeNames[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ArrayList<RankEntry> items = new ArrayList<>();
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_buyrecord_list, container, false);
            // The tag is the boxed position. findViewWithTag in getCurrentPageAdapter matches it
            // with equals against getCurrentItem().
            v.setTag(position);
            listView = (XRecyclerViewWithTips) v.findViewById(R.id.xrecycle_list);
            statusLayout = (CommonViewStatusLayout) v.findViewById(R.id.ll_empty);
            final XRecyclerView recyclerView = listView.getRecyclerView();
            // Each page's adapter starts from its own empty list, which it fills when it loads.
            final ExpertRankAdapter adapter = new ExpertRankAdapter(getActivity(), items,
                    RankListFragment.this, recyclerView,category, lotteryKey, listView, statusLayout);
            // When the adapter reports a finished load, all of its rows are redrawn.
            adapter.setListener(new ExpertRankAdapter.OnLoadListener() {
                @Override
                public void onLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });

            // Pages differ only in the fee type key taken at their position; the lottery, category
            // and other arguments are the same for every page.
            adapter.init(RankManager.findRank(lotteryKey, category), TrendOptionsPopup.feeTypeKeys[position],
                    "recent_result", false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(true);
            recyclerView.setHomeStyle(true);
            recyclerView.setRefreshProgressStyle(-1);
            recyclerView.setLoadingMoreProgressStyle(-1);
            recyclerView.setAdapter(adapter);
            // Pull-to-refresh calls setLoadState(false, true) and reaching the end calls
            // setLoadState(true, false); the adapter decides what each flag pair loads.
            recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    adapter.setLoadState(false, true);
                }

                @Override
                public void onLoadMore() {
                    adapter.setLoadState(true, false);
                }
            });
            // The page view is also the key object, which isViewFromObject matches by identity.
            container.addView(v);

            return v;
        }

    }

    /**
     * setChecked calls the group's listener before it returns, so lowering the flag straight after
     * still makes onCheckedChanged skip this change.
     */
    private void checkFilter(int id) {
        suppressCheckEvents = true;
        RadioButton rbtn = (RadioButton) filterGroup.findViewById(id);
        rbtn.setChecked(true);
        suppressCheckEvents = false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object is taken from the clicked list's own adapter and cast to RankEntry.
        RankEntry item = (RankEntry) parent.getAdapter().getItem(position);
        // The sixth argument is true when the entry's price is 0 or less. The description joins
        // the summary with the entry's streak count.
        PredictDetailFragment.launch(PredictDetailFragment.class,
                getActivity(), lotteryKey, "", item.user.id, item.price > 0 ? false : true, item.user.nickname, item.predictId + "", item.user.avatar, category,
                item.summary + "    最近连中" + item.streak + "期", item.detail);
        // The view is recorded for this expert and category after the detail screen has been
        // launched.
        MangoApi.getInstance().addPredictionView(0, null, item.user.id, category);
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object tag) {    }

    @Override
    public boolean handleError(Object error) {
        return super.handleError(error);
    }

    @Override
    public void onTabSelected(int index) {
        // Animated move; the onPageSelected that follows restores that page's filter check.
        pager.setCurrentItem(index, true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (suppressCheckEvents) return;
        // The new choice is stored for the visible page, then that page's adapter is refreshed:
        // refresh(true) for the had_predict_master filter and refresh(false) for all masters.
        if (checkedId == R.id.had_predict_master) {
            // 仅看有单
            if (pager.getCurrentItem() == 0)
                pageOneFilter = 0;
            else
                pageTwoFilter = 0;
            if (getCurrentPageAdapter() != null)
                getCurrentPageAdapter().refresh(true);

        } else if (checkedId == R.id.all_masters) {
            // 全部高手
            if (pager.getCurrentItem() == 0)
                pageOneFilter = 1;
            else
                pageTwoFilter = 1;
            if (getCurrentPageAdapter() != null)
                getCurrentPageAdapter().refresh(false);
        }
        // The popup closes after any change that gets past the suppression check.
        sortMenu.dismiss();
    }

    // Adapter of the list on the current page
    public ExpertRankAdapter getCurrentPageAdapter() {
        // Finds the page view by the position tag set in instantiateItem, then unwraps the
        // XRecyclerView.WrapAdapter to reach the ExpertRankAdapter.
        XRecyclerView listView = ((XRecyclerViewWithTips) pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.xrecycle_list)).getRecyclerView();
        // Null only when the wrapper gives no recycler view. The cast expects the recycler's
        // adapter to be the WrapAdapter around an ExpertRankAdapter.
        if (listView != null) {
            return (ExpertRankAdapter) ((XRecyclerView.WrapAdapter) listView.getAdapter()).getOriginalAdapter();
        }
        return null;
    }



}
