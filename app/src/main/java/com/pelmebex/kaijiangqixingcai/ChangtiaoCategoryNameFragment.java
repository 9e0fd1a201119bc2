/*
 * Shows a paged list of pictures for one category name, read from the fragment arguments. A
 * ChangtiaoPicByNameLoader reports back under two request ids. "refresh_data" loads page 1 and
 * replaces items, and "load_data" appends the page numbered by page. pullRefreshing separates a
 * pull-to-refresh from a first or retry load, which decides whether refreshComplete and
 * onLoadFinished run. Empty and error results swap the list for statusLayout, and a retry there
 * starts a non-pull refresh.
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
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ErrorPageView;

import java.util.ArrayList;

/**
 * 按词条加载的图片
 */
public class ChangtiaoCategoryNameFragment extends FragmentBase implements ChangtiaoLoadCallback {
    private View rootView;
    private XRecyclerView recyclerView;
    private CategoryNameAdapter adapter;
    private CommonViewStatusLayout statusLayout;
    /**
     * The same list is handed to the adapter, so appendItems and the clear in onLoadSuccess change
     * what it shows.
     */
    private ArrayList items = new ArrayList();
    /**
     * Set by onRefresh and cleared when a refresh result arrives, so only pull refreshes call
     * refreshComplete and onLoadFinished on success.
     */
    private boolean pullRefreshing;
    private String categoryName;
    /**
     * A page shorter than this means there are no further pages.
     */
    private final int pageSize = 10;
    /**
     * Number of the next page to request for load-more. It is 2 after any successful refresh.
     */
    private int page = 1;
    private CategoryNameLoader loader;
    private XRecyclerViewWithTips recyclerWithTips;
    private XRecyclerListWithLoadingView loadingListView;
    /**
     * The caller stores the category name under this key, for example
     * ChangtiaoCategoryChildFragment through FragmentSpec.putString.
     */
    public static String categoryNameKey = "CATEGORY_NAME";

    public ChangtiaoCategoryNameFragment() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.changtiao_category_name_fragment, container, false);
        // The arguments must be set with this key, because getArguments is dereferenced here.
        categoryName = getArguments().getString(categoryNameKey);
        CommonUtils.setTextById(rootView, R.id.page_header_title, categoryName);
        loader = new ChangtiaoPicByNameLoader();
        // The callback is registered before any load, so onResume's first request reports back
        // here.
        loader.setCallback(this);
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadIfEmpty();
    }

    /**
     * 判断列表是否有数据 否则加载
     */
    private void loadIfEmpty() {
        if(items.size()==0){
            refreshData();
        }
    }

    private void initRecyclerView() {
        statusLayout = (CommonViewStatusLayout) rootView.findViewById(R.id.list_empty_des);
        loadingListView = (XRecyclerListWithLoadingView) rootView.findViewById(R.id.recyclerview_withloaddingview);
        recyclerWithTips = loadingListView.getRecyclerViewWithTips();
        recyclerView = recyclerWithTips.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setRefreshProgressStyle(-1);
        // onRefresh is the pull-to-refresh path and onLoadMore loads the next page at the current page number.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pullRefreshing = true;
                refreshData();
            }

            @Override
            public void onLoadMore() {
                // Uses page as it stands. onLoadSuccess advances it after the result arrives.
                loader.loadPicsByName(page, categoryName, pageSize, "load_data");
            }
        });
        adapter = new CategoryNameAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 刷新数据的列表调用
     */
    private void refreshData() {
        // A refresh always starts again from page 1.
        page = 1;
        loader.loadPicsByName(page, categoryName, pageSize, "refresh_data");
    }


    /**
     * 数据加载成功回调
     */
    @Override
    public void onLoadSuccess(ArrayList data, String requestId) {

        switch (requestId) {
            case "refresh_data":

                if (data.size() == 0) {//空数据
                    if (pullRefreshing) {
                        pullRefreshing = false;
                        recyclerView.refreshComplete();
                    }
                    statusLayout.showEmpty(" 没有长条数据");
                    loadingListView.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                } else {
                    if (pullRefreshing) {//正常数据的刷新
                        pullRefreshing = false;
                        recyclerView.refreshComplete();
                        // onLoadFinished receives items before they are cleared and refilled
                        // below.
                        loadingListView.onLoadFinished(items, true, "", null, null);
                    } else {// 首次的加载
                        loadingListView.showContent();
                    }
                    statusLayout.setVisibility(View.GONE);
                    loadingListView.setVisibility(View.VISIBLE);
                }
                // Page is set to 2 whatever was loaded. For example, a refresh fetches page 1 and
                // the next load-more asks for page 2.
                page = 1;
                page++;
                // This runs before the list is cleared, so load-more state left from an earlier
                // scroll does not carry over.
                recyclerView.reset();
                items.clear();
                if (data.size() > 0)
                    appendItems(data);
                // With pageSize 10, a first page of 7 items disables load-more, and a page of 10
                // keeps it on.
                recyclerView.setLoadingMoreEnabled(data.size() >= pageSize);
                break;
            case "load_data":
                if (data.size() > 0) {
                    recyclerView.loadMoreComplete();
                    appendItems(data);
                } else {
                    // An empty page marks the list as having no more items instead of completing
                    // the load.
                    recyclerView.setNoMore(true);
                }
                if (data.size() < pageSize) {
                    recyclerView.setLoadingMoreEnabled(false);
                }
                // The page advances even when the page was empty.
                page++;
                break;
        }
    }

    /**
     * 加载异常
     */

    @Override
    public void onLoadError(int requestId, Object result, Object extra, String requestridType) {
        switch (requestridType) {
            case "refresh_data":
                // refreshComplete is called here whether or not the refresh came from a pull.
                recyclerView.refreshComplete();
                // The error page replaces the list only when there is nothing to show. Otherwise
                // the loaded items stay and onLoadFinished gets the error result.
                if (items.size() == 0) {
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        statusLayout.showError("", true);
                    } else {
                        statusLayout.showNoNetwork();
                    }
                    loadingListView.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                        @Override
                        public void onRetry() {
                            // The retry is treated as a first load, so its success path calls
                            // showContent.
                            ChangtiaoCategoryNameFragment.this.pullRefreshing = false;
                            refreshData();

                        }
                    });
                } else
                    loadingListView.onLoadFinished(items, false, "", result, null);
                break;
            case "load_data":
                // page is not advanced on error, so the next load-more asks for the same page
                // again.
                recyclerView.loadMoreComplete();
                break;
        }
    }

    private void appendItems(ArrayList data) {
        items.addAll(data);
        // The adapter holds items itself, so it only needs to be notified after the list grows.
        adapter.notifyDataSetChanged();
    }
}
