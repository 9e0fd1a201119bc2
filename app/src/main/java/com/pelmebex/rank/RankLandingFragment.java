/*
 * Shows a pager of lottery lists, one tab per lottery key, each filled by a RankListAdapter, under
 * an ad banner that only takes space when there are ads. onCreateView restores the last selected
 * tab from preferences and orders the tabs so the belong_model lottery comes first. It then
 * installs RankPagerAdapter through loadPages(), either at once or later from resumeIfNeeded().
 * The adapter builds the starting page's list immediately; every other page shows a loading layout
 * until it is first selected. The go_plan button checks the session as task 9, and onSuccess or
 * onError then opens WebViewForPayActivity for the current tab's lottery key, with or without a
 * sid.
 */
package com.pelmebex.rank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmebex.activity.WebViewForPayActivity;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.banner.Banner;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.GlideImageLoader;
import com.pelmebex.common.fragment.FavouriteFragment;
import com.pelmebex.rank.SearchFragment;
import com.pelmebex.common.trend.TrendOptionsPopup;
import com.pelmebex.common.util.OnSingleClickListener;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.RefreshListener;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.PagerSlidingTabStrip;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.core.view.ErrorPageView.RetryListener;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

/**
 * Serves as the click handler for the settings button, menu entries and back button, as the banner
 * click listener, as the listener registered with AdOnlineSettings, and as the ResultCallback for
 * the task 9 session check.
 */
public class RankLandingFragment extends FragmentBase implements View.OnClickListener, BannerListener, RefreshListener, ResultCallback {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private PopupMenu moreMenu;

    /**
     * Lottery key from the belong_model argument, or shuangseqiu when it is empty. It decides the
     * tab order, whether the menu's predict entry shows and whether the back button shows.
     */
    private String belongModel;// 来源页数据
    private AppBarLayout appBarLayout;
    private Banner banner;
    private ArrayList<AdItem> adItems;
    /**
     * Height from the layout, captured before the first hideAppBar() so that showAppBar() can
     * restore it.
     */
    private int appBarExpandedHeight;

    private RankPagerAdapter pagerAdapter;
    /**
     * Set once loadPages() installs the adapter, so that neither retry nor resumeIfNeeded() builds
     * a second one.
     */
    private boolean pagesLoaded = false;
    /**
     * Preferences key for the last selected tab. It is read at view creation and written on every
     * tab selection.
     */
    private String lastIndexKey = "Pager_Last_Index";
    /**
     * Selected tab position; openPredictPage() takes the lottery key at this index.
     */
    private int currentIndex = 0;
    private int pendingIndex = 0;
    private CommonViewStatusLayout emptyStatusLayout;
    /**
     * Time of the last onPageEnd(); 0 means there is no stay time waiting to be reported.
     */
    private long stayStartTime = 0;
    private boolean needRefresh;
    /**
     * These start as the shared TrendOptionsPopup arrays and are replaced in applyTabConfig().
     * RankPagerAdapter reads them for its count, titles and keys.
     */
    private String[] tabKeys = TrendOptionsPopup.lotteryKeys;
    private String[] tabNames = TrendOptionsPopup.lotteryNames;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_landing, container, false);

        // Restored before loadPages(), so the adapter's initialPosition and the first
        // setCurrentItem() both use the tab chosen last time.
        currentIndex = PrefsManager.getInstance().getInt(lastIndexKey, 0);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.PagerTabStrip);
        // These titles are replaced later in this method by applyTabConfig(), once the order for
        // belongModel is known.
        tabStrip.setTabTitle(TrendOptionsPopup.lotteryNames);

        belongModel = getArguments().getString("belong_model");
        if (TextUtils.isEmpty(belongModel)) {
            belongModel = "shuangseqiu";
        }
        CommonUtils.setClickListenerById(view, R.id.set_btn, this);

        view.findViewById(R.id.go_plan).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The prediction page needs a lottery key from the adapter, so the tap does
                // nothing until loadPages() has run. With a signed-in user, the session is first
                // checked as task 9 and the callbacks open the page; otherwise the page opens at
                // once without a sid.
                if (pagerAdapter != null) {
                    if (User.getCurrent() != null) {
                        MangoApi.getInstance().checkSid(9, RankLandingFragment.this);
                    } else {
                        openPredictPage(false);
                    }

                }
            }
        });

        CommonUtils.applyIconTypefaceById(getActivity(), view, R.id.more);
        View moreMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.ranklanding_more_option_layout, null);
        moreMenu = new PopupMenu(moreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The menu's predict entry appears only for a shuangseqiu source, which includes a missing
        // belong_model.
        if (belongModel.equals("shuangseqiu")){
            TextView goto_jingcaidantuo = (TextView) moreMenu.findView(R.id.goto_predict);
            goto_jingcaidantuo.setVisibility(View.VISIBLE);
        }
        // The back button appears for a daletou source outside the daletou app package, and for
        // every source inside the kaijiang app package.
        if ((belongModel.equals("daletou") && !isDaletouApp()) || isKaijiangApp()){
            Button btn = (Button) view.findViewById(R.id.rank_back_btn);
            btn.setVisibility(View.VISIBLE);
            CommonUtils.setClickListenerById(view, R.id.rank_back_btn, this);
        }
        moreMenu.setOnClickListeners(this,
                R.id.goto_myfavorite,
                R.id.goto_search,
                R.id.goto_predict);
        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenu.showAsDropDown(v);
            }
        });

        banner = (Banner) view.findViewById(R.id.rank_landing_banner);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.rank_landing_app_bar_layout);
        // Must be read before hideAppBar() sets the height to 0. In the other order, 0 would be
        // stored and showAppBar() could never expand the bar.
        appBarExpandedHeight = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).height;
        // The bar starts collapsed; loadBanner() expands it only when there are ads to show.
        hideAppBar();
        loadBanner();

        viewPager = (ViewPager) view.findViewById(R.id.pager);

        emptyStatusLayout = (CommonViewStatusLayout) view.findViewById(R.id.empty_des);
        emptyStatusLayout.setOnClickToRetry(new RetryListener() {
            @Override
            public void onRetry() {
                // loadPages() does nothing once pagesLoaded is set. If the network is still down,
                // it shows the network error again.
                emptyStatusLayout.showLoading("", true);
                loadPages();
            }
        });

        // Reset on each view creation, so a new view gets a new adapter for its new ViewPager.
        pagesLoaded = false;
        // When key_is_need_refresh is true, loading waits for resumeIfNeeded().
        resumePending = getArguments().getBoolean("key_is_need_refresh", false);
        if (!resumePending) {
            loadPages();
        }
        // This runs after loadPages(). With no network, the pager is hidden and the error view is
        // shown instead.
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            viewPager.setVisibility(View.GONE);
            emptyStatusLayout.setVisibility(View.VISIBLE);
            emptyStatusLayout.showNetworkError();
        } else {
            viewPager.setVisibility(View.VISIBLE);
            emptyStatusLayout.setVisibility(View.GONE);
        }

        // Sets this fragment's key and name arrays that RankPagerAdapter reads on every call. The
        // adapter therefore follows the order set here, not the order at creation.
        applyTabConfig();

        tabStrip.setViewPager(viewPager);
        // The strip's listener records each selection. RankPagerAdapter gets its own page
        // callbacks through addOnPageChangeListener in loadPages().
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The stored value is a position in the current order, which depends on
                // belongModel. The same index can therefore mean a different lottery when the page
                // is opened from another source.
                PrefsManager.getInstance().putInt(lastIndexKey, position);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Paired with removeListener in onDestroy(). Ad changes only set needRefresh, which
        // onResume() handles.
        AdOnlineSettings.getInstance().addListener(this);

        return view;
    }

    /**
     * These two package-name checks decide whether the back button shows in onCreateView().
     */
    public boolean isKaijiangApp() {
        return SysInfo.packageName.equals("com.pelmebex.kaijiang");
    }

    public boolean isDaletouApp() {
        return SysInfo.packageName.equals("com.pelmebex.kaijiangdaletou");
    }

    /**
     * Setting the layout height to 0 leaves the banner area taking no space.
     */
    private void hideAppBar() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        lp.height = 0;
        appBarLayout.setLayoutParams(lp);
    }

    private void loadBanner() {
        // A null list and an empty list both lead to a hidden bar. One imageUrl is collected per
        // item, in order, so urls and adItems have the same size.
        adItems = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.PREDICTION_LIST, null);
        List<String> urls = new ArrayList<>();
        if (adItems != null) {
            for (int i = 0; i < adItems.size(); i++) {
                urls.add(adItems.get(i).imageUrl);
            }
        }
        // The bar is shown only when the channel is allowed and at least one URL was collected.
        // The check below repeats this using the items, which are equal in count, before starting
        // the banner.
        if (!AdOnlineSettings.getInstance().isChannelAllowed() || urls.size() <= 0) {
            hideAppBar();
        } else {
            showAppBar();
        }
        if (!AdOnlineSettings.getInstance().isChannelAllowed() || adItems == null || adItems.size() <= 0) {
            return;
        }
        //设置图片加载器
        banner.setImages(urls).setImageLoader(new GlideImageLoader()).setBannerStyle(1).setOnBannerListener(this).start();
    }

    /**
     * Restores the height captured in onCreateView().
     */
    private void showAppBar() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        lp.height = appBarExpandedHeight;
        appBarLayout.setLayoutParams(lp);
    }

    @Override
    public void onPageStart() {
        if (stayStartTime != 0) {
            AnalyticsTracker.getInstance().trackEvent("rank_landing", "stay", "none", "stay_time", String.valueOf(System.currentTimeMillis() - stayStartTime));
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
        // Reports any stay time still pending from an onPageEnd() before the fragment goes away.
        onPageStart();
        AdOnlineSettings.getInstance().removeListener(this);

        viewPager.removeAllViews();
        viewPager = null;
    }

    @Override
    public void onBannerClick(int position) {
        // The banner position is shifted by one, so position 1 opens adItems.get(0).
        CommonUtils.handleAdClick(getActivity(), adItems.get(position - 1));
    }

    /**
     * Writes the static TrendOptionsPopup arrays, and any other reader of those fields sees the
     * new order. Each branch puts belongModel first and keeps keys and names aligned. An unknown
     * key leaves the static arrays unchanged but still copies them into tabKeys and tabNames.
     */
    private void applyTabConfig() {
        if (!TextUtils.isEmpty(belongModel)) {
            if (belongModel.equals("shuangseqiu")) {
                TrendOptionsPopup.lotteryKeys = new String[]{"shuangseqiu", "daletou", "fucai3d", "pailie3", "qilecai"};
                TrendOptionsPopup.lotteryNames = new String[]{"双色球", "大乐透", "福彩3D", "排列3", "七乐彩"};
            } else if (belongModel.equals("daletou")) {
                TrendOptionsPopup.lotteryKeys = new String[]{"daletou", "fucai3d", "shuangseqiu", "pailie3", "qilecai"};
                TrendOptionsPopup.lotteryNames = new String[]{"大乐透", "福彩3D", "双色球", "排列3", "七乐彩"};
            } else if (belongModel.equals("fucai3d")) {
                TrendOptionsPopup.lotteryKeys = new String[]{"fucai3d", "shuangseqiu", "daletou", "pailie3", "qilecai"};
                TrendOptionsPopup.lotteryNames = new String[]{"福彩3D", "双色球", "大乐透", "排列3", "七乐彩"};
            } else if (belongModel.equals("pailie3")) {
                TrendOptionsPopup.lotteryKeys = new String[]{"pailie3", "shuangseqiu", "daletou", "fucai3d", "qilecai"};
                TrendOptionsPopup.lotteryNames = new String[]{"排列3", "双色球", "大乐透", "福彩3D", "七乐彩"};
            } else if (belongModel.equals("qilecai")) {
                TrendOptionsPopup.lotteryKeys = new String[]{"qilecai", "pailie3","shuangseqiu", "daletou", "fucai3d"};
                TrendOptionsPopup.lotteryNames = new String[]{"七乐彩","排列3", "双色球", "大乐透", "福彩3D"};
            }
            tabKeys = TrendOptionsPopup.lotteryKeys;
            tabNames = TrendOptionsPopup.lotteryNames;
            tabStrip.setTabTitle(TrendOptionsPopup.lotteryNames);
        }
    }

    private void loadPages() {

        // Builds the adapter at most once per view and only when there is a network. Its initial
        // position is currentIndex, so that page builds its list straight away.
        if (!pagesLoaded && CommonUtils.isNetworkAvailable(getActivity())) {
            pagerAdapter = new RankPagerAdapter(currentIndex);
            // A limit of 5 keeps every page within five positions of the current one. With the
            // five tabs applyTabConfig sets, no page is destroyed, and each list, once built,
            // stays alive.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setAdapter(pagerAdapter);
            // The adapter also listens to the pager, so that selecting a placeholder page builds
            // its list in onPageSelected().
            viewPager.addOnPageChangeListener(pagerAdapter);

            pagesLoaded = true;

            viewPager.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(currentIndex);
            emptyStatusLayout.setVisibility(View.GONE);

            // The preference flag is set right after the notice is shown, so the notice appears
            // only until that flag exists.
            if (!PrefsManager.getInstance().getBoolean("key_ranklist_tip")) {
                CommonDialog.show(getActivity(), "重要提示", "1. 专家的预测仅供参考, 预测成绩有起伏，可以先观察几期，谨慎购买，不要盲从。\n\n2. 收费专家的预测号码会在开奖10分钟前提前公布。",
                        "知道了", false);
                PrefsManager.getInstance().putBoolean("key_ranklist_tip", true);
            }
        } else if (!pagesLoaded && !CommonUtils.isNetworkAvailable(getActivity())) {
            emptyStatusLayout.showNetworkError();
        }
    }

    @Override
    public void resumeIfNeeded() {
        // A deferred load runs only once; later calls see pagesLoaded and return.
        if (resumePending && !pagesLoaded) {
            loadPages();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Search and favourites both open through openIfLoggedIn with a FragmentSpec that carries
        // no arguments.
        if (id == R.id.goto_search) {
            LoginManager.getInstance().openIfLoggedIn(v.getContext(), new FragmentSpec(SearchFragment.class, null));
        } else if (id == R.id.goto_myfavorite) {

            LoginManager.getInstance().openIfLoggedIn(v.getContext(), new FragmentSpec(FavouriteFragment.class, null));

        } else if (id == R.id.goto_predict) {
            // Opens the web page from getMasterLoginUrl with two extra boolean flags, also through
            // openIfLoggedIn.
            FragmentSpec fs = WebviewFragmentWithRefreshOnResume.createSpec(MangoApi.getInstance().getMasterLoginUrl("master_home_page_v1"), "加载中...", true, true, true, false)
                    .putBoolean("ksenfp_c0032_", true)
                    .putBoolean("KUWTAST_c0032_", true);

            LoginManager.getInstance().openIfLoggedIn(getActivity(), fs);

        } else if (id == R.id.rank_back_btn) {
            // Closes the whole hosting activity, not just this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one onAdSettingsChanged() call causes exactly one
        // banner reload on the next resume.
        if (needRefresh) {
            needRefresh = false;
            loadBanner();
        }
    }

    @Override
    public void onAdSettingsChanged() {
        // Only the flag is set here; the banner is reloaded in onResume().
        needRefresh = true;
    }

    /**
     * Creates one FrameLayout per tab and caches it by position in pageLayouts. Lists are built
     * only for the starting page and for pages when they are first selected.
     */
    class RankPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, Runnable {
        HashMap<Integer, FrameLayout> pageLayouts = new HashMap<Integer, FrameLayout>();
        Handler handler = new Handler();
        /**
         * These hold the views of the most recently built page only, because each createPageView()
         * call overwrites them.
         */
        private XRecyclerViewWithTips recyclerWrapper;
        private CommonViewStatusLayout emptyLayout;

        private int initialPosition = 0;

        public RankPagerAdapter(int initialPosition) {
            this.initialPosition = initialPosition;
        }

        @Override
        public int getCount() {
            // Reads the fragment fields on every call, so the count follows applyTabConfig().
            return tabKeys.length;
        }

        public String getLotteryKey(int position) {
            return tabKeys[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.d("test", "calling destroyitem " + position);
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Containers are cached by position. A container is added to the ViewPager only while
            // it is still empty, that is, on its first instantiation.
            FrameLayout container2 = pageLayouts.get(position);
            if (container2 == null) {
                container2 = new FrameLayout(container.getContext());
                pageLayouts.put(position, container2);
            }

            if (container2.getChildCount() == 0) {
                // The starting page gets the loading layout plus its list, giving two children.
                // Other pages get only the loading layout, one child, and onPageSelected() looks
                // for exactly that.
                if (position == initialPosition) {
                    LayoutInflater.from(container.getContext()).inflate(R.layout.loading, container2);
                    container2.addView(createPageView(container2, position));
                } else { // 占位，选中该页时再加载列表
                    LayoutInflater.from(container.getContext()).inflate(R.layout.loading, container2);
                }

                container.addView(container2);
            }

            return container2;
        }

        /**
         * Inflates the list layout, enables pull-to-refresh without load-more, and starts loading.
         * A pull-to-refresh marks the adapter as refreshing and loads again.
         */
        private View createPageView(ViewGroup container, int position) {
            View view = LayoutInflater.from(RankLandingFragment.this.getActivity()).inflate(
                    R.layout.fragment_buyrecord_list, container, false);

            recyclerWrapper = (XRecyclerViewWithTips) view.findViewById(R.id.xrecycle_list);
            emptyLayout = (CommonViewStatusLayout) view.findViewById(R.id.ll_empty);
            XRecyclerView recyclerView = recyclerWrapper.getRecyclerView();
            recyclerView.setLayoutManager(new LinearLayoutManager(RankLandingFragment.this.getActivity()));
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(false);
            recyclerView.setRefreshProgressStyle(-1);
            recyclerView.setLoadingMoreProgressStyle(-1);

            // Uses the tab key at this position, so the list follows the order set by
            // applyTabConfig().
            final RankListAdapter adapter = new RankListAdapter(getActivity(), tabKeys[position], recyclerView, recyclerWrapper, emptyLayout);
            adapter.registerAdapterDataObserver(dataObserver);

            adapter.loadData();
            // the lottery's rank categories (RankManager) come with the landing reply
            MangoApi.getInstance().getRankLanding(0, null, tabKeys[position], RankManager.getCategories(tabKeys[position]));
            recyclerView.setAdapter(adapter);

            recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    adapter.setRefreshing(true);
                    adapter.loadData();
                }

                @Override
                public void onLoadMore() {

                }

            });

            return view;
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            // Builds a list only for a cached container that holds just its loading layout. Once
            // the list is added there are two children, so later selections do nothing. The
            // instanceof check skips a lone child that is already a RecyclerView.
            FrameLayout container2 = pageLayouts.get(i);
            if (container2 == null) return;
            if (container2.getChildCount() != 1) return;
            if (container2.getChildAt(0) instanceof RecyclerView) return;

            container2.addView(createPageView(container2, i));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        /**
         * Each change notification from a page's RankListAdapter posts this adapter's run() to the
         * Handler created with it.
         */
        private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                handler.post(RankPagerAdapter.this);
            }
        };

        @Override
        public void run() {

        }

    }

    @Override
    public void onSuccess(int task, Object t, Object tag) {
        // Task 9 is the session check started by the go_plan button. If is_login is anything but
        // 1, the page opens without a sid and the stored user is then cleared.
        if (task == 9) {
            JSONObject jo = (JSONObject) t;
            JSONObject data = jo.optJSONObject("data");
            int is_login = data.optInt("is_login");
            if (is_login != 1) {
                // 未登陆，调取predictcountindex接口
                openPredictPage(false);
                User.clear(getActivity());
            } else {
                // 已登陆，调取predictcountindex接口
                openPredictPage(true);
            }
        }
    }

    /**
     * The lottery key always comes from the tab at currentIndex, so pagerAdapter must exist; the
     * go_plan button checks this before any call can reach here. Without a sid, the URL ends at
     * the key, for example lottery_key=daletou.
     */
    private void openPredictPage(boolean withSid){
        Intent intent = new Intent(getActivity(), WebViewForPayActivity.class);

        intent.putExtra("title", "");
        // For example, key "daletou" with withSid true and a current user gives
        // "v7/predict/predictcountindex?lottery_key=daletou&sid=" plus that user's sid.
        String appendParameter = "v7/predict/predictcountindex?lottery_key=";
        if(withSid) {
            intent.putExtra(
                    "url",
                    ApiUrlBuilder.getInstance().buildUrl(
                            appendParameter + pagerAdapter.getLotteryKey(currentIndex)
                                    + (User.getCurrent() == null ? "" : "&sid="
                                    + User.getCurrent().sessionId)));
        } else {
            intent.putExtra(
                    "url",
                    ApiUrlBuilder.getInstance().buildUrl(
                            appendParameter + pagerAdapter.getLotteryKey(currentIndex)));
        }
        // The key is also passed as its own extra, next to the URL that contains it.
        intent.putExtra("lottery_key", pagerAdapter.getLotteryKey(currentIndex));
        startActivity(intent);
    }

    @Override
    public boolean onError(int task, Object t, Object tag) {
        // A failed session check still opens the page with a sid and returns false. Other tasks
        // fall through to the base handling.
        if (task == 9) {
            openPredictPage(true);
            return false;
        }
        return super.onError(task, t, tag);
    }
}
