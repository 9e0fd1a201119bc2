/*
 * A list tab that shows issue groups page by page, fed by a ChangtiaoIssueLoader that reports back
 * to this fragment through ChangtiaoLoadCallback. onCreateView builds the loader and attaches the
 * fragment to it. onResume asks for page one only when nothing is loaded yet. Pull-to-refresh and
 * load-more both call loadIssueGroups with the action string "refresh_data" or "load_data", and
 * onLoadSuccess and onLoadError branch on that same string. The shared state is pageIndex, the
 * refreshing flag and issueList, which appendIssues fills before notifying the adapter.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerListWithLoadingView;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.doubleball.LazyLoadingFragment;

import java.util.ArrayList;

public class ChangtiaoIssueChildFragment extends LazyLoadingFragment implements ChangtiaoLoadCallback {

    private View rootView5;

    /**
     * Results come back asynchronously through onLoadSuccess or onLoadError, carrying the action
     * string that was passed to loadIssueGroups.
     */
    private ChangtiaoIssueLoader presenter;
    private ArrayList issueList = new ArrayList();
    private XRecyclerView recyclerView;
    private final int pageSize = 10;
    /**
     * After a successful refresh this holds 2, and it rises by one after each load-more reply. A
     * load-more error leaves it unchanged, so the next scroll asks for the same page again.
     */
    private int pageIndex = 1;
    private XRecyclerViewWithTips recyclerViewWithTips;
    private XRecyclerListWithLoadingView listWithLoading;

    /**
     * This is true only while a user-started pull-to-refresh is in flight. It picks which branch
     * onLoadSuccess takes for a non-empty first page.
     */
    private boolean refreshing;
    private ChangtiaoIssueAdapter issueAdapter;
    private CommonViewStatusLayout statusLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView5 = inflater.inflate(R.layout.changtiao_issue, container, false);
        presenter = new ChangtiaoIssueGroupLoader();
        // The loader has to be attached here, because onResume runs after onCreateView and calls
        // into it through refreshIfEmpty.
        presenter.attachView(this);
        initViews();
        return rootView5;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfEmpty();
    }

    /**
     * @功能 列表为空时刷新数据
     */
    private void refreshIfEmpty() {
        // Loaded rows survive leaving and returning to the tab. A refresh that came back empty
        // leaves the list empty, so every later resume asks again.
        if (issueList.size() == 0) {
            requestRefresh();
        }
    }

    private void initViews() {
        statusLayout = (CommonViewStatusLayout) rootView5.findViewById(R.id.list_empty_des);
        listWithLoading = (XRecyclerListWithLoadingView) rootView5.findViewById(R.id.recyclerview_withloaddingview);
        recyclerViewWithTips = listWithLoading.getRecyclerViewWithTips();
        recyclerView = recyclerViewWithTips.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // 下拉刷新
            @Override
            public void onRefresh() {
                refreshing = true;
                requestRefresh();
            }

            // 加载更多
            @Override
            public void onLoadMore() {
                // pageIndex has already been moved past the last loaded page by onLoadSuccess.
                presenter.loadIssueGroups( pageIndex, pageSize, "load_data");
            }
        });

        issueAdapter = new ChangtiaoIssueAdapter(getActivity(), issueList);
        recyclerView.setAdapter(issueAdapter);
    }

    private void requestRefresh() {
        // Every refresh restarts from page 1, however far load-more had got.
        pageIndex = 1;
        presenter.loadIssueGroups(pageIndex, pageSize, "refresh_data");
    }

    @Override
    public void onLoadSuccess(ArrayList content, String action) {
        switch (action) {

            case "refresh_data":
                // An empty first page hides the list and shows the empty-state text instead.
                if (content.size() == 0) {
                    refreshing = false;
                    statusLayout.showEmpty(" 没有长条数据");
                    listWithLoading.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                } else {
                    // A pulled refresh has to stop the pull indicator. A refresh started from
                    // onResume or a retry only needs the content view shown.
                    if(refreshing){
                        refreshing = false;
                        recyclerView.refreshComplete();
                        listWithLoading.onLoadFinished(issueList, true, "", null, null);
                    }else{
                        listWithLoading.showContent();
                    }
                    statusLayout.setVisibility(View.GONE);
                    listWithLoading.setVisibility(View.VISIBLE);
                }
                // Page 1 has just arrived, so this leaves pageIndex at 2, which is the page the
                // next load-more asks for.
                pageIndex = 1;
                pageIndex++;
                // Old rows are dropped only when a refresh succeeds, so a failed refresh keeps the
                // current list on screen.
                recyclerView.reset();
                issueList.clear();
                if (content.size() > 0) {
                    appendIssues(content);
                }
                // A page with fewer than 10 entries counts as the last one, so load-more is turned
                // off. A full page turns it back on.
                recyclerView.setLoadingMoreEnabled(content.size() >= pageSize);
                break;
            case "load_data":
                if (content.size() > 0) {
                    recyclerView.loadMoreComplete();
                    appendIssues(content);

                } else {
                    // An empty load-more page marks the end of the data.
                    recyclerView.setNoMore(true);
                }
                // For example, a reply of 7 rows is below the page size of 10, so load-more is
                // switched off until a full refresh page turns it back on.
                if (content.size() < pageSize) {
                    recyclerView.setLoadingMoreEnabled(false);
                }
                pageIndex++;
                break;
        }
    }

    @Override
    public void onLoadError(int errorCode, Object pojo, Object pojo2, String action) {
        switch (action) {
            case "refresh_data":
                recyclerView.refreshComplete();
                // The full-screen error or no-network page appears only when there is nothing to
                // show. Otherwise the rows stay and the failure goes to onLoadFinished.
                if (issueList.size() == 0) {
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        statusLayout.showError("", true);
                    } else {
                        statusLayout.showNoNetwork();
                    }
                    listWithLoading.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);

                    statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                        @Override
                        public void onRetry() {
                            // The flag is cleared so that a successful retry takes the showContent
                            // branch rather than the pull-to-refresh branch.
                            refreshing = false;
                            requestRefresh();
                        }
                    });
                } else {
                    listWithLoading.onLoadFinished(issueList, false,
                            "", pojo, null);
                }
                break;
            case "load_data":
                // Only the footer spinner is stopped here, and pageIndex is not advanced.
                recyclerView.loadMoreComplete();
                break;
        }
    }

    private void appendIssues(ArrayList tmpList) {
        issueList.addAll(tmpList);
        // This redraws every row, whether the call came from a refresh or from a load-more.
        issueAdapter.notifyDataSetChanged();
    }
}
