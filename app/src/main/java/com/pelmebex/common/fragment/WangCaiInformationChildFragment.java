/*
 * Shows one user's articles as a list that loads lazily, one page at a time. The first time the
 * tab becomes visible, requestRefresh asks the TrendPresenter for page 0 tagged "refresh_data".
 * Scrolling to the end asks for pageIndex tagged "load_data". Both answers come back through
 * onLoadSuccess or onLoadError, which tell them apart by the tag and update the shared items list,
 * the adapter, pageIndex and whether the list or the status layout is visible. onCreateView must
 * run before any load, because it creates the presenter and attaches this fragment to it.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.InformationAdapter;
import com.pelmebex.common.bet.BetResultView;
import com.pelmebex.common.fragment.mvp.view.BetResultFragment;
import com.pelmebex.common.presenter.impl.notice.TrendPresenter;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.ListDividerDecoration;
import com.pelmebex.doubleball.LazyLoadingFragment;

import java.util.ArrayList;

/**
 * The article tab of SpecialistActivity: the articles the user of "user_id" wrote, a page of
 * pageSize at a time. The argument "type" (SPECIALIST_TYPE_ARTICLE) makes the article model ask
 * for that user's articles by page number, and "title" is the category the article page gets.
 */
public class WangCaiInformationChildFragment extends LazyLoadingFragment implements BetResultFragment {

    /**
     * Created and attached in onCreateView; the loading listener and requestRefresh both call it,
     * so no load can start before the view exists.
     */
    private BetResultView presenter;
    /**
     * The one list the adapter holds. A refresh replaces its contents and a load-more appends to
     * it, each followed by notifyDataSetChanged so the adapter sees the change.
     */
    private ArrayList items = new ArrayList<>();
    private InformationAdapter adapter;
    private XRecyclerView recyclerView;
    private XRecyclerViewWithTips tipsView;
    private CommonViewStatusLayout statusLayout;
    private int type;
    private String userId;
    /**
     * Rows asked for per request, for refresh and load-more alike.
     */
    private final int pageSize = 20;
    /** The next page to ask for; the first page is 0. */
    private int pageIndex = 0;
    /**
     * Set once the first refresh has been asked for, so showing the tab again does not reload it.
     */
    private boolean hasLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_special_list_type, container, false);
        // getArguments() is read without a null check, so the fragment must be created with a
        // Bundle that holds these keys.
        type = getArguments().getInt("type");
        userId = getArguments().getString("user_id");
        String title = getArguments().getString("title");

        tipsView = (XRecyclerViewWithTips) rootView.findViewById(R.id.list);
        recyclerView = tipsView.getRecyclerView();
        statusLayout = (CommonViewStatusLayout) rootView.findViewById(R.id.view_status);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is off, so a refresh comes only from the first time the tab is shown or
        // from a retry after an error; load-more stays on and drives the paging.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestRefresh();
            }

            @Override
            public void onLoadMore() {
                // Asks for the page in pageIndex. It is 1 after a refresh and goes up only when a
                // load-more page brings rows, so a failed page is asked for again on the next
                // load-more.
                presenter.loadArticles(type, "", pageSize, pageIndex, "load_data", userId);
            }
        });
        adapter = new InformationAdapter(getActivity(), items, title, type);
        recyclerView.setAdapter(adapter);

        presenter = new TrendPresenter();
        presenter.attachView(this);
        return rootView;
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // Like the other tabs of the page, the list loads the first time the tab is shown.
        if (!hasLoaded && visible) {
            requestRefresh();
            hasLoaded = true;
        }
    }

    private void requestRefresh() {
        // Always asks for page 0, whatever pageIndex holds; onLoadSuccess then sets pageIndex to 1
        // so load-more goes on with the second page.
        presenter.loadArticles(type, "", pageSize, 0, "refresh_data", userId);
    }

    @Override
    public void onLoadSuccess(ArrayList data, String tag) {
        switch (tag) {
            case "refresh_data":
                recyclerView.refreshComplete();
                recyclerView.reset();
                items.clear();
                items.addAll(data);
                adapter.notifyDataSetChanged();
                // Page 0 is in, so the next load-more asks for page 1. Example: a refresh with 20
                // rows and then two load-mores of 20 each leave 60 items and pageIndex 3.
                pageIndex = 1;
                // An empty first page hides the list and shows the status layout with the empty
                // text in its place.
                if (data.size() == 0) {
                    statusLayout.showEmpty(" 没有发表的文章");
                    tipsView.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                } else {
                    statusLayout.setVisibility(View.GONE);
                    tipsView.setVisibility(View.VISIBLE);
                }
                break;
            case "load_data":
                // An empty page marks the end of the list; no rows are added and pageIndex keeps
                // its value.
                if (data.size() <= 0) {
                    recyclerView.setNoMore(true);
                } else {
                    recyclerView.loadMoreComplete();
                    items.addAll(data);
                    adapter.notifyDataSetChanged();
                    pageIndex++;
                }
                break;
        }
    }

    @Override
    public void onLoadError(int code, Object data, Object msg, String tag) {
        switch (tag) {
            case "refresh_data":
                recyclerView.refreshComplete();
                // The error page appears only when there is nothing to show; if rows are already
                // listed, a failed refresh just stops the indicator and keeps the old rows.
                if (items.size() == 0) {
                    // Picks the generic error or the no-network page by the current connection
                    // state.
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        statusLayout.showError("", true);
                    } else {
                        statusLayout.showNoNetwork();
                    }
                    tipsView.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    // A retry repeats the refresh from page 0.
                    statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                        @Override
                        public void onRetry() {
                            requestRefresh();
                        }
                    });
                }
                break;
            case "load_data":
                // A failed load-more only stops the footer; pageIndex is unchanged, so the next
                // load-more asks for the same page again.
                recyclerView.loadMoreComplete();
                break;
        }
    }
}
