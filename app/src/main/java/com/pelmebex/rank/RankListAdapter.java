/*
 * A list adapter that fetches its own data. loadData asks getRecommendMasters for up to PAGE_SIZE
 * experts, and each reply replaces all rows. The caller supplies the list view, its tip wrapper
 * and a status layout; the adapter drives all three. The status layout covers the list while there
 * are no rows and shows loading, empty, or a server or network error with retry. A failure while
 * rows are shown only puts a tip on the wrapper. The caller sets the refreshing flag before a pull
 * refresh so that a successful reply clears that tip. Every reply resets the flag.
 */
package com.pelmebex.rank;

import android.app.Activity;
import android.view.View;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.HeadPortraitView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One page of the rank landing: the recommended experts of a lottery, in the rows of the
 * prediction tab. loadData asks for the list again; a refresh that succeeds clears the tip bar.
 */
public class RankListAdapter extends ClickListenerAdapter<RecommendItem> implements ResultCallback {

    /**
     * loadData always sends 0 and PAGE_SIZE, so there is no paging: each reply is the whole list.
     */
    private static final int PAGE_SIZE = 20;

    private final Activity activity;
    private final String lotteryKey;
    private final XRecyclerView recyclerView;
    private final XRecyclerViewWithTips recyclerWrapper;
    private final CommonViewStatusLayout emptyLayout;
    /**
     * The private constructor passes this same list to the superclass, so clearing and refilling
     * it here changes what the base adapter shows. The public constructor creates it, so no
     * outside code holds it.
     */
    private final ArrayList<RecommendItem> rows;
    /**
     * This is set by the caller. onSuccess reads it to decide whether to clear the tip bar, and
     * both onSuccess and onError reset it.
     */
    private boolean refreshing;

    public RankListAdapter(Activity activity, String lotteryKey, XRecyclerView recyclerView,
                           XRecyclerViewWithTips recyclerWrapper, CommonViewStatusLayout emptyLayout) {
        this(activity, lotteryKey, recyclerView, recyclerWrapper, emptyLayout, new ArrayList<RecommendItem>());
    }

    private RankListAdapter(Activity activity, String lotteryKey, XRecyclerView recyclerView,
                            XRecyclerViewWithTips recyclerWrapper, CommonViewStatusLayout emptyLayout,
                            ArrayList<RecommendItem> rows) {
        super(activity, rows);
        this.activity = activity;
        this.lotteryKey = lotteryKey;
        this.recyclerView = recyclerView;
        this.recyclerWrapper = recyclerWrapper;
        this.emptyLayout = emptyLayout;
        this.rows = rows;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void loadData() {
        // The loading state shows only when nothing is listed; with rows present, the reload runs
        // behind the existing rows.
        if (rows.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.showLoading("", true);
        }
        MangoApi.getInstance().getRecommendMasters(0, this, lotteryKey, 0, PAGE_SIZE);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.prediction_child_item;
    }

    @Override
    public void convert(ItemViewHolder holder, int position, final RecommendItem item) {
        holder.setText2(R.id.tv_prechild_dedc, item.reason);
        final UserInfo user = item.user;
        // A row without a user hides the avatar and paid badge, blanks the name and removes the
        // click listener, so a recycled holder keeps none of the previous expert's view or action.
        if (user == null) {
            holder.setVisible(R.id.hiv_prechild_header, false);
            holder.setText2(R.id.tv_prechild_title, "");
            holder.setVisible(R.id.iv_prechild_paidfalg, false);
            holder.setOnClickListener2(R.id.group, (View.OnClickListener) null);
            return;
        }
        holder.setVisible(R.id.hiv_prechild_header, true);
        ((HeadPortraitView) holder.getView(R.id.hiv_prechild_header)).loadImage(user.getIcon(), false);
        holder.setText2(R.id.tv_prechild_title, user.getName());
        holder.setVisible(R.id.iv_prechild_paidfalg, item.isPaidExpert);
        holder.setOnClickListener2(R.id.group, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap passes this recommendation's reason and firstPreId along with the
                // expert's id.
                CommonUtils.openExpertPredictDetail(activity, lotteryKey, user.getId(),
                        item.reason, item.firstPreId);
            }
        });
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        // The refresh indicator is closed before parsing, so it stops even when the reply is bad.
        recyclerView.refreshComplete();
        try {
            // The second argument is the lottery key with "_price" appended; for key K it is
            // "K_price".
            ArrayList<RecommendItem> list = RecommendItem.parseList(new JSONObject(result.toString()),
                    lotteryKey + "_price");
            rows.clear();
            rows.addAll(list);
            notifyDataSetChanged();
            // A parse failure jumps to the catch before the clear, so old rows stay and onError
            // decides what to show.
            if (refreshing) {
                recyclerWrapper.showTip(ErrorPageEnum.NONE, "");
            }
            // Depending on whether the new list is empty, the status layout either covers the list
            // with the empty state or hides.
            if (rows.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.showEmptyError("");
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(requestCode, e, extra);
        }
        // This reset also follows the catch path, where onError has already cleared the flag.
        refreshing = false;
    }

    @Override
    public boolean onError(int requestCode, Object err, Object extra) {
        recyclerView.refreshComplete();
        refreshing = false;
        // With no rows the whole area becomes an error page whose retry calls loadData. With rows,
        // only a tip appears above them. In both cases the network check chooses between the
        // server error and the Wi-Fi error.
        if (rows.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                @Override
                public void onRetry() {
                    loadData();
                }
            });
            if (CommonUtils.isNetworkAvailable(activity)) {
                emptyLayout.showServerError("", true);
            } else {
                emptyLayout.showWifiError();
            }
        } else {
            recyclerWrapper.showTip(CommonUtils.isNetworkAvailable(activity)
                    ? ErrorPageEnum.SERVER_ERROR : ErrorPageEnum.WIFI_ERROR, "");
        }
        return false;
    }
}
