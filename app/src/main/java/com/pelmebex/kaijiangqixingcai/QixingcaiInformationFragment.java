/*
 * Shows a paged article list for one lottery type, with pull-to-refresh and load-more.
 * onCreateView creates a TrendPresenter and attaches this fragment, initViews wires up the
 * recycler and its listener, and onResume asks for the first page while the list is empty. Results
 * come back through onLoadSuccess and onLoadError, keyed by the request tag. Pages are passed to
 * appendItems, which updates the items list, the adapter and the lastId cursor. A refresh requests
 * from cursor 0 and replaces the list; a load-more requests from lastId and appends.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Bundle;
import com.pelmebex.common.adapter.InformationAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.fragment.mvp.view.BetResultFragment;
import com.pelmebex.common.model.RecordBean;
import com.pelmebex.common.bet.BetResultView;
import com.pelmebex.common.presenter.impl.notice.TrendPresenter;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerListWithLoadingView;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;

/**
 * Paged article list with pull-to-refresh and load-more. The presenter answers through
 * showList and showError, tagged "refresh_data" or "load_data".
 */
public class QixingcaiInformationFragment extends FragmentBase implements BetResultFragment {
    private View root;
    private BetResultView presenter;
    private String keyword;
    private String trendText = "";

    /**
     * Passed to InformationAdapter at creation and then changed in place; appendItems notifies the
     * adapter after each addition.
     */
    private ArrayList items = new ArrayList<>();
    private InformationAdapter adapter;
    private XRecyclerView recyclerView;
    private XRecyclerViewWithTips recyclerWithTips;
    private XRecyclerListWithLoadingView listContainer;
    /**
     * True only between a pull gesture and the next refresh result; it decides whether a
     * successful refresh ends the pull animation or just shows content.
     */
    private boolean isRefreshing;
    private CommonViewStatusLayout statusLayout;
    private long lastId;
    private final int pageSize = 20;
    private int pageIndex = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.qixingcai_information, container, false);
        CommonUtils.setTextById(root, R.id.page_header_title, "预测·推荐·分析");
        trendText = TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI);
        initRoot(root);
        // The presenter is attached here, before onResume runs, so refreshIfEmpty has a presenter
        // to call.
        presenter = new TrendPresenter();
        presenter.attachView(this);
        initViews();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but it only requests data when no items are held, so returning to
        // a filled list does not reload it.
        refreshIfEmpty();
    }

    private void refreshIfEmpty() {
        if (items.size() == 0) {
            requestRefresh();
        }
    }

    private void initViews() {
        final String currentDateStr = TimeUtil.formatDateKey(System.currentTimeMillis());
        String shownDateStr = CacheUtils.getCacheString(getActivity(), "umeng_fav_date");
        if (!currentDateStr.equals(shownDateStr)) {

        }
        statusLayout = (CommonViewStatusLayout) root.findViewById(R.id.list_empty_des);
        listContainer = (XRecyclerListWithLoadingView) root.findViewById(R.id.recyclerview_withloaddingview);
        recyclerWithTips = listContainer.getRecyclerViewWithTips();
        recyclerView = recyclerWithTips.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Set only by the pull gesture; showList uses it to choose setLoadResult over
                // showContent.
                isRefreshing = true;
                requestRefresh();
            }

            @Override
            public void onLoadMore() {
                // lastId is the paging cursor: the publish time of the last item of the newest page. A
                // refresh passes 0 instead, to start from the beginning.
                presenter.loadArticles(1, String.valueOf(10), pageSize, lastId, "load_data", keyword);
            }
        });
        adapter = new InformationAdapter(getActivity(), items, "七星彩", 1);
        recyclerView.setAdapter(adapter);
    }

    private void requestRefresh() {
        // Cursor 0 requests from the start; the answer is handled under the refresh_data tag.
        presenter.loadArticles(1, String.valueOf(10), pageSize, 0, "refresh_data", keyword);

    }

    @Override
    public void onLoadSuccess(ArrayList data, String tag) {
        // A tag matching neither case has no effect.
        switch (tag) {
            case "refresh_data":
                // An empty refresh hides the list and shows the empty message; items is still
                // cleared below, so old content is dropped.
                if (data.size() == 0) {
                    isRefreshing = false;
                    statusLayout.showEmpty(" 没有发表的文章");
                    listContainer.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isRefreshing) {
                        isRefreshing = false;
                        recyclerView.refreshComplete();
                        // items still holds the previous content at this point; it is replaced
                        // after this block.
                        listContainer.onLoadFinished(items, true, "", null, null);
                    } else {
                        listContainer.showContent();
                    }
                    statusLayout.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                }
                pageIndex = 1;
                pageIndex++;
                recyclerView.reset();
                // Clearing before appending makes a refresh replace the list rather than extend
                // it, and appendItems then moves lastId to the last pub time of this page.
                items.clear();
                if (data.size() > 0) {
                    appendItems(data);
                }
                break;
            case "load_data":
                // An empty page marks the end of the list and leaves lastId unchanged.
                if (data.size() <= 0) {
                    recyclerView.setNoMore(true);
                } else {
                    recyclerView.loadMoreComplete();
                    appendItems(data);
                }
                pageIndex++;
                break;
        }
    }

    @Override
    public void onLoadError(int retType, Object retData, Object retMsg, String tag) {
        switch (tag) {
            case "refresh_data":
                // Ends the pull animation whether or not any content exists.
                recyclerView.refreshComplete();
                // With nothing to show, the list gives way to an error page or a no-network page,
                // chosen by current connectivity; otherwise the existing items stay and the
                // failure goes to onLoadFinished.
                if (items.size() == 0) {
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        statusLayout.showError("", true);
                    } else {
                        statusLayout.showNoNetwork();
                    }
                    listContainer.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                        @Override
                        public void onRetry() {
                            // Cleared so that a successful retry takes the showContent branch in
                            // onLoadSuccess.
                            isRefreshing = false;
                            requestRefresh();
                        }
                    });
                } else {
                    listContainer.onLoadFinished(items, false, "", retData, null);
                }
                break;
            case "load_data":
                // lastId is untouched on failure, so the next load-more asks for the same page
                // again.
                recyclerView.loadMoreComplete();
                break;
        }
    }

    private void appendItems(ArrayList data) {
        // Both callers pass only non-empty lists, since get(size - 1) would throw on an empty one;
        // every element must be a RecordBean or the cast fails.
        RecordBean bean = (RecordBean) data.get(data.size() - 1);
        lastId = bean.getPubTime();
        items.addAll(data);
        adapter.notifyDataSetChanged();
    }

    private void initRoot(View root) {

    }
}
