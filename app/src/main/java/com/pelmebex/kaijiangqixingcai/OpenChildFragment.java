/*
 * Shows one page of the prize table, for 七星彩 or 排列五 depending on the isQXC argument. requestPage
 * asks MangoApi for a page of draws with task code 0 and this fragment as callback. onSuccess
 * parses the page, reverses it and passes it to appendResults, which inserts it above the rows
 * already shown. Pull-to-refresh at the top fetches the next page, and nextPage and pageCount
 * track paging. Every response posts "end" on RxBus, which OpenFragment uses to hide its progress
 * indicator.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.common.widget.XRecyclerListWithLoadingView;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.doubleball.LazyLoadingFragment;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;
import java.util.Collections;

public class OpenChildFragment extends LazyLoadingFragment implements ResultCallback {
    /**
     * Public so OpenFragment can also set it directly; onCreateView then overrides it from the
     * arguments when they exist.
     */
    public boolean isQixingcai = true;

    private String lotteryKey = "";
    private XRecyclerView recyclerView;
    private XRecyclerViewWithTips tipsView;
    private XRecyclerListWithLoadingView listWithLoading;

    private View rootView8;
    private OpenAdapter adapter;
    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged to be drawn.
     */
    private ArrayList results = new ArrayList();
    /**
     * Counts pages that have gone through appendResults; 0 means nothing is shown yet.
     */
    private int pageCount = 0;
    /**
     * Sent with each request. It starts at -1, becomes 0 once the server reports no further page,
     * and otherwise is the server's nextPage minus one.
     */
    private int nextPage = -1;

    private boolean loaded = false;
    private boolean isLoadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView8 = inflater.inflate(R.layout.open_child, container, false);
        lotteryKey = TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI);
        // A page the system restores gets its lottery back from the arguments OpenFragment set.
        if (getArguments() != null) {
            // The current field value is the default, so a missing key keeps it.
            isQixingcai = getArguments().getBoolean("isQXC", isQixingcai);
        }
        initRootView(rootView8);
        initRecyclerView();
        return rootView8;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but only requests when nothing is loaded, so returning to the page
        // does not refetch.
        loadIfEmpty();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    private void loadIfEmpty() {
        if (results.size() == 0) {
            requestPage();
        }
    }

    private void initRecyclerView() {
        listWithLoading = (XRecyclerListWithLoadingView) rootView8.findViewById(R.id.recyclerview_withloaddingview);
        tipsView = listWithLoading.getRecyclerViewWithTips();
        recyclerView = tipsView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setPullRefreshEnabled(true);
        // Load-more at the bottom is off and onLoadMore is empty; earlier pages arrive only
        // through pull-to-refresh.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Marks the request as a refresh so onSuccess calls refreshComplete rather than
                // loadMoreComplete.
                isLoadingMore = false;
                requestPage();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // Must run after isQixingcai is read from the arguments, because the adapter and its
        // holders copy the flag when they are constructed.
        adapter = new OpenAdapter(getActivity(), results, isQixingcai);
        recyclerView.setAdapter(adapter);
    }

    private void requestPage() {
        // The two branches differ only in which lottery's config code is sent; task code 0 is the
        // only code onSuccess and onError act on.
        if(isQixingcai){
            MangoApi.getInstance().getLotteryNumsByIssue(0,
                    this, ApiPathMap.lotteryConfigs.get(TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI)).code,nextPage);
        }else{
            MangoApi.getInstance().getLotteryNumsByIssue(0,
                    this, ApiPathMap.lotteryConfigs.get(TrendUtil.getCodeByType(LotteryBase.LotteryType.PAILIE5)).code,nextPage);
        }
    }

    /**
     * The parameter shadows the field: results is the new page, and this.results is the full list
     * the adapter shows.
     */
    private void appendResults(ArrayList results) {
        if(isQixingcai){
            this.results.addAll(0,results);
            adapter.notifyDataSetChanged();
            // On the first page it jumps to the last row. Later pages estimate the rows on screen
            // as c = ceil(view height / row height) and scroll to c plus the inserted count, so
            // the view stays near the rows seen before. Example: a 1100 px view with 110 px rows
            // gives c = 10, and 20 new rows scroll to position 30.
            if (pageCount == 1) {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            } else {
                double c = Math.ceil((double) this.getView().getHeight() / LotteryUtil.dpToPxInt(this.getContext(), 55.0F));
                recyclerView.scrollToPosition((int)c + results.size());
            }
        }else{
            this.results.addAll(0,results);
            adapter.notifyDataSetChanged();
            if (pageCount == 1) {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            } else {
                double c = Math.ceil((double) this.getView().getHeight() / LotteryUtil.dpToPxInt(this.getContext(), 50.0F));
                recyclerView.scrollToPosition((int)c  + results.size());
            }
        }
    }

    private void initRootView(View rootView) {
    }

    @Override
    public void onSuccess(int taskCode, Object httpResult, Object dataTag) throws org.json.JSONException {
        // Posted before the task-code check, so the progress indicator is hidden for every
        // response.
        RxBus.getInstance().post("end");
        if (taskCode == 0) {
            if (!isLoadingMore) {
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }
            ArrayList list = new ArrayList();
            // The config is chosen by isQixingcai, matching the lottery requestPage asked for.
            LotteryResultPage result = com.pelmebex.core.datahandler.AdJsonParser.parseLotteryList((org.json.JSONObject) httpResult, ApiPathMap.lotteryConfigs.get(TrendUtil.getCodeByType(isQixingcai ? LotteryBase.LotteryType.QIXINGCAI : LotteryBase.LotteryType.PAILIE5)));
            // A server nextPage of 0 means no earlier page, so pull-to-refresh is turned off.
            // Example: a server value of 5 makes the next request use 4.
            if (result.nextPage == 0) {
                nextPage = 0;
                recyclerView.setPullRefreshEnabled(false);
            } else {
                nextPage = result.nextPage - 1;
            }
            // An empty final page hides the whole list.
            if (result.nextPage == 0 && result.results.size() == 0) {
                listWithLoading.setVisibility(View.GONE);
            } else {
                Collections.reverse(result.results);
                list.addAll(0, result.results);
                if (pageCount == 0) {
                    // A first page of under 15 rows, with nothing shown and more available,
                    // triggers a second request at once. These rows and a blank row are stored
                    // directly, without appendResults or pageCount++. Example: 8 rows are stored
                    // as 9 items, then a 20-row response is inserted above them, giving 29 rows
                    // and a scroll to the end.
                    if (list.size() < 15 && results.size() == 0 && result.nextPage != 0) {
                        isLoadingMore = false;
                        recyclerView.loadMoreComplete();
                        requestPage();
                        for (int i = 0; i < 1; i++) {
                            RedOnlyLotteryResult lotteryResult = new RedOnlyLotteryResult();
                            lotteryResult.issue = "";
                            list.add(lotteryResult);
                        }
                        results.addAll(list);
                        return;
                    } else if (results.size() == 0) {
                        for (int i = 0; i < 1; i++) {
                            RedOnlyLotteryResult lotteryResult = new RedOnlyLotteryResult();
                            lotteryResult.issue = "";
                            list.add(lotteryResult);
                        }
                    }
                    pageCount++;
                } else {
                    pageCount++;
                }
                listWithLoading.showContent();
                listWithLoading.setVisibility(View.VISIBLE);
                appendResults(list);
            }
        }
    }

    @Override
    public boolean onError(int taskCode, Object httpResult, Object dataTag) {
        RxBus.getInstance().post("end");
        if (taskCode == 0) {
            // Ends the pull indicator even on failure. With nothing shown the list is hidden;
            // otherwise the loading view is told the load failed while the existing rows are kept.
            recyclerView.refreshComplete();
            if (results.size() == 0) {
                if (CommonUtils.isNetworkAvailable(getContext())) {
                }
                listWithLoading.setVisibility(View.GONE);
            } else {
                listWithLoading.onLoadFinished(results, false, "", httpResult, null);
            }
        }
        return false;
    }

}
