/*
 * Shows one predictor's current forecast in a header and pages through their prediction records
 * below it, with a checkbox that switches between mode "1" (latest records) and mode "0" (all
 * records). Loading is lazy: onCreateView and setUserVisibleHint both go through loadIfVisible,
 * which fetches only once the view exists and the page is visible, and needLoad limits that to one
 * fetch per instance. The header is filled from the bean cached in ForecastStore and is filled
 * again from the presenter after a "pay_success" broadcast. List pages arrive in onListLoaded,
 * which appends them to the store for their mode and copies the shown mode into displayList, the
 * list the adapter reads.
 */
package com.pelmebex.rank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmebex.common.adapter.CurrentForecastAdapter;
import com.pelmebex.experimentalprediction.PayFragment;
import com.pelmebex.common.fragment.forecast.contract.ForecastView;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.PredictRecord;
import com.pelmebex.common.presenter.impl.livemsg.ForecastPresenter;
import com.pelmebex.common.util.ForecastStore;
import com.pelmebex.common.util.StringUtil;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ListDividerDecoration;
import com.pelmebex.core.view.PredictionNums;
import com.pelmebex.experimentalprediction.screen.PredictionInfoFragment;

import mango.common.navigation.FragmentLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemCurrentForecastFragment extends FragmentBase implements ForecastView {

    private XRecyclerView recyclerView;
    private ForecastPresenter presenter;
    private NestedScrollView scrollView;
    private View headerView;
    private TextView weekRankText;
    private TextView monthRankText;
    private TextView issueText;
    private TextView recentIssueText;
    private TextView midIssueText;
    private TextView rankText;
    private TextView winText;
    private TextView ballNumberText;
    private String lotteryKey;
    private String masterId;
    private String predictId;
    private String predictName;
    /**
     * The adapter's backing list is only cleared and refilled from newerAll or olderAll and is
     * never reassigned, so the adapter keeps reading the same object.
     */
    private List<PredictRecord> displayList = new ArrayList<>();
    /**
     * Every non-empty mode "0" page received so far, in arrival order; olderPage holds only the
     * latest page.
     */
    private List<PredictRecord> olderAll = new ArrayList<>();
    /**
     * Every non-empty mode "1" page received so far, in arrival order; refilled into displayList
     * whenever mode "1" is shown.
     */
    private List<PredictRecord> newerAll = new ArrayList<>();
    private CurrentForecastAdapter adapter;

    protected boolean viewCreated = false;
    protected boolean dataVisible = false;
    /**
     * Holds the recordId of the last record of the latest non-empty page in each mode and is sent
     * as the mark of the next request; 0 means no page has arrived yet.
     */
    private int newerCursor = 0;
    private int olderCursor = 0;
    /**
     * The three status values come from the bean; bindCurrentPredict treats -1 as "show nothing"
     * and 0 as a specific case.
     */
    private int issueState;
    private int numsState;
    private int payState;
    private String kjData = "";
    private String issueNo = "";
    private PaySuccessReceiver payReceiver;
    private PredictionNums predictionNums;
    private CurrentForecastBean.PredictItem currentPredict;
    private String displayMode = "1";
    /**
     * Holds the most recent page per mode, even an empty one; an empty page makes loadMore stop
     * requesting for that mode.
     */
    private ArrayList<PredictRecord> olderPage = new ArrayList<>();
    private ArrayList<PredictRecord> newerPage = new ArrayList<>();
    private String firstPreId;
    private ArrayList<CurrentForecastBean.CurPredictBean> curPredictList;
    private CheckBox displayAllBox;
    /**
     * Cleared on the first loadData and never set again, so later visibility changes don't
     * refetch.
     */
    private boolean needLoad = true;


    /**
     * The argument keys here must match the ones readArguments reads back.
     */
    public static ItemCurrentForecastFragment newInstance(String masterId, String lotteryKey, String predictId, String predictName, String firstPreId) {
        ItemCurrentForecastFragment fragment = new ItemCurrentForecastFragment();
        Bundle args = new Bundle();
        args.putString("master_id", masterId);
        args.putString("lottery_key", lotteryKey);
        args.putString("predict_id", predictId);
        args.putString("predict_name", predictName);
        args.putString("first_pre_id", firstPreId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_current_forecast, container, false);

        // Registered here and unregistered in onDestroyView, giving one registration per view
        // lifetime; a pay_success broadcast refetches the current forecast.
        payReceiver = new PaySuccessReceiver();
        getContext().registerReceiver(payReceiver, new IntentFilter("pay_success"));
        presenter = new ForecastPresenter();
        presenter.attachView(this);

        // Must run before loadIfVisible, because requestPage needs masterId and lotteryKey.
        readArguments();

        // The header views must exist before loadIfVisible, since a cached bean is bound into them
        // straight away.
        bindViews(view);

        // Set before loadIfVisible so a fragment that is already visible loads now. A visibility
        // hint that arrived earlier was ignored.
        viewCreated = true;

        loadIfVisible();

        // The adapter wraps displayList itself, so records added later by onListLoaded show after
        // notifyDataSetChanged; the checkbox listener is attached here as well.
        setupList(displayList, lotteryKey);

        return view;
    }


    /**
     * Can be called before the view exists; loadIfVisible ignores it until viewCreated is set.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    // Loads data once the view exists and the fragment is visible to the user
    private void loadIfVisible() {
        if (!viewCreated) {
            return;
        }
        // Each visible hint calls loadData, but needLoad lets only the first call fetch;
        // dataVisible records that the page has been shown once.
        if (getUserVisibleHint()) {
            loadData();
            dataVisible = true;
        } else {
            if (dataVisible) {
                onInvisible();
            }
        }

    }

    private void onInvisible() {
    }

    private void loadData() {
        Log.e("dev", "是否加载数据" + needLoad);
        if (needLoad) {
            this.needLoad = false;
            // The bean comes from the shared ForecastStore, which onForecastLoaded fills, so the
            // header can show before any request returns.
            CurrentForecastBean bean = ForecastStore.getInstance().getCurrent();
            if (bean != null) {
                bindBean(bean);
            }
            // On the first load displayMode is "1" and newerCursor is 0, so this asks for the
            // first page of latest records.
            requestPage(masterId, lotteryKey, predictId, displayMode, newerCursor);
        }
    }

    /**
     * Expects the arguments bundle from newInstance; a key that is missing comes back as null.
     */
    private void readArguments() {
        lotteryKey = getArguments().getString("lottery_key");
        masterId = getArguments().getString("master_id");
        predictId = getArguments().getString("predict_id");
        predictName = getArguments().getString("predict_name");
        firstPreId = getArguments().getString("first_pre_id");
    }

    private void requestPage(String masterId, String lotteryKey, String predictId, String mode, int mark) {
        // TextUtils.isEmpty also treats null as empty, so a page without ids silently requests
        // nothing.
        if (TextUtils.isEmpty(masterId) || TextUtils.isEmpty(lotteryKey)) {
            return;
        }
        presenter.loadForecastList(masterId, lotteryKey, predictId, mode, mark);

    }

    /**
     * The result comes back through onForecastLoaded or onForecastError.
     */
    private void requestForecast(String masterId, String lotteryKey) {
        if (CommonUtils.isNetworkAvailable(getContext())) {
            presenter.loadForecast(masterId, lotteryKey, firstPreId);
        } else {
            CommonUtils.showToast(getActivity().getString(R.string.no_network), getContext());
        }
    }

    private void bindViews(View v) {
        recyclerView = (XRecyclerView) v.findViewById(R.id.xrv_current_forecast);
        scrollView = (NestedScrollView) v.findViewById(R.id.ll_current_forecast);
        initHeader();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private void initHeader() {
        // onDestroyView nulls headerView, so a recreated view inflates a new header and adds it to
        // its new recycler view.
        if (headerView == null) {
            headerView = View.inflate(getContext(), R.layout.header_current_forecast, null);
            recyclerView.addHeaderView(headerView);
            weekRankText = (TextView) headerView.findViewById(R.id.tv_item_current_forecast_week);
            monthRankText = (TextView) headerView.findViewById(R.id.tv_item_current_forecast_month);
            issueText = (TextView) headerView.findViewById(R.id.tv_issue);
            recentIssueText = (TextView) headerView.findViewById(R.id.tv_item_current_forecast_issue);
            midIssueText = (TextView) headerView.findViewById(R.id.tv_item_current_forecast_issue_content);
            rankText = (TextView) headerView.findViewById(R.id.tv_item_current_forecast_rank);
            winText = (TextView) headerView.findViewById(R.id.tv_item_current_forecast_win);
            ballNumberText = (TextView) headerView.findViewById(R.id.tv_item_current_forecast_ball_number);
            predictionNums = (PredictionNums) headerView.findViewById(R.id.predict_nums_container);
            displayAllBox = (CheckBox) headerView.findViewById(R.id.cb_display_all);
        }

    }


    private void setupList(final List<PredictRecord> list, String string) {

        adapter = new CurrentForecastAdapter(getContext(), list, string, predictName);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), 1));
        // Paging is on and pull-to-refresh is off; onRefresh is left empty to match.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Continues paging in whichever mode is shown, using that mode's last page and
                // cursor.
                if (displayMode.equals("1")) {//说明是最新
                    loadMore(newerPage, newerCursor);
                } else {
                    loadMore(olderPage, olderCursor);
                }
            }
        });

        displayAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking it the first time requests the first mode "0" page (olderCursor is 0)
                // and keeps the latest records visible until onListLoaded swaps them; later checks
                // show the cached olderAll without a request.
                if (displayAllBox.isChecked()) {
                    displayMode = "0";

                    if (olderAll == null || olderAll.size() == 0) {
                        requestPage(masterId, lotteryKey, predictId, displayMode, olderCursor);
                    } else {
                        list.clear();
                        list.addAll(olderAll);
                        refreshEmptyState();
                    }

                } else {
                    // Unchecking returns to the latest records already held in newerAll without
                    // making a request.
                    displayMode = "1";
                    list.clear();
                    list.addAll(newerAll);
                    refreshEmptyState();
                }
            }
        });
    }

    /**
     * Shows the scrollView placeholder when there is nothing to show and hides it otherwise; both
     * branches refresh the adapter.
     */
    private void refreshEmptyState() {
        if (displayList.size() == 0) {
            scrollView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            scrollView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * An empty last page marks the end of the list: for example, if the latest page ended at
     * recordId 120, the next request uses mark 120, and if that comes back empty, the scroll after
     * it only shows the toast.
     */
    private void loadMore(ArrayList<PredictRecord> list, int mark) {
        if (list.size() == 0) {
            CommonUtils.showToast("没有更多数据了", getContext());
            recyclerView.loadMoreComplete();
        } else {
            requestPage(masterId, lotteryKey, predictId, displayMode, mark);
        }
    }

    private void showEmptyState(int mark) {
        // The placeholder appears only while the mode has never received a non-empty page (cursor
        // 0); an empty later page leaves the current list in place.
        if (mark == 0) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }


    private void bindBean(CurrentForecastBean bean) {
        // The status fields are copied before the item is bound, because bindCurrentPredict reads
        // them.
        issueState = bean.issueStatus;
        numsState = bean.numberStatus;
        payState = bean.payStatus;
        kjData = bean.kjData;
        issueNo = bean.issue;
        // curPredictList must be an ArrayList at runtime, since it is later passed to
        // putParcelableArrayList.
        curPredictList = (ArrayList<CurrentForecastBean.CurPredictBean>) bean.curPredictList;

        List<CurrentForecastBean.PredictItem> items = bean.predictions;
        int length = items.size();
        // Takes the first prediction whose id, as a string, equals predictId; if none matches, the
        // header and currentPredict stay as they were.
        for (int i = 0; i < length; i++) {
            CurrentForecastBean.PredictItem item = items.get(i);
            if (predictId.equals(String.valueOf(item.id))) {
                currentPredict = item;
                bindCurrentPredict(item);
                break;
            }
        }

    }

    void bindCurrentPredict(CurrentForecastBean.PredictItem item) {
        // A rank label is shown only for positive ranks; this method never hides it again.
        if (item.weekRank > 0) {
            weekRankText.setVisibility(View.VISIBLE);
            weekRankText.setText(StringUtil.join("周榜 第", String.valueOf(item.weekRank)));
        }
        if (item.monthRank > 0) {
            monthRankText.setVisibility(View.VISIBLE);
            monthRankText.setText(StringUtil.join("月榜 第", String.valueOf(item.monthRank)));
        }
        issueText.setText(StringUtil.join(issueNo, "期"));
        recentIssueText.setText(StringUtil.join("最近", item.recentIssues, "期"));
        midIssueText.setText(StringUtil.join("中", item.hitIssues, "期"));
        rankText.setText(item.rank);
        winText.setText(StringUtil.join("连中", String.valueOf(item.winStreak), "期"));
        // Branches: issueState -1 leaves the number area blank, 0 shows the not-yet-issued label;
        // otherwise numsState 0 shows the numbers, and any other value except -1 shows a pay
        // prompt when payState is 0 or a view button when it is not. For example, issueState 1,
        // numsState 1 and payState 0 give the pay prompt.
        if (issueState != -1) {
            if (issueState == 0) {
                ballNumberText.setVisibility(View.VISIBLE);
                ballNumberText.setBackgroundResource(R.color.gray8);
                ballNumberText.setTextColor(getResources().getColor(R.color.color_888888));
                ballNumberText.setText("未发号");
            } else if (numsState != -1) {
                if (numsState == 0) {
                    predictionNums.setVisibility(View.VISIBLE);
                    // Passes null subNumbers and mark as empty strings.
                    predictionNums.showNumbers(getActivity(), item.numbers, item.subNumbers == null ? "" : item.subNumbers, kjData, item.mark == null ? "" : item.mark, true);
                } else {
                    if (payState == 0) {
                        ballNumberText.setVisibility(View.VISIBLE);
                        ballNumberText.setText("需付费查看");
                        ballNumberText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Reads currentPredict when the click happens, so it uses the item
                                // from the latest bind.
                                String id = String.valueOf(currentPredict.id);
                                openPayPage(masterId, lotteryKey, issueNo, id);
                                EventLogger.logEventPair("PREDICTION_ORDER", "click", "支付命令", getActivity());
                            }
                        });
                    } else {
                        ballNumberText.setVisibility(View.VISIBLE);
                        ballNumberText.setText("点击查看号码");
                        ballNumberText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Opens the purchased-numbers screen with this issue's predictions
                                // and draw data.
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("curPredictList", curPredictList);
                                bundle.putString("kjData", kjData);
                                bundle.putString("lottery_key", lotteryKey);
                                bundle.putBoolean("purchase_history", true);
                                FragmentLauncher.launch(getContext(), PredictionInfoFragment.class, bundle);
                            }
                        });
                    }
                }
            }
        }
    }

    protected void openPayPage(String masterId, String lotteryKey, String issue, String categoryId) {
        HashMap<String, String> orderParams = new HashMap<String, String>();
        orderParams.put("master_id", masterId);
        orderParams.put("lottery_key", lotteryKey);
        orderParams.put("issue", issue);
        orderParams.put("category_id", categoryId);
        orderParams.put("business", "rank");
        Bundle args = new Bundle();
        args.putBoolean("price_detail", true);
        args.putSerializable("data", orderParams);
        // Payment completion reaches this screen through the pay_success broadcast, which
        // PaySuccessReceiver handles.
        FragmentLauncher.launchForResult(getActivity(), 2011, PayFragment.class, args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With both flags cleared, a recreated view goes through the visibility check again,
        // though needLoad stays false.
        this.dataVisible = false;
        this.viewCreated = false;
        headerView = null;
        getContext().unregisterReceiver(payReceiver);
    }


    @Override
    public void onForecastLoaded(CurrentForecastBean item) {
        hideProgress();
        // Caching the bean lets the next instance's loadData show the header at once.
        ForecastStore.getInstance().setCurrent(item);
        bindBean(item);

    }

    @Override
    public void onForecastError(int a, Object b, Object c) {
        hideProgress();
        super.onError(a, b, c);
        CommonUtils.showToast("获取当期数据失败", getContext());
    }

    @Override
    public void onListLoaded(ArrayList<PredictRecord> item, String mode) {
        // Clears the shared loading flag and stops the load-more footer before the page is stored.
        ForecastStore.getInstance().setLoading(false);
        recyclerView.loadMoreComplete();
        // The page goes to the lists of the mode it was asked for, which may no longer be shown.
        if (mode.equals("1")) {//说明上次是最新
            newerPage.clear();
            newerPage.addAll(item);
            if (newerPage.size() > 0) {
                // For example, a page with recordIds 130, 125 and 120 sets newerCursor to 120 for
                // the next request.
                newerCursor = newerPage.get(newerPage.size() - 1).recordId;
                displayList.clear();
                // The page is appended to the mode's store and then the whole store is copied into
                // displayList.
                newerAll.addAll(newerPage);
                displayList.addAll(newerAll);
                scrollView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                // newerCursor is still 0 only if no page has arrived yet, and then the placeholder
                // is shown.
                showEmptyState(newerCursor);
            }
        } else {
            olderPage.clear();
            olderPage.addAll(item);
            if (olderPage.size() > 0) {
                olderCursor = olderPage.get(olderPage.size() - 1).recordId;
                displayList.clear();
                olderAll.addAll(olderPage);
                displayList.addAll(olderAll);
                scrollView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                showEmptyState(olderCursor);
            }
        }
        if (!mode.equals(displayMode)) {
            // The mode was switched while the page was on its way: show the chosen mode's list again.
            displayList.clear();
            displayList.addAll(displayMode.equals("1") ? newerAll : olderAll);
            refreshEmptyState();
        }
    }

    @Override
    public void onOlderError(int a, Object b, Object c) {
        // The same cleanup as a successful page, so paging can be tried again.
        ForecastStore.getInstance().setLoading(false);
        recyclerView.loadMoreComplete();
        super.onError(a, b, c);
        CommonUtils.showToast("获取往期数据失败", getContext());
    }

    /**
     * Refetches the current forecast so the header picks up the new payState and swaps the pay
     * prompt for the view button.
     */
    private class PaySuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            requestForecast(masterId, lotteryKey);
        }
    }


}
