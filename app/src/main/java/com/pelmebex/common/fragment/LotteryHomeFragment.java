/*
 * Hosts the lottery home screen: a banner of online ads above a tab strip and a ViewPager of
 * LotteryHomeChildFragment pages, one per tab. onCreateView builds the views first (initViews),
 * then restores saved lists and the last tab (initState), then attaches a LotteryConfigLoader
 * presenter and listens on RxBus for the string "loaddata" to reload. The tabs list and
 * childFragments list must stay the same length and order, because a tab's index, its pager
 * position and its child's index are used interchangeably. Favorite lotteries and stay time are
 * reported to analytics, rate-limited by a cached date and a stored timestamp.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.banner.Banner;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.GlideImageLoader;
import com.pelmebex.common.lotteryopen.RecentItemList;
import com.pelmebex.common.presenter.contract.LotteryConfigView;
import com.pelmebex.common.lotteryconfig.LotteryConfigLoader;
import com.pelmebex.common.callback.ResultListener;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.RefreshListener;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.kotlin.stats.Analytics;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LotteryHomeFragment extends FragmentBase
        implements BannerListener, ResultListener, RefreshListener {
    /*
        在线广告
     */
    private Banner banner;
    /**
     * Ads behind the banner; onBannerClick indexes this list, so it must line up with the image
     * URLs that loadAds passes to the banner.
     */
    private ArrayList<AdItem> adList;

    private AppBarLayout appBar;
    /**
     * Full app bar height read from the layout before hideAppBar sets it to 0; showAppBar restores
     * this value.
     */
    private int appBarHeight;

    private View rootView;
    /**
     * Set by onAdSettingsChanged and cleared in onResume, so ad changes are applied on the next
     * resume rather than at once.
     */
    private boolean needRefresh;
    private int currentTab;
    private ViewPager viewPager;
    private ChildPagerAdapter pagerAdapter;
    /**
     * Pages in tab order: index i here must be the page shown for tabs.get(i).
     */
    private ArrayList<Fragment> childFragments;
    /**
     * From the "logo" argument (default true); it is copied to each child as "needLogo" and
     * decides whether the first tab is dropped.
     */
    private boolean showLogo;

    private LotteryConfigView presenter;
    private Disposable loadSubscription;
    private ArrayList<TabInfo> tabs = new ArrayList<TabInfo>(4) {
        {
            add(new TabInfo("关注", "shoucang"));
            add(new TabInfo("全国", "quanguo"));
            add(new TabInfo("地方", "difang"));
            add(new TabInfo("高频", "gaopin"));
        }
    };

    private static class TabInfo {
        String title;
        String tag;

        TabInfo(String title, String tag) {
            this.title = title;
            this.tag = tag;
        }
    }

    /**
     * Preference key under which selectTab stores the pager position, read back by initState.
     */
    private String lastIndexKey = "_last_index_" + "lottery_home";

    /**
     * Both lists are loaded from preferences under the keys set in initState.
     */
    private RecentItemList latestViewList = new RecentItemList();
    private RecentItemList attentionList = new RecentItemList();

    /**
     * Value of the "order" argument, forwarded unchanged to every child fragment.
     */
    private String order = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initViews creates the pager that initState then positions, and the
        // presenter is attached before subscribeLoadEvent can call requestLoadData through it.
        rootView = inflater.inflate(R.layout.fragment_lottery_home, container, false);
        initViews(rootView);
        initState();
        presenter = new LotteryConfigLoader();
        presenter.attachView(this);
        subscribeLoadEvent();
        // Registers for onAdSettingsChanged; onDestroy removes the listener.
        AdOnlineSettings.getInstance().addListener(this);
        return rootView;
    }

    private void subscribeLoadEvent() {
        // Drops any earlier subscription, so repeated calls never leave two consumers on the bus.
        if (loadSubscription != null && !loadSubscription.isDisposed())
            loadSubscription.dispose();
        // Receives every String posted on RxBus; only the exact message "loaddata" starts a
        // reload, so the strings this fragment posts in onSuccess and onFailure do not retrigger
        // it.
        loadSubscription = RxBus.getInstance().toObservable(String.class).subscribe(new Consumer<String>() {
            @Override
            public void accept(String msg) throws Exception {
                if ("loaddata".equals(msg)) {
                    requestLoadData();
                }
            }
        });
    }

    private void requestLoadData() {
        presenter.loadLatestNums(0, ApiPathMap.lotteryConfigs);
    }

    /**
     * Reports which tab became visible: the attention tab sends the joined lottery names and their
     * count, and every other tab sends "<title>列表" as a click.
     */
    private void logTabShown(int position) {
        String title = tabs.get(position).title;
        if ("关注".equals(title)) {
            ArrayList<String> list = attentionList.getItems();
            if (list != null) {
                Analytics.instance.trackElementClick("", "关注列表", new String[]{"关注彩种名称", buildAttentionNames(),"关注彩种数量", list.size()+""});
            }
        } else {
            Analytics.instance.trackClick("", String.format("%s列表", title));
        }
    }

    private String buildAttentionNames() {
        // Joins the display names of the attention codes with "-", e.g. two codes give
        // "NameA-NameB"; a null list gives an empty string, and a failed lookup keeps whatever was
        // appended before it.
        String attNames ="";
        if (attentionList.getItems() != null) {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                ArrayList<String> attentionList = this.attentionList.getItems();
                for (int i = 0; i < attentionList.size(); i++) {
                    stringBuilder.append(TrendUtil.getNameByCode(attentionList.get(i)));
                    if (i != attentionList.size()-1){
                        stringBuilder.append("-");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            attNames = stringBuilder.toString();
        }
        return attNames;
    }

    /**
     * Set by onPageEnd; 0 means no stay is being measured.
     */
    private long stayStartTime = 0;

    @Override
    public void onPageStart() {
        // Sends the time elapsed since the last onPageEnd and resets to 0, so each interval is
        // sent once; with no earlier onPageEnd nothing is sent.
        if (stayStartTime != 0) {
            long stayTime = System.currentTimeMillis() - stayStartTime;
            AnalyticsTracker.getInstance().trackEvent("lottery_home", "stay", "none", "stay_time", String.valueOf(stayTime));
            stayStartTime = 0;
        }
    }

    @Override
    public void onPageEnd() {
        stayStartTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flushes a pending stay measurement before the fragment goes away.
        onPageStart();
        AdOnlineSettings.getInstance().removeListener(this);
        if (loadSubscription != null && !loadSubscription.isDisposed())
            loadSubscription.dispose();
    }

    private void initViews(View view) {
        // Both arguments are read first because createChildFragment below copies them into each
        // child's arguments.
        showLogo = getArguments().getBoolean("logo", true);
        order = getArguments().getString("order");

        // Rebuilt here instead of relying on the field initializer, because onCreateView can run
        // again on the same instance after an earlier pass removed tabs.
        tabs.clear();
        tabs.add(new TabInfo("关注", "shoucang"));
        tabs.add(new TabInfo("全国", "quanguo"));
        tabs.add(new TabInfo("地方", "difang"));
        tabs.add(new TabInfo("高频", "gaopin"));

        childFragments = new ArrayList<>();
        childFragments.add(createChildFragment(LotteryHomeChildFragment.TYPE_FIRST));
        childFragments.add(createChildFragment(LotteryHomeChildFragment.TYPE_SECOND));
        childFragments.add(createChildFragment(LotteryHomeChildFragment.TYPE_THIRD));

        // 华为渠道不包含高频彩种
        if (!"huawei".equals(SysInfo.installChannelDefault)) {
            childFragments.add(createChildFragment(LotteryHomeChildFragment.TYPE_FOURTH));
        }
        // The adapter reads childFragments live, so the removals below change its page count too.
        pagerAdapter = new ChildPagerAdapter(getChildFragmentManager());

        if (!showLogo) {
            view.findViewById(R.id.logo_home).setVisibility(View.GONE);

            // Without the logo, every package except DaLeTou drops the first tab and its page
            // together, which keeps the two lists aligned.
            if (!isDaLeTou()) {
                tabs.remove(0);
                childFragments.remove(0);
            }
        }

        // 华为渠道不包含高频彩种
        try {
            // Removes the tab tagged "gaopin" so the tab count matches childFragments, which
            // skipped TYPE_FOURTH above for this channel.
            if ("huawei".equals(SysInfo.installChannelDefault)) {
                for (int i = 0; i < tabs.size(); i++) {
                    if ("gaopin".equals(tabs.get(i).tag)) {
                        tabs.remove(i);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        banner = (Banner) view.findViewById(R.id.banner);
        appBar = (AppBarLayout) view.findViewById(R.id.smooth_app_bar_layout);
        // Read before hideAppBar zeroes the height; otherwise showAppBar would have no height to
        // restore.
        appBarHeight = ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).height;

        hideAppBar();
        loadAds();

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Keeps every page alive off-screen, so switching tabs does not recreate the children.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(pageChangeListener);

        ViewGroup tabStrip = (ViewGroup) view.findViewById(R.id.tab_strip);
        Context context = view.getContext();
        int i = 0;
        // Each title view gets its index as its tag; tabClickListener reads it back as the page to
        // show, and selectTab marks strip children by the same index.
        for (TabInfo tabInfo : tabs) {
            TextView textView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.lottery_home_title, tabStrip, false);
            textView.setText(tabInfo.title);
            textView.setTag(i);
            textView.setOnClickListener(tabClickListener);
            tabStrip.addView(textView);
            i++;
        }

        ImageView backIcon = (ImageView) view.findViewById(R.id.logo_home);
        // In these packages the logo becomes a back button that finishes the hosting activity.
        if (isKaijiang() || isKaijiangDaquan() || SysInfo.packageName.equals("fucai3d.main") ||
                SysInfo.packageName.equals("com.pelmebex.kaijiangqixingcai") ||
                SysInfo.packageName.equals("pailiefive.main")) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) backIcon.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            backIcon.setLayoutParams(layoutParams);
            backIcon.setBackgroundResource(R.drawable.back_btn);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Each child receives showLogo, order and its page type, so showLogo and order must already be
     * read from the arguments.
     */
    private Fragment createChildFragment(int type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needLogo", showLogo);
        bundle.putString("order", order);
        bundle.putInt("type", type);

        Fragment fragment = new LotteryHomeChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Serves the prebuilt childFragments; the list, not the adapter, decides page count and order.
     */
    class ChildPagerAdapter extends FragmentPagerAdapter {

        public ChildPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return childFragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            return childFragments.get(position);
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The pager moves first, so selectTab, which saves the pager's current item, saves the
            // clicked index.
            Integer index = (Integer) view.getTag();
            viewPager.setCurrentItem(index, true);

            selectTab(index);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // Fires for swipes, tab clicks and setCurrentItem calls, so the restore and click
            // paths also end up here.
            selectTab(i);
            logTabShown(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Collapses the ad area by setting its layout height to 0; the view stays in the layout.
     */
    private void hideAppBar() {
        CoordinatorLayout.LayoutParams params = ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams());
        params.height = 0;
        appBar.setLayoutParams(params);
    }

    private void showAppBar() {
        CoordinatorLayout.LayoutParams params = ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams());
        params.height = appBarHeight;
        appBar.setLayoutParams(params);
    }

    /**
     * Loads ads of type RESULT_LIST; the app bar is shown only when at least one ad exists, and
     * the banner is started only in that case.
     */
    private void loadAds() {
        adList = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST, null);
        ArrayList<String> imageUrlList = new ArrayList<>();
        if (adList != null) {
            for (int i = 0; i < adList.size(); i++) {
                imageUrlList.add(adList.get(i).imageUrl);
            }
        }
        if (imageUrlList.size() > 0) {
            showAppBar();
        } else {
            hideAppBar();
        }

        if (adList != null && adList.size() > 0) {
            banner.setImages(imageUrlList).setImageLoader(new GlideImageLoader()).setBannerStyle(1).setOnBannerListener(this).start();
        }
    }

    /**
     * Records position, saves viewPager.getCurrentItem() (not position) under lastIndexKey, and
     * marks only the strip child at position as selected.
     */
    private void selectTab(int position) {
        ViewGroup tabStrip = (ViewGroup) rootView.findViewById(R.id.tab_strip);
        currentTab = position;
        PrefsManager.getInstance().edit().putInt(lastIndexKey, viewPager.getCurrentItem()).commit();

        int count = tabStrip.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) tabStrip.getChildAt(i);
            textView.setSelected(position == i);
        }
    }

    public boolean isDaLeTou() {
        return SysInfo.packageName.equals("com.pelmebex.daletou");
    }

    public boolean isKaijiang() {
        return SysInfo.packageName.equals("com.pelmebex.kaijiang");
    }

    public boolean isKaijiangDaquan() {
        return SysInfo.packageName.equals("com.pelmebex.kaijiangdaquan");
    }

    private void initState() {
        // Recent views keep at most 6 entries; the attention list is loaded with a max size of -1
        // under its own key.
        latestViewList.setPrefKey("_vct_latest_view");
        latestViewList.setMaxSize(6);
        latestViewList.load();
        attentionList.setPrefKey("_vct_attention");
        attentionList.setMaxSize(-1);
        attentionList.load();

        // Favorite stats are posted at most once per date string: the date is cached after
        // posting, and only a different cached date triggers a new post.
        String currentDate = TimeUtil.formatDate(System.currentTimeMillis());
        String lastPostDate = CacheUtils.getCacheString(getActivity(), "umeng_fav_date");
        if (!currentDate.equals(lastPostDate)) {
            postFavoriteStats(currentDate);
        }

        // The saved tab defaults to 1 when the first tab is kept (logo shown, or DaLeTou) and to 0
        // otherwise; e.g. without a logo in another package there are at most three tabs, so a
        // stored 3 is reset to 0 below.
        if (showLogo) {
            currentTab = PrefsManager.getInstance().getInt(lastIndexKey, 1);
        } else if (isDaLeTou()) {
            currentTab = PrefsManager.getInstance().getInt(lastIndexKey, 1);
        } else {
            currentTab = PrefsManager.getInstance().getInt(lastIndexKey, 0);
        }
        if (currentTab >= tabs.size()) {
            currentTab = 0;
        }
        // selectTab saves the pager's current item, still 0 from initViews; setCurrentItem then
        // fires onPageSelected when the page changes, which saves the restored index.
        selectTab(currentTab);
        viewPager.setCurrentItem(currentTab);
    }

    // 提交关注到友盟
    private void postFavoriteStats(String lastPostDate) {
        // The date is cached only when the list exists, so a null list leads to another attempt on
        // the next initState.
        ArrayList<String> attentionList = this.attentionList.getItems();
        if (attentionList != null) {
            EventLogger.logEventWithIndex("LOTTERY_FAV_COUNT", getActivity(), attentionList.size(), new String[]{"count", String.valueOf(attentionList.size())});
            for (int i = 0; i < attentionList.size(); i++) {
                EventLogger.logEventWithValues("LOTTERY_FAV_NAME", getActivity(), new String[]{"name", attentionList.get(i)});
            }
            CacheUtils.putCacheString(getActivity(), "umeng_fav_date", lastPostDate);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        postFavToUmeng();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needRefresh) {
            needRefresh = false;
            loadAds();
        }
        // Home data is requested on every resume, and ads are reloaded only after onAdSettingsChanged has
        // flagged them.
        requestLoadData();
    }

    private void postFavToUmeng() {
        // The window is 86,400,000 ms (24 h) from the stored timestamp; Math.abs also blocks
        // posting when the stored time is ahead of the clock.
        long now = System.currentTimeMillis();
        // at most once a day
        if (Math.abs(now - PrefsManager.getInstance().getLong("__last_post_fav", 0L)) < 86400000L) {
            Logger.debug("test", "Not posting fav info to umeng, time not passed yet");
        } else {
            Logger.debug("test", "Posting fav info to umeng, time already passed");
            // The timestamp is saved before the events are sent, so the next post waits a full day
            // even if sending fails.
            PrefsManager.getInstance().edit().putLong("__last_post_fav", now).commit();

            ArrayList<String> attentionList = this.attentionList.getItems();

            // One name event for each favorite, then a single count event.
            for (String attentionLot : attentionList) {
                EventLogger.logEventPair("FAV_LOTT_NAME", "lottery", attentionLot, getContext());
            }

            EventLogger.logEventPair("FAV_LOTT_COUNT", "count", String.valueOf(attentionList.size()), getContext());
        }
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        // Request code 0 refreshes only the first page, which is cast to LotteryHomeChildFragment.
        if (requestCode == 0) {
            LotteryHomeChildFragment fragment = (LotteryHomeChildFragment) (childFragments.get(0));
            fragment.refresh();
        }
    }

    @Override
    public void onBannerClick(int position) {
        // The banner position is shifted down by one, so position 1 opens adList.get(0).
        CommonUtils.handleAdClick(getActivity(), adList.get(position - 1));
    }

    @Override
    public void onAdSettingsChanged() {
        // Only sets the flag; onResume reloads the ads.
        needRefresh = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSuccess() {
        // Rebroadcasts the load result on RxBus as a plain string; neither string matches
        // "loaddata", so subscribeLoadEvent ignores both.
        RxBus.getInstance().post("load_home_data_success");
    }

    @Override
    public void onFailure() {
        RxBus.getInstance().post("failed");
    }
}
