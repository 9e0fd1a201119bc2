/*
 * Shows the user's favourite specialists as a list that loads further pages as the user scrolls.
 * onCreateView builds the data handler and views, then requests the first page with cursor 0. The
 * fragment itself is the ResultCallback, so onSuccess and onError receive every response. Each
 * successful page is appended to the shared favourites list, which the adapter renders, and the
 * last item's id becomes the cursor for the next request. The refresh and load-more flags set by
 * the listeners decide whether handleRefreshState clears the list first, and updateEmptyView
 * switches between the list and the status layout.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.ErrorPageView.RetryListener;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.model.SpecialistInfo;
import com.pelmebex.login.data.UserDataHandler;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends FragmentBase implements ResultCallback {

    private CommonViewStatusLayout statusLayout;

    private View rootView;

    private FavouriteAdapter adapter;
    private List<SpecialistInfo> favourites;
    private XRecyclerViewWithTips recyclerViewWithTips;
    private XRecyclerView recyclerView;
    private boolean hasData = false;
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    private LoginManager loginManager;
    private UserDataHandler dataManager;
    /**
     * Paging cursor: 0 asks for the first page; otherwise it holds the id of the last specialist
     * already shown.
     */
    private int lastId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.favourite_specialist_fragment, container, false);
        loginManager = LoginManager.getInstance();
        dataManager = new UserDataHandler(loginManager);
        setTitle(rootView,"收藏专家列表");
        initViews(rootView);
        // Reset the cursor because favourites is rebuilt empty in initViews, so a recreated view
        // must start from the first page again.
        lastId = 0;
        requestFavourites();
        return rootView;
    }

    private void initViews(View view) {
        favourites = new ArrayList<>();
        recyclerViewWithTips = (XRecyclerViewWithTips) view.findViewById(R.id.xrecycle_list);
        statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.empty_view);

        recyclerView = recyclerViewWithTips.getRecyclerView();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is turned off, so scrolling to the bottom to load more is how further
        // pages are fetched.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setHomeStyle(true);

        adapter = new FavouriteAdapter(getActivity(), favourites);

        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                isLoadingMore = false;
                // Back to cursor 0 so the first page is fetched; the old items are cleared in
                // handleRefreshState when the result arrives.
                lastId = 0;
                requestFavourites();
            }

            @Override
            public void onLoadMore() {
                // lastId is kept, so the request continues after the last item shown.
                isLoadingMore = true;
                isRefreshing = false;
                requestFavourites();
            }
        });

    }

    /**
     * Every request goes through here with the current lastId, and the result comes back to
     * onSuccess or onError on this fragment.
     */
    private void requestFavourites() {
        dataManager.requestFavourites(1001, lastId, this);
    }

    @Override
    public String getPageKey() {
        return "favourite_specialist";
    }

    @Override
    public void onSuccess(int requestId, Object result, Object requestParams) {
        // Runs before addAll so that, on a refresh, the old items are cleared and the new page
        // replaces them instead of being appended.
        handleRefreshState(true);
        ArrayList usefuls = (ArrayList) result;
        if (usefuls.size() > 0) {
            hasData = true;
        }
        // A page of fewer than 5 items is taken as the last one. For example, 3 results switch the
        // list to its no-more state, while 5 or more leave loading enabled.
        if (usefuls.size() < 5) {
            updateLoadMoreState(false);
        } else {
            updateLoadMoreState(true);
        }
        favourites.addAll(usefuls);
        updateEmptyView(true);
        // The new cursor is the id of the last item overall; if the list is still empty, lastId
        // stays unchanged.
        if (favourites.size() > 0) {
            lastId = favourites.get(favourites.size() - 1).id;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onError(int requestId, Object error, Object requestParams) {
        // Loading stays enabled after a failure, so scrolling again repeats the request with the
        // same cursor.
        updateLoadMoreState(true);
        handleRefreshState(false);
        updateEmptyView(false);
        CommonUtils.showToast("未成功获取数据, 请稍后重试", getContext());
        return true;
    }

    public void updateLoadMoreState(boolean b) {
        if (b) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.noMoreLoading();
        }
    }

    /**
     * Acts only when the list is empty. A data value of true means the request succeeded with no
     * items and the empty page is shown. False means it failed, so an error or no-network page
     * with a retry is shown. A non-empty list hides the status layout even after an error.
     */
    private void updateEmptyView(boolean data) {
        if (favourites.size() <= 0) {
            recyclerViewWithTips.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            if (data) {
                statusLayout.showEmpty("");
            } else {
                statusLayout.setOnClickToRetry(new RetryListener() {
                    @Override
                    public void onRetry() {
                        // Retry starts over from the first page, since the list is empty at this
                        // point.
                        isRefreshing = false;
                        isLoadingMore = false;
                        lastId = 0;
                        requestFavourites();
                    }
                });
                if (CommonUtils.isNetworkAvailable(getContext())) {
                    statusLayout.showError("", true);
                } else {
                    statusLayout.showNoNetwork();
                }
            }
        } else {
            recyclerViewWithTips.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless a refresh is in progress. In that case it clears the list and shows a
     * tip chosen by the outcome: NONE on success, WIFI_ERROR without a network, and SERVER_ERROR
     * otherwise.
     */
    private void handleRefreshState(boolean data) {
        if (isRefreshing) {
            favourites.clear();
            recyclerView.refreshComplete();
            if (data) {
                recyclerViewWithTips.showTips(ErrorPageEnum.NONE, "");
            } else if (!CommonUtils.isNetworkAvailable(getActivity())) {
                recyclerViewWithTips.showTips(ErrorPageEnum.WIFI_ERROR, "");
            } else {
                recyclerViewWithTips.showTips(ErrorPageEnum.SERVER_ERROR, "");
            }
        }
    }

    /**
     * Binds each SpecialistInfo to list_entry_favourite. The list it renders is the fragment's
     * favourites, so changes there appear after notifyDataSetChanged.
     */
    class FavouriteAdapter extends ClickListenerAdapter {

        public FavouriteAdapter(Context context, List datas) {
            super(context, datas);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.list_entry_favourite;
        }

        @Override
        public void convert(ItemViewHolder holder, int position, Object item) {
            final SpecialistInfo useful = (SpecialistInfo) item;
            HeadPortraitView headView = (HeadPortraitView) holder.getView(R.id.icon);
            headView.loadImage(useful.avatarUrl,useful.userType == 1);
            holder.setText2(R.id.username, useful.userName);
            holder.setText2(R.id.views, String.valueOf(useful.views));
            holder.setText2(R.id.ups, String.valueOf(useful.ups));
            holder.setText2(R.id.favs, String.valueOf(useful.favs));
            TextView textView = holder.getTextView(R.id.message);
            // The message is parsed as HTML, so its markup is rendered rather than shown as raw
            // text.
            textView.setText(Html.fromHtml(useful.message));
            // Tapping a row opens that specialist through PredictionNavigator; useful is final so
            // the listener can capture it.
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PredictionNavigator.openSpecialistForLoginUser(getActivity(),useful);
                }
            });
        }
    }
}
