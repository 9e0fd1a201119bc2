/*
 * Shows the past draw results of one lottery, chosen by a code in the fragment arguments, as a
 * paged list with pull-to-refresh and load-more, plus an ad banner, a follow toggle and an
 * optional trend button. ResultAdapter.requestData asks MangoApi for the page at pageIndex, and
 * the reply comes back to this fragment's onSuccess or onError. Both callbacks move pageIndex from
 * the page's nextPage and pass rows to appendResults, which fills the list shared with the adapter
 * and updates the empty and error views. When a request fails, onError tries the same page from
 * the file cache before showing an error. The refreshing, loadingMore and clearOnLoad flags decide
 * whether new rows replace the list or are added to it.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.banner.Banner;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.GlideImageLoader;
import com.pelmebex.common.LotteryTypeConstants;
import com.pelmebex.common.adapter.recycler.ClickableListAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.RecentItemList;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.RefreshListener;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.common.cache.FileCache;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

public class LotteryResultListByKeyFragment extends FragmentBase implements BannerListener, RefreshListener, ResultCallback {
    /**
     * Argument keys: one is used to read the lottery code here, and both are used to pass the code
     * and issue to the detail page.
     */
    private static final String LOTTERY_KEY = "klk11c";
    private static final String LOTTERY_NO = "kli11d";
    private LotteryConfig lotteryConfig;
    private XRecyclerViewWithTips tipsRecyclerView;
    private XRecyclerView recyclerView;
    private CommonViewStatusLayout statusLayout;
    private ResultAdapter resultAdapter;
    /**
     * -1 asks for the first page. After each reply it becomes nextPage - 1, so nextPage 3 gives 2
     * for the next request. It is set to 0 when onSuccess sees no further page.
     */
    int pageIndex = -1;
    /**
     * The same list object is handed to ResultAdapter, so appendResults changes it in place and
     * then notifies the adapter.
     */
    private List results;
    private boolean loadingMore = false;
    private boolean refreshing = false;
    /**
     * Cleared rows only happen when this and refreshing are both true. The auto-fill request in
     * onSuccess sets it false so the extra page is added instead.
     */
    private boolean clearOnLoad = false;
    /**
     * Persisted list of followed lottery codes, shared through its preference key.
     */
    private RecentItemList attentionStore = new RecentItemList();
    private Banner banner;
    private LinearLayout bannerContainer;
    private ArrayList<AdItem> adItems;
    private View adView;

    /**
     * Retry from the error view starts over from the first page with all flags reset.
     */
    ErrorPageView.RetryListener retryListener = new ErrorPageView.RetryListener() {
        @Override
        public void onRetry() {
            resetState();
        }
    };

    public static Fragment newInstance(Bundle arguments) {
        Fragment f = new LotteryResultListByKeyFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the base class already sees the page name there.
        pageName = "历史开奖列表页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_page_2, container, false);
        initBanner(v);
        results = new ArrayList();
        statusLayout = v.findViewById(R.id.list_empty_des);
        tipsRecyclerView = v.findViewById(R.id.xrecycle_list);
        recyclerView = tipsRecyclerView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setHomeStyle(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // startLoad also sets clearOnLoad and resets pageIndex to -1, so a pull-refresh
                // fetches the first page and replaces the list.
                clearOnLoad = true;
                resultAdapter.startLoad(true, false);
            }

            @Override
            public void onLoadMore() {
                // pageIndex is kept from the last reply, so this requests the next page. Because
                // refreshing becomes false, the rows are added to the end.
                resultAdapter.startLoad(false, true);
            }
        });
        String lotteryCode = null;
        // The code comes from the FragmentSpec args when launched that way, otherwise from plain
        // arguments. In the plain-arguments case the page header is hidden, and loadBanners hides
        // the banner too.
        if (spec != null && spec.args != null) {
            lotteryCode = spec.args.getString(LOTTERY_KEY);
        } else if (getArguments() != null) {
            lotteryCode = getArguments().getString(LOTTERY_KEY);
            View headerView = v.findViewById(R.id.page_header_root);
            headerView.setVisibility(View.GONE);
        }
        // Looked up in the global config map by code. Every request and the cache path depend on
        // this config.
        lotteryConfig = ApiPathMap.lotteryConfigs.get(lotteryCode);
        resultAdapter = new ResultAdapter(getActivity(), results);
        recyclerView.setAdapter(resultAdapter);
        // Must run after the adapter exists, because resetState calls resultAdapter.requestData to
        // fire the first request.
        resetState();
        setupTrendButton(lotteryCode, v);
        setupAttention(lotteryConfig, v);
        // Registered so onAdSettingsChanged reloads the banner. It is removed again in onDestroy.
        AdOnlineSettings.getInstance().addListener(this);
        return v;
    }

    private void initBanner(View v) {
        adView = v.findViewById(R.id.ad);
        banner = (Banner) adView.findViewById(R.id.banner);
        bannerContainer = (LinearLayout) adView.findViewById(R.id.ll_banner);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is screen width × 249 / 1080 in integer math. A 1080 px screen gives 249 px, and
        // 720 px gives 166 px.
        lp.height = CommonUtils.getScreenWidth(getActivity()) * 249 / 1080;
        bannerContainer.setLayoutParams(lp);
    }

    private void resetState() {
        refreshing = false;
        loadingMore = false;
        clearOnLoad = false;
        pageIndex = -1;
        // Issues a new request for the first page. The reply lands in onSuccess or onError.
        resultAdapter.requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banners are rebuilt on every resume, so ad changes made while the page was hidden take
        // effect.
        loadBanners();
    }

    private void setupAttention(final LotteryConfig config, View v) {
        attentionStore.setPrefKey("_vct_attention");
        attentionStore.setMaxSize(-1);
        // Loads the stored entries so indexOf below reflects earlier choices.
        attentionStore.load();
        final View attentionView = v.findViewById(R.id.attention);
        CommonUtils.setVisibilityAll(View.VISIBLE, attentionView);
        // Selected state marks whether this lottery's code is already followed.
        attentionView.setSelected(attentionStore.indexOf(config.code) != -1);
        attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click toggles following: it removes the code if present, otherwise inserts
                // it at index 1. A toast reports the change.
                int i = attentionStore.indexOf(config.code);
                if (i != -1) {
                    CommonUtils.showToast("取消关注" + config.name, getActivity());
                    attentionStore.removeAt(i);
                    attentionView.setSelected(false);
                } else {
                    CommonUtils.showToast("添加关注" + config.name, getActivity());
                    attentionStore.insert(config.code, 1);
                    attentionView.setSelected(true);
                }
            }
        });
    }

    private void setupTrendButton(String lotteryCode, View v) {
        final LotteryBase.LotteryType lotteryType = TrendUtil.findTypeByCode(lotteryCode);
        boolean supported = false;
        // The trend button stays as the layout leaves it unless the lottery type is one of
        // LotteryTypeConstants.lotteryTypes.
        for (int i = 0; i < LotteryTypeConstants.lotteryTypes.length; i++) {
            if (lotteryType == LotteryTypeConstants.lotteryTypes[i]) {
                supported = true;
                break;
            }
        }
        if (!supported)
            return;
        ImageView trendButton = v.findViewById(R.id.trendBtn);
        trendButton.setImageResource(R.drawable.icon_btn_trend);
        trendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the trend page with the code derived back from the lottery type under
                // "lottery_key".
                FragmentLauncher.launch(getActivity(), new FragmentSpec(TrendFeatureFragment.class).putString("lottery_key", TrendUtil.getCodeByType(lotteryType)));
            }
        });
        trendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public String getDefaultPageName() {
        return "lottery_list";
    }

    @Override
    public void onSuccess(int requestId, Object result, Object callback) {
        LotteryResultPage page = (LotteryResultPage) result;
        // nextPage 0 means there are no further pages, so load-more is marked finished and
        // pageIndex is set to 0.
        if (page.nextPage == 0) {
            updateLoadMoreState(false);
            pageIndex = 0;
        } else {
            pageIndex = page.nextPage - 1;
            updateLoadMoreState(true);
        }
        appendResults(page.results, true);
        // Fills a short page automatically. If more pages exist, no load-more is in progress and
        // fewer than 10 rows came back, the next page is fetched at once. For example, 6 rows with
        // nextPage 2 requests page 1, and the rows are added rather than cleared.
        if (page.nextPage != 0 && !loadingMore && page.results.size() < 10) {
            clearOnLoad = false;
            resultAdapter.requestData();
        }
    }

    @Override
    public boolean onError(int requestId, Object errorResp, Object callback) {
        try {
            // pageIndex still holds the index the failed request used, because it only changes in
            // callbacks. So this path names the cached copy of that same page.
            final String cacheUrlPath = "v6/lotterynums/list/" + lotteryConfig.code + "/" + Integer.toString(pageIndex);
            String cacheUrl = ApiUrlBuilder.getInstance().apiHostUrl(false, cacheUrlPath);
            String json = FileCache.readCache(cacheUrl, getActivity());
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                LotteryResultPage page = AdJsonParser.parseLotteryList(object, lotteryConfig);
                // Unlike onSuccess, a cached page with nextPage 0 leaves pageIndex unchanged.
                if (page.nextPage == 0) {
                    updateLoadMoreState(false);
                } else {
                    pageIndex = page.nextPage - 1;
                    updateLoadMoreState(true);
                }
                // false makes the refresh tip and the empty view show their error forms even
                // though cached rows appear.
                appendResults(page.results, false);
                // Returning true after using the cache skips the base class error handling.
                return true;
            } else {
                // With no cache, the refresh tip and empty view show failure before the base
                // handler runs. The base handler also runs if parsing throws.
                updateErrorState(false);
                updateEmptyState(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onError(requestId, errorResp, callback);
    }

    @Override
    public void onAdSettingsChanged() {
        this.loadBanners();
    }

    @Override
    public void onBannerClick(int position) {
        // The banner position is reduced by one before indexing, so position 1 maps to adItems[0].
        // adImageList was built in the same order as adItems.
        final AdItem item = adItems.get(position - 1);
        CommonUtils.handleAdClick(getActivity(), item);
    }

    private void loadBanners() {
        adItems = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.HISTORY_RESULT_BANNER, null);
        ArrayList<String> adImageList = new ArrayList<>();
        if (adItems != null) {
            for (int i = 0; i < adItems.size(); i++) {
                adImageList.add(adItems.get(i).imageUrl);
            }
        }
        // The banner is hidden whenever the fragment has arguments. Otherwise it shows only when
        // at least one ad image exists.
        if (getArguments() != null) {
            setBannerVisible(false);
        } else if (adImageList.size() > 0) {
            setBannerVisible(true);
        } else {
            setBannerVisible(false);
        }

        // The banner is only configured and started when there are ads. Otherwise it keeps its
        // previous images but stays hidden.
        if (adItems != null && adItems.size() > 0) {
            banner.setImages(adImageList)
                    .setImageLoader(new GlideImageLoader())
                    .setBannerStyle(1)
                    .setOnBannerListener(this)
                    .start();
        }

    }

    private void setBannerVisible(boolean visible) {
        if (visible) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    class ResultAdapter extends ClickableListAdapter {
        /**
         * Issue number of the first row clicked. Later clicks log how far their issue is from it;
         * base 120 and a click on 115 logs 5. A non-numeric issue throws, which is caught, and
         * navigation still happens.
         */
        private int baseIssue = 0;

        public ResultAdapter(Context context, List dataSet) {
            super(context, dataSet);
        }

        public void requestData() {
            // Uses the fragment's current pageIndex with request id 0. The result goes to the
            // fragment's callbacks, not to the adapter.
            MangoApi.getInstance().getLotteryNumsList(
                    0, LotteryResultListByKeyFragment.this, lotteryConfig,
                    pageIndex);
        }

        @Override
        public void convert(ItemViewHolder holder, int position, final Object item) {
            if (item instanceof LotteryResult) {
                final LotteryResult result = (LotteryResult) item;
                // Rows without extra numbers use the plain item layout's lottery_result view. Rows
                // with extra numbers match view type 2 and use the f3d layout's view ids.
                if (TextUtils.isEmpty(result.extra)) {
                    holder.setText2(R.id.issue, result.issue + "期");
                    holder.setText2(R.id.time, result.timeText);
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(result.openTime));
                    holder.getTextView(R.id.week).setText(TimeUtil.getWeekday(result.openTime));
                    LotteryResultView2 view = (LotteryResultView2) holder.getView(R.id.lottery_result);
                    view.setLotteryResult(result);
                } else {
                    holder.setText2(R.id.issue, result.issue + "期");
                    holder.setText2(R.id.time, result.timeText + "开奖");
                    holder.setText2(R.id.week, TimeUtil.getWeekday(result.openTime));

                    LotteryResultView2 view = (LotteryResultView2) holder.getView(R.id.lottery_view);
                    view.setLotteryResult(result);
                    if (!TextUtils.isEmpty(result.extra)) {
                        CommonUtils.setVisibilityAll(View.VISIBLE, holder.getView(R.id.shiji_container));
                        RedOnlyLotteryResult f3dResult = new RedOnlyLotteryResult();
                        // extra holds comma-separated numbers: "1,2,3" gives three numbers in the
                        // second result view.
                        f3dResult.numbers = result.extra.split(",");

                        LotteryResultView2 extraView = (LotteryResultView2) holder.getView(R.id.extra_lottery_view);
                        extraView.setLotteryResult(f3dResult);
                    } else {
                        CommonUtils.setVisibilityAll(View.GONE, holder.getView(R.id.shiji_container));
                    }
                }
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (baseIssue == 0) {
                                baseIssue = Integer.parseInt(result.issue);
                            } else {
                                Analytics.INSTANCE.trackEvent(pageName, "", "历史开奖列表", new String[]{"彩种", TrendUtil.getNameByCode(result.config.code), "与最新一期的差值", String.valueOf(Math.abs(Integer.parseInt(result.issue) - baseIssue))});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The detail page gets the lottery code, the issue and the whole result as
                        // a parcelable.
                        Bundle arguments = new Bundle();
                        arguments.putParcelable("lottery_result", result);
                        FragmentLauncher.launch(getActivity(), new FragmentSpec(LotteryResultDetailFragment.class)
                                .setTitle(result.config.name)
                                .putString(LOTTERY_KEY, result.config.code)
                                .putString(LOTTERY_NO, result.issue)
                                .putAll(arguments));
                    }
                });
            }
        }

        @Override
        public int getLayoutId(int viewType) {
            // Only type 2 (rows with extra numbers) uses the f3d layout. Types 6 and 0 use the
            // plain item layout.
            if (viewType == 2) {
                return R.layout.list_entry_lottery_f3d_result;
            }
            return R.layout.list_entry_lottery_item_result;
        }

        @Override
        public int getViewType(int position, Object item) {
            if (item instanceof LotteryResult) {
                LotteryResult result = (LotteryResult) item;
                if (!TextUtils.isEmpty(result.extra)) {
                    return 2;
                }
                return 6;
            } else
                return 0;
        }


        /**
         * Copies both flags to the fragment, makes clearOnLoad follow refreshing, and resets
         * pageIndex to -1 only for a refresh that is not a load-more.
         */
        public void startLoad(boolean refreshing, boolean loadMore) {
            LotteryResultListByKeyFragment.this.refreshing = refreshing;
            LotteryResultListByKeyFragment.this.loadingMore = loadMore;
            clearOnLoad = LotteryResultListByKeyFragment.this.refreshing;
            if (LotteryResultListByKeyFragment.this.refreshing && !loadingMore)
                pageIndex = -1;
            requestData();
        }
    }

    /**
     * true ends the current load-more indicator. false tells the list that nothing more can load.
     */
    public void updateLoadMoreState(boolean hasLoadMore) {
        if (hasLoadMore)
            recyclerView.loadMoreComplete();
        else
            recyclerView.noMoreLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addListener in onCreateView so settings changes no longer reach this
        // fragment.
        AdOnlineSettings.getInstance().removeListener(this);
    }
    private void appendResults(ArrayList<LotteryResult> results, boolean isSuccess) {
        // Clears only during a clearing refresh, so load-more, auto-fill and cache rows are added
        // to existing ones.
        if (refreshing && clearOnLoad) {
            this.results.clear();
        }
        this.results.addAll(results);
        updateErrorState(isSuccess);
        updateEmptyState(isSuccess);
        resultAdapter.notifyDataSetChanged();
    }

    private void updateEmptyState(boolean isSuccess) {
        // The status layout replaces the list only when no rows exist. Success shows the empty
        // view. Failure sets retry and shows a server or network error, depending on connectivity.
        if (this.results.size() <= 0) {
            tipsRecyclerView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            if(isSuccess){
                statusLayout.showEmpty("");
            }else {
                //发生错误，显示无数据视图
                statusLayout.setOnClickToRetry(retryListener);
                //当前网络正常的时候
                if (CommonUtils.isNetworkAvailable(getContext())) {
                    statusLayout.showError("", true);
                } else {//显示网络错误视图
                    statusLayout.showNetworkError();
                }
            }

        } else {
            tipsRecyclerView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    private void updateErrorState(boolean isSuccess) {
        // Acts only for a clearing refresh: it ends the pull-refresh animation and shows no tip on
        // success, or a network or server tip on failure.
        if (refreshing && clearOnLoad) {
            recyclerView.refreshComplete();
            if(isSuccess){
                tipsRecyclerView.showTips(ErrorPageEnum.NONE, "");
            }else {
                if(!CommonUtils.isNetworkAvailable(getActivity())) {
                    tipsRecyclerView.showTips(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    tipsRecyclerView.showTips(ErrorPageEnum.SERVER_ERROR, "");
                }
            }
        }
    }
}
