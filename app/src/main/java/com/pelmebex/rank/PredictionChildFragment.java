/*
 * Shows one lottery's list of recommended experts inside a pager tab, under a header row of four
 * links to ranking, streak, newest-publish and notice screens. Rows cached from the last good
 * first page are shown at once, and the network first page is asked for only once, the first time
 * the view exists while the fragment is user-visible. MangoApi replies come back through onSuccess
 * and onError, told apart by flag: 1 for the first page or a pull refresh, 0 for a load-more page.
 * All of these share the items list, pageIndex and the adapter: a first page replaces the rows and
 * load-more appends to them.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.fragment.PredictionNewPublishFragment;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictionChildFragment extends Fragment implements View.OnClickListener,
        ResultCallback {

    private XRecyclerView recyclerView;
    private ArrayList<RecommendItem> items;
    private PredictionAdapter listAdapter;
    private String lotteryKey;
    /**
     * Rows requested per call, for both first-page and load-more requests.
     */
    private int pageSize = 10;
    /**
     * Page number sent by the next load-more call. A successful first page sets it to 0, and each
     * non-empty load-more page adds one.
     */
    private int pageIndex;
    private View headerView;
    /**
     * viewCreated blocks loading before onCreateView has built the list. visibleLoaded records
     * that the fragment has been shown at least once.
     */
    protected boolean viewCreated = false, visibleLoaded = false;
    private String cacheKey;
    /**
     * The lottery key is added to this prefix, so each tab keeps its own cached first-page JSON.
     */
    private final String cacheKeyPrefix = "prediction_child_data_cache";
    private XRecyclerViewWithTips listContainer;
    /**
     * Set by pull-to-refresh and cleared in onPause. It only decides whether a successful first
     * page clears the list's tip.
     */
    private boolean refreshing;
    /**
     * Makes sure the automatic first-page request happens only once per instance. Later reloads
     * come from pull-to-refresh or the retry button.
     */
    private boolean firstLoad = true;
    /**
     * Passed to RecommendItem.parseList with every parsed page.
     */
    private String priceKey;
    private CommonViewStatusLayout statusLayout;

    /**
     * The two values are read back under the same keys in onCreateView, so the fragment must be
     * built here for getArguments to hold them.
     */
    public static PredictionChildFragment newInstance(String key, String isPaidKey) {
        PredictionChildFragment fragment = new PredictionChildFragment();
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString("lotteryKey", key);
        argumentsBundle.putString("isPaidKey", isPaidKey);
        fragment.setArguments(argumentsBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prediction_child_layout, container, false);
        viewCreated = true;
        items = new ArrayList<>();
        listContainer = (XRecyclerViewWithTips) view.findViewById(R.id.list);
        statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.empty_view);
        recyclerView = listContainer.getRecyclerView();
        lotteryKey = getArguments().getString("lotteryKey");
        priceKey = getArguments().getString("isPaidKey");
        setupRecycler(inflater, recyclerView);
        // Cached JSON is appended before any request goes out, so rows appear at once. A later
        // first-page reply clears them and puts fresh rows in their place.
        cacheKey = cacheKeyPrefix + lotteryKey;
        if (!TextUtils.isEmpty(CacheUtils.getCacheString(getActivity(), cacheKey))) {
            appendFromJson(CacheUtils.getCacheString(getActivity(), cacheKey));
        }
        // The full-screen loading state is used only when the cache gave no rows. Otherwise the
        // cached rows stay visible while loading.
        if (items.size() <= 0) {
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.showLoading("", true);
        }
        // setUserVisibleHint may run before the view exists, and in that case loadIfVisible
        // returns early. Calling it here again catches a fragment that was already visible by
        // then.
        loadIfVisible();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    /**
     * Called from both onCreateView and setUserVisibleHint. It does nothing until the view exists,
     * so whichever of the two comes last starts the first load.
     */
    private void loadIfVisible() {
        if (!viewCreated) {
            return;
        }
        if (getUserVisibleHint()) {
            loadOnce();
            visibleLoaded = true;
        } else {
            if (visibleLoaded) {
                onHidden();
            }
        }
    }

    private void loadOnce() {
        if (firstLoad) {
            firstLoad = false;
            loadFirstPage();
        }
    }

    private void onHidden() {
    }

    /**
     * Trace: after a first-page reply pageIndex is 0. It is bumped to 1 and page 1 is requested, a
     * non-empty reply makes it 2, and the next call asks for page 2. A failed or empty reply
     * leaves it unchanged, so the same page is asked for again.
     */
    private void loadNextPage() {
        if (pageIndex == 0) {
            pageIndex++;
        }
        MangoApi.getInstance().getRecommendMasters(0, PredictionChildFragment.this, lotteryKey,
                pageIndex, pageSize);
    }

    /**
     * The first page is always requested as page 0 with flag 1, so the reply goes to the refresh
     * branch of onSuccess and onError.
     */
    private void loadFirstPage() {
        MangoApi.getInstance().getRecommendMasters(1, PredictionChildFragment.this, lotteryKey, 0,
                pageSize);
    }

    private void setupRecycler(LayoutInflater inflater, XRecyclerView view) {
        // The header is inflated with no parent because XRecyclerView attaches it as a header row.
        // Its four links are handled by this fragment's onClick.
        headerView = inflater.inflate(R.layout.predication_child_layout, null);
        CommonUtils.setClickListenerAll(headerView, this, new int[]{R.id.tv_prechild_rankinglist,
                R.id.tv_prechild_serial, R.id.tv_prechild_publish,
                R.id.tv_prechild_notice});
        view.addHeaderView(headerView);
        listAdapter = new PredictionAdapter(getActivity(), items);
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.setPullRefreshEnabled(true);
        view.setLoadingMoreEnabled(true);
        view.setAdapter(listAdapter);
        // Pull-to-refresh reloads the first page, which replaces the rows. Scrolling to the end
        // fetches the next page through pageIndex.
        view.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

    }

    @Override
    public void onSuccess(int flag, Object jo, Object another) {
        // The full-screen status view is hidden for any successful reply. The branches below show
        // it again when there is nothing to display.
        statusLayout.setVisibility(View.GONE);
        switch (flag) {
            case 0:
                try {
                    // Any exception from parsing, not just JSONException, ends the load-more
                    // spinner without moving pageIndex.
                    ArrayList<RecommendItem> list = RecommendItem
                            .parseList(new JSONObject(jo.toString()), priceKey);
                    if (list.size() > 0) {
                        items.addAll(list);
                        listAdapter.notifyDataSetChanged();
                        pageIndex++;
                        recyclerView.loadMoreComplete();
                    } else {
                        // An empty page turns load-more off. It comes back only through
                        // resetLoadMore after the next successful first page.
                        recyclerView.setNoMore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    recyclerView.loadMoreComplete();
                }
                break;
            case 1:
                // An empty response body counts as an empty result, not an error.
                if (!TextUtils.isEmpty(jo.toString())) {
                    // The page counter goes back to 0, so the next load-more sends page 1 through
                    // the bump in loadNextPage.
                    pageIndex = 0;
                    recyclerView.resetLoadMore();
                    if (refreshing) {
                        listContainer.showTip(ErrorPageEnum.NONE, "");
                    }
                    headerView.setVisibility(View.VISIBLE);
                    // The list is cleared before appending, so the new first page replaces old or
                    // cached rows instead of following them. The raw JSON is cached only when it
                    // is valid JSON.
                    items.clear();
                    if (appendFromJson(jo.toString())) {
                        CacheUtils.putCacheString(getActivity(), cacheKey, jo.toString());
                    }
                } else {
                    // The full-screen empty state is used only when no rows remain, so rows from
                    // the cache or earlier pages stay on screen.
                    listContainer.showTip(ErrorPageEnum.EMPTY_ERROR, "");
                    if (items.size() <= 0) {
                        headerView.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        statusLayout.showEmptyError("");
                    }
                }
                // Ends the pull-refresh animation in both branches.
                recyclerView.refreshComplete();
                break;
        }
    }

    @Override
    public boolean onError(int flag, Object jo, Object another) {
        switch (flag) {
            case 0:
                recyclerView.loadMoreComplete();
                break;
            case 1:
                if (CommonUtils.isNetworkAvailable(getActivity())) {
                    listContainer.showTip(ErrorPageEnum.SERVER_ERROR, "");
                } else {
                    listContainer.showTip(ErrorPageEnum.WIFI_ERROR, "");
                }
                if (items.size() <= 0) {
                    headerView.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                        @Override
                        public void onRetry() {
                            loadFirstPage();
                        }
                    });
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        statusLayout.showServerError("", true);
                    } else {
                        statusLayout.showWifiError();
                    }
                }
                recyclerView.refreshComplete();
                break;
        }

        return false;
    }

    /**
     * Binds RecommendItem rows. It is given the fragment's own items list, so changes to items
     * show up after notifyDataSetChanged.
     */
    class PredictionAdapter extends ClickListenerAdapter<RecommendItem> {

        PredictionAdapter(Context context, List<RecommendItem> data) {
            super(context, data);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.prediction_child_item;
        }

        @Override
        public void convert(ItemViewHolder holder, int position, final RecommendItem item) {
            holder.setText2(R.id.tv_prechild_dedc, item.reason);
            final UserInfo user = item.user;
            // View holders are recycled, so a row without a user resets the avatar, title, badge
            // and click listener. Otherwise values from an earlier item would remain.
            if (user == null) {
                holder.setVisible(R.id.hiv_prechild_header, false);
                holder.setText2(R.id.tv_prechild_title, "");
                holder.setVisible(R.id.iv_prechild_paidfalg, false);
                holder.getView(R.id.group).setOnClickListener(null);
                return;
            }
            HeadPortraitView headerView = (HeadPortraitView) holder.getView(R.id.hiv_prechild_header);
            headerView.setVisibility(View.VISIBLE);
            headerView.loadImage(user.getIcon(), false);
            holder.setText2(R.id.tv_prechild_title, user.getName());
            holder.setVisible(R.id.iv_prechild_paidfalg, item.isPaidExpert);
            final String reason = item.reason;
            // The listener captures this row's user and item, so the detail screen opens with this
            // row's user id, reason and first prediction id, plus the tab's lottery key.
            holder.setOnClickListener2(R.id.group, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventLogger.logEvent("WANGCAITUIJIAN", getActivity());
                    CommonUtils.openExpertPredictDetail(getActivity(), lotteryKey, user.getId(),
                            reason, item.firstPreId);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a later first-page reply from clearing the tip as if the user had pulled to
        // refresh.
        refreshing = false;
    }

    @Override
    public void onDestroy() {
        // firstLoad is not reset here, unlike the two view flags.
        super.onDestroy();
        visibleLoaded = false;
        viewCreated = false;
    }

    /**
     * This appends and does not clear. Callers that replace the list clear items first. Malformed
     * JSON is logged, leaves the list unchanged and returns false.
     */
    private boolean appendFromJson(String json) {
        // Only JSONException is caught. Other exceptions thrown by parseList reach the caller.
        try {
            ArrayList<RecommendItem> list = RecommendItem
                    .parseList(new JSONObject(json), priceKey);
            items.addAll(list);
            listAdapter.notifyDataSetChanged();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            listAdapter.notifyDataSetChanged();
            return false;
        }
    }

    /**
     * Each header link logs an event and launches a screen scoped to this tab's lottery key. The
     * ranking and streak links open the same fragment class and differ only in the "type" value, 0
     * or 1.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_prechild_rankinglist) {
            EventLogger.logEvent("DANGQIANPAIHANG", getActivity());
            FragmentSpec spec = new FragmentSpec(PredictionRankGridFragment.class)
                    .putString("lotterykey", lotteryKey)// 彩种
                    .putInt("type", 0); // 当前排行
            FragmentLauncher.launch(getActivity(), spec);
            EventLogger.logEventWithValues("YUCE_LOTTERY_CURRENT",
                    getActivity(), new String[]{"type", lotteryKey});

        } else if (viewId == R.id.tv_prechild_serial) {
            EventLogger.logEvent("ZUIDALIANZHONG", getActivity());
            FragmentSpec spec = new FragmentSpec(PredictionRankGridFragment.class)
                    .putString("lotterykey", lotteryKey)// 彩种
                    .putInt("type", 1); // 最大连中
            FragmentLauncher.launch(getActivity(), spec);

        } else if (viewId == R.id.tv_prechild_publish) {
            EventLogger.logEvent("ZUIXINFABU", getActivity());
            FragmentSpec spec = new FragmentSpec(PredictionNewPublishFragment.class)
                    .putString("lotterykey", lotteryKey); // 最新发布
            FragmentLauncher.launch(getActivity(), spec);

        } else if (viewId == R.id.tv_prechild_notice) {
            EventLogger.logEvent("ZHOUYUEBANG", getActivity());
            FragmentSpec spec = new FragmentSpec(PredictionNoticeGridFragment.class)
                    .putString("lotterykey", lotteryKey); // 周月
            FragmentLauncher.launch(getActivity(), spec);
        }
    }
}
