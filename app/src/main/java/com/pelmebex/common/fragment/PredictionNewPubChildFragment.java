/*
 * Shows one tab of newly published predictions as a paged list with pull-to-refresh and load-more.
 * onCreateView reads the type and lottery key from the arguments, wires the recycler and starts
 * the first load. MangoApi answers through onSuccess or onError, and these share the items list,
 * the page cursor, the refreshing flag and the loadGeneration counter with the loading listener.
 * Each request carries the current loadGeneration as its request code, so replies to requests sent
 * before the latest pull-to-refresh are ignored. When a first page arrives, the issue parsed from
 * it is passed to an optional DataCallback.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.R;
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.callback.DataCallback;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.Publication;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PredictionNewPubChildFragment extends Fragment implements ResultCallback {

    private XRecyclerView recyclerView;
    private PredictionNewPubChildAdapter adapter;

    private CommonViewStatusLayout statusLayout;
    private XRecyclerViewWithTips recyclerWithTips;

    private String lotteryKey;
    private String type;

    /**
     * The adapter is built over this same list, so clearing or appending here and then calling
     * notifyDataSetChanged is how rows change.
     */
    private ArrayList<Publication> items = new ArrayList<>();

    /**
     * Cursor for the next request: 0 means first page, and after each non-empty reply it holds the
     * id of the last row received.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * True only while a pull-to-refresh is running; it suppresses the full-screen loading view and
     * lets updateTip show a tip.
     */
    private boolean refreshing = false;
    /**
     * Raised on each pull-to-refresh and sent as the request code, so only replies to the newest
     * refresh cycle are handled.
     */
    private int loadGeneration = 0;

    private DataCallback dataCallback;

    /**
     * The argument keys "type" and "lotterykey" must match the ones readArguments reads back.
     */
    public static PredictionNewPubChildFragment newInstance(String type, String lotteryKey) {
        PredictionNewPubChildFragment f = new PredictionNewPubChildFragment();

        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("lotterykey", lotteryKey);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prediction_newpub_layout, container, false);

        recyclerWithTips = (XRecyclerViewWithTips) view.findViewById(R.id.xrecycle_list);
        statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.empty_view);
        recyclerView = recyclerWithTips.getRecyclerView();

        // Arguments are read before the first load because the request uses them, and the recycler
        // is set up first so the adapter exists when the reply arrives.
        readArguments();
        setupRecycler(recyclerView);
        loadPage();

        return view;
    }

    private void readArguments() {
        lotteryKey = getArguments().getString("lotterykey");
        type = getArguments().getString("type");
    }

    private void loadPage() {
        // The full-screen loading view appears only for a first page not started by
        // pull-to-refresh, since pull-to-refresh has its own header.
        if (page == 0 && !refreshing) {
            statusLayout.showLoading("", true);
        }

        MangoApi.getInstance().getLastPredict(loadGeneration, this, lotteryKey, type, page, pageSize);
    }

    public void setDataCallback(DataCallback dataCallback){
        this.dataCallback = dataCallback;
    }

    private void setupRecycler(XRecyclerView recyclerView) {
        adapter = new PredictionNewPubChildAdapter(getActivity(), items);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // pull to refresh
            @Override
            public void onRefresh() {
                refreshing = true;
                // Bumping the generation before reloading makes onSuccess and onError drop any
                // reply still pending from earlier requests.
                loadGeneration++;
                // Setting page back to 0 makes onSuccess clear the list and report the issue
                // again.
                page = 0;
                PredictionNewPubChildFragment.this.recyclerView.reset();
                loadPage();
            }

            // load more
            @Override
            public void onLoadMore() {
                refreshing = false;
                loadPage();
            }
        });
    }

    @Override
    public void onSuccess(int requestCode, Object data, Object extra) {
        // A stale reply returns before touching the list or the recycler state.
        if (requestCode != loadGeneration) {
            return;
        }
        recyclerView.refreshComplete();
        if (page == 0) {
            items.clear();

            String issue = Publication.parseIssue((JSONObject) data);
            // The issue is forwarded only when non-empty and a callback is set, always as event 0
            // with the issue as its only data item.
            if(!TextUtils.isEmpty(issue) && dataCallback != null){
                dataCallback.onEvent(0, issue);
            }
        }

        ArrayList<Publication> list = Publication.parseList((JSONObject) data);
        items.addAll(list);

        // Example: a reply whose last row has id 4812 sets page to 4812, and that value is sent as
        // the page on the next load-more. An empty reply leaves page unchanged and switches the
        // footer to no-more state.
        if (list.size() > 0) {
            Publication item = list.get(list.size() - 1);
            page = item.id;
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.noMoreLoading();
        }

        adapter.notifyDataSetChanged();

        // The refresh tip is set before the empty state so both reflect the same outcome.
        updateTip(true);
        updateEmptyState(true);
    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        if (requestCode != loadGeneration) {
            return false;
        }
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        updateTip(false);
        updateEmptyState(false);
        // Every path returns false.
        return false;
    }

    /**
     * With an empty list the recycler is hidden and the status layout shown: an empty page after
     * success, or a retry-able error or no-network page after failure. A non-empty list always
     * shows the recycler.
     */
    private void updateEmptyState(boolean success){
        if(items.size() <= 0){
            recyclerWithTips.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);

            if(success){
                statusLayout.showEmpty("");
            } else {

                // Retry reloads the current page with refreshing cleared, so on a first page the
                // full-screen loading view appears again.
                statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                    @Override
                    public void onRetry() {
                        refreshing = false;
                        loadPage();
                    }
                });
                if (CommonUtils.isNetworkAvailable(getContext())) {
                    statusLayout.showError("", true);
                } else {
                    statusLayout.showNoNetwork();
                }
            }
        } else {
            recyclerWithTips.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    private void updateTip(boolean success) {
        // Only pull-to-refresh gets a tip: NONE on success, WIFI_ERROR when the network is down,
        // otherwise SERVER_ERROR.
        if(refreshing) {
            recyclerView.refreshComplete();

            if(success){
                recyclerWithTips.showTip(ErrorPageEnum.NONE, "");
            } else {
                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    recyclerWithTips.showTip(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    recyclerWithTips.showTip(ErrorPageEnum.SERVER_ERROR, "");
                }
            }
        }
    }

    class PredictionNewPubChildAdapter extends ClickListenerAdapter<Publication> {

        /**
         * Null until the first row is bound; then it holds the top margin the item layout
         * declared.
         */
        private Integer defaultTopMargin;

        PredictionNewPubChildAdapter(Context context, List<Publication> data) {
            super(context, data);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.prediction_newpub_child_item;
        }

        @Override
        public void convert(ItemViewHolder holder, final int position, final Publication item) {

            // The first row gets a top margin of 5 dp converted to pixels; other rows get the layout's margin.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getRootView().getLayoutParams();
            // Captured before the assignment below overwrites it, so it keeps the layout's margin
            // rather than the 5 dp value.
            if (defaultTopMargin == null) {
                defaultTopMargin = params.topMargin;
            }
            params.topMargin = position == 0 ? CommonUtils.dpToPx(getActivity(), 5) : defaultTopMargin;
            holder.getRootView().setLayoutParams(params);

            final UserInfo user = item.user;
            // Rows without a user clear the avatar, name and click binding and skip the paid flag.
            // Time and view count are still filled in.
            if (user != null) {
                ((HeadPortraitView)holder.getView(R.id.hiv_prechild_header)).loadImage(user.getIcon(), false);

                holder.setText2(R.id.tv_prechild_title, user.getName());

                // The paid flag depends only on the tab type, visible only in the "paid" tab.
                holder.setVisible(R.id.iv_prechild_paidfalg, type.equals("paid"));

                holder.setOnClickListener2(R.id.group, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the expert's predictions for this lottery, passing the user id and
                        // an empty last argument.
                        CommonUtils.openExpertPredict(getActivity(), lotteryKey, user.getId(), "");
                    }
                });
            } else {
                ((HeadPortraitView)holder.getView(R.id.hiv_prechild_header)).loadImage(null, false);
                holder.setText2(R.id.tv_prechild_title, "");
                holder.setOnClickListener2(R.id.group, (View.OnClickListener) null);
            }

            String preTime = TimeUtil.formatTime(item.createTime);
            holder.setText2(R.id.tv_prechild_look, preTime);

            // The view count is shown as plain decimal text beside a fixed label.
            String look = item.reviewCount + "";
            holder.setText2(R.id.tv_predictionnuewpub_count, look);
            holder.setText2(R.id.tv_predictionnuewpub_look, "查看数");
        }
    }

}
