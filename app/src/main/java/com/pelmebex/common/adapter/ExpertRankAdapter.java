/*
 * Shows a paged ranking of prediction experts in an XRecyclerView and fetches the pages itself,
 * acting as the ResultCallback for MangoApi.getRankList. init and refresh reset the paging offset
 * and request from the start, and setLoadState, driven by the list's pull-to-refresh and
 * load-more, either restarts that way or asks for the next page while hasMore holds. onSuccess
 * replaces or appends rows, advances the offset and switches between the list and the status
 * layout; onError ends the list's spinners, shows the error state and hands the error to
 * errorCallback. The refreshing and loadingMore flags are shared state that picks each of these
 * branches.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.fragment.PredictDetailFragment;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LogUtil;
import com.pelmebex.common.util.StringUtil;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.rank.RankManager;
import com.pelmebex.rank.dom.RankEntry;
import com.pelmebex.rank.dom.RankInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * rank adapter
 */
public class ExpertRankAdapter extends ClickListenerAdapter<RankEntry> implements ResultCallback {

    /**
     * Rows bound by convert; only ever changed in place with clear and addAll, never reassigned,
     * so the list passed to the constructor is the one that fills up.
     */
    private List<RankEntry> entries;
    private RankInfo category;
    private String period;
    private String sortField;
    private Context context;
    private boolean paidOnly;
    private ResultCallback errorCallback;
    /**
     * Paging cursor sent with each request: zero after init, then grown by the size of every
     * successful page, so two full pages of 20 leave it at 40.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Becomes false once a page comes back shorter than pageSize; after that, setLoadState stops
     * fetching further pages and showPage puts the list in its no-more state.
     */
    private boolean hasMore = true;
    private OnLoadListener listener;
    /**
     * Set through setLoadState and refresh; together with loadingMore it decides replace versus
     * append in onSuccess, whether showErrorState clears the rows, and whether requestData shows
     * the full-screen loading view.
     */
    private boolean refreshing;
    private boolean loadingMore;

    private String categoryCode;
    private String lotteryType;
    private XRecyclerView recyclerView;

    private XRecyclerViewWithTips recyclerWithTips;
    private CommonViewStatusLayout statusLayout;

    /**
     * Holds both the list widgets and the status layout because updateStatusView toggles their
     * visibility itself. Nothing is requested until init, refresh or setLoadState runs.
     */
    public ExpertRankAdapter(Context context, List<RankEntry> entries, ResultCallback errorCallback, XRecyclerView recyclerView
            , String categoryCode, String lotteryType, XRecyclerViewWithTips recyclerWithTips, CommonViewStatusLayout statusLayout) {
        super(context, entries);
        this.context = context;
        this.entries = entries;
        this.errorCallback = errorCallback;
        this.categoryCode = categoryCode;
        this.lotteryType = lotteryType;
        this.recyclerView = recyclerView;
        this.recyclerWithTips = recyclerWithTips;
        this.statusLayout = statusLayout;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.list_entry_specialist;
    }

    /**
     * Reads the row from entries at position. The click handler reads that position again when
     * tapped, opens the detail page, records a prediction view and sends an analytics click.
     */
    @Override
    public void convert(final ItemViewHolder holder, final int position, RankEntry rankEntry) {
        final RankEntry item = entries.get(position);
        holder.setOnClickListener3(holder.getRootView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that arrives while the list is empty, for example after a refresh has
                // cleared it, does nothing.
                if (entries != null && entries.size() > 0) {
                    final RankEntry rankEntry = entries.get(position);

                    // price <= 0 is passed as the free flag. The summary string joins the recent
                    // result, the last-success label, the win streak and the expect label; for
                    // example, a winStreak of 3 puts "3" between the two labels.
                    PredictDetailFragment.launch(PredictDetailFragment.class
                            , context
                            , lotteryType
                            , ""
                            , rankEntry.user.id
                            , rankEntry.price <= 0
                            , rankEntry.user.name
                            , rankEntry.viewCount + ""
                            , rankEntry.user.avatar
                            , categoryCode
                            , StringUtil.join(
                                    rankEntry.recentResult
                                    , context.getString(R.string.last_success_time)
                            , String.valueOf(rankEntry.winStreak)
                            , context.getString(R.string.expect)
                            )
                            , rankEntry.purchased
                    );

                    MangoApi.getInstance().addPredictionView(0, null, rankEntry.user.id, categoryCode);

                    // The charge field reads "收费" only when the expert has a price and the row is
                    // not purchased (purchased == 0). The category name comes from RankManager's
                    // map for this lottery type.
                    Analytics.instance.trackElementClick("", "大师预测详情"
                            , new String[]{
                                    "彩种", TrendUtil.getNameByCode(lotteryType)
                                    , "预测类别", ((RankInfo) RankManager.getCategoryMap(lotteryType).get(categoryCode)).name
                                    , "专家名称", rankEntry.user.name
                                    , "收费情况", item.price > 0 && item.purchased == 0 ? "收费" : "免费"
                                    , "专家排名", String.valueOf(item.rank)
                            });
                }
            }
        });

        holder.setText2(R.id.index, String.valueOf(item.rank));
        ((HeadPortraitView)holder.getView(R.id.icon)).loadImage(item.user.avatar, item.purchased == 1);

        // The paid badge uses the same test as the analytics charge field: price above zero and
        // not purchased.
        holder.setVisible(R.id.icon_paid, (item.price > 0 && item.purchased == 0));

        //昵称
        holder.setText2(R.id.username
                , TextUtils.isEmpty(item.user.name) ? context.getString(R.string.no_name_master) : item.user.name);

        //查看
        holder.setText2(R.id.views, StringUtil.join(String.valueOf(item.viewCount), context.getString(R.string.see)));
        //近期战绩
        holder.setText2(R.id.result, item.recentResult);

        //最新
        TextView tvLatest = holder.getTextView(R.id.latest_right);
        // Three cases. A streak above 1 shows the recent label, the count and the expect label in
        // the highlight colour, so 4 shows "4" between them. Exactly 1 shows the single-success
        // text in the same colour. Zero or below shows the not-success text in grey.
        if (item.winStreak > 1) {
            tvLatest.setText(StringUtil.join(context.getString(R.string.recent_string), String.valueOf(item.winStreak), context.getString(R.string.expect)));
            tvLatest.setTextColor(Color.parseColor(context.getString(R.string.color_e54b00)));
        } else if (item.winStreak == 1) {
            tvLatest.setText(R.string.pre_success);
            tvLatest.setTextColor(Color.parseColor(context.getString(R.string.color_e54b00)));
        } else {
            tvLatest.setText(R.string.pre_not_success);
            tvLatest.setTextColor(Color.parseColor(context.getString(R.string.color_bcbcbc)));
        }

        //排名上升或下降
        Drawable drawable = context.getApplicationContext().getResources().getDrawable(R.drawable.rank_trend_equal);
        // The arrow starts as the equal icon and switches to up or down by the sign of rankChange.
        if (item.rankChange > 0) {
            drawable = context.getApplicationContext().getResources().getDrawable(R.drawable.rank_trend_up);
        } else if (item.rankChange < 0) {
            drawable = context.getApplicationContext().getResources().getDrawable(R.drawable.rank_trend_down);
        }
        TextView tv = holder.getTextView(R.id.rank_float);
        // A change of 0 shows the equal text. +3 shows the category label, the up label and "3".
        // -2 shows the category label, the down label and "2"; the value is negated so the digits
        // stay positive.
        tv.setText(item.rankChange == 0 ? context.getString(R.string.equal_categry) : context.getString(R.string.category) + (item.rankChange > 0 ? (context.getString(R.string.up) + item.rankChange) : (context.getString(R.string.down) + (-item.rankChange))));
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Order matters. showErrorState runs first and, during a refresh, empties entries and ends the
     * refresh spinner. The rows are then merged, and the status view is checked only after the
     * merge, so it sees the new row count.
     */
    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        showErrorState(true);

        // The result for request code 0 is taken to be an ArrayList of RankEntry.
        ArrayList<RankEntry> resultList = (ArrayList<RankEntry>) result;

        // A short page, empty ones included, is treated as the last page. The offset then advances
        // by the rows received: pages of 20 and then 7 leave hasMore false and the offset at 27.
        if (resultList.size() < pageSize) {
            hasMore = false;
        }

        //更新offset
        offset += resultList.size();

        // A pure refresh replaces the rows. Every other case, including a first load from init,
        // appends them through showPage.
        if (refreshing && !loadingMore) {
            replaceData(resultList);
        } else {
            showPage(resultList);
        }

        updateStatusView(true);

        LogUtil.log("=============== Rank list request success========size of data is ==========" + resultList.size() + "=============");

        // setListener must have been called before the first response arrives, because onLoaded is
        // called here directly.
        listener.onLoaded();

        notifyDataSetChanged();
    }

    /**
     * Stops both spinners whatever kind of load failed. On a refresh it clears the rows and shows
     * a tip; if the list is then empty, it shows the retry error page or the no-network page.
     */
    @Override
    public boolean onError(int requestCode, Object result, Object extra) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();

        showErrorState(false);

        updateStatusView(false);

        LogUtil.log("=============== Rank list request error==================");

        // Returns false when no errorCallback was supplied; otherwise it returns whatever that
        // callback decides.
        return errorCallback != null ? errorCallback.onError(requestCode, result, extra) : false;
    }

    /**
     * Resets paging to the first page, re-enables load-more on the view, stores the query and
     * requests at once. Existing rows are not cleared here: they are dropped only when the
     * response arrives with refreshing set, and otherwise the new page is appended.
     */
    public void init(RankInfo category, String period, String sortField, boolean paidOnly) {
        this.category = category;
        this.offset = 0;
        this.hasMore = true;
        recyclerView.setNoMore(false);
        this.period = period;
        this.sortField = sortField;
        this.paidOnly = paidOnly;

        requestData();
    }

    /**
     * Keeps the category, period and sort field from the last init, so init must have run first,
     * since requestData reads category.code.
     */
    public void refresh(boolean paidOnly) {
        this.refreshing = true;
        this.loadingMore = false;

        init(this.category, this.period, this.sortField, paidOnly);
    }

    public void requestData() {
        // The full-screen loading view appears only for a first load, with neither flag set and no
        // rows yet.
        if (!loadingMore && !refreshing && this.entries.size() <= 0) {
            statusLayout.showLoading("", true);
        }

        MangoApi.getInstance().getRankList(0, this, lotteryType, category.code, period, sortField, offset, pageSize, paidOnly);
    }

    private void appendData(List<RankEntry> data) {
        if (entries != null) {
            entries.addAll(data);
        }
    }

    /**
     * Notifies even when the list was already empty.
     */
    private void clearData() {
        if (entries != null && entries.size() > 0) {
            entries.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * While more pages remain, only the load-more spinner is ended; after a short page, the list
     * is switched to its no-more state instead.
     */
    private void showPage(List<RankEntry> data) {
        if (hasMore) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.setNoMore(true);
        }

        appendData(data);
    }

    /**
     * Ends both spinners before clearing, then fills the list with the new page.
     */
    private void replaceData(List<RankEntry> data) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        clearData();
        appendData(data);
    }

    /**
     * Entry point for the list's gestures. A pure refresh (refreshing true, loadingMore false)
     * restarts from offset 0 through init. Any other combination fetches the next page, but only
     * while hasMore holds, so load-more calls after a short page do nothing.
     */
    public void setLoadState(boolean isLoadingMore, boolean isRefreshing) {
        loadingMore = isLoadingMore;
        refreshing = isRefreshing;

        if (refreshing && !loadingMore) {
            init(this.category, this.period, this.sortField, this.paidOnly);
        } else {
            if (hasMore) requestData();
        }
    }

    public void setListener(OnLoadListener onLoadListener) {
        listener = onLoadListener;
    }

    /**
     * When there are no rows, the list is hidden and the status layout is shown: the empty page
     * after a successful request, otherwise the error page or the no-network page, depending on
     * connectivity. When there are rows, the list is shown and the status layout is hidden.
     */
    private void updateStatusView(boolean requestSuccess) {
        if (entries.size() <= 0) {
            recyclerWithTips.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);

            if (requestSuccess) {
                statusLayout.showEmpty("");
            } else {
                statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                    @Override
                    public void onRetry() {
                        // Both flags are false, so their order in the call below does not matter.
                        // setLoadState takes the next-page branch, and requestData shows the
                        // full-screen loading view because the list is empty.
                        refreshing = false;
                        loadingMore = false;
                        setLoadState(refreshing, loadingMore);
                    }
                });

                if (CommonUtils.isNetworkAvailable(context)) {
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

    /**
     * Called after each successful response has been merged; it is not called on errors.
     */
    public interface OnLoadListener {
        void onLoaded();
    }

    /**
     * Acts only during a refresh. It clears the rows and ends the refresh spinner even when the
     * request failed, so a failed refresh leaves an empty list and the status page. The tip is
     * NONE on success, the wifi error with no network, and the server error otherwise.
     */
    private void showErrorState(boolean success) {
        if (refreshing) {
			entries.clear();
            recyclerView.refreshComplete();

            if (success) {
                recyclerWithTips.showTip(ErrorPageEnum.NONE, "");
            } else if (!CommonUtils.isNetworkAvailable(context)) {
                recyclerWithTips.showTip(ErrorPageEnum.WIFI_ERROR, "");
            } else {
                recyclerWithTips.showTip(ErrorPageEnum.SERVER_ERROR, "");
            }
        }
    }
}
