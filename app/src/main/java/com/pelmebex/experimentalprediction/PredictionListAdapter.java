/*
 * Shows a master's prediction rows in a RecyclerView and fetches them through MangoApi. loadData
 * sends the request with this adapter as the callback. onSuccess appends the parsed LotteryItem3
 * entries and refreshes the list, while onError leaves the list as it is. Both then switch between
 * the list and a status layout showing an empty, error or no-network page, which only works after
 * setViews. Each row shows the lottery name, score and icon, plus a strip of win preview icons
 * sized to fit the row width.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.model.LotteryItem3;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ErrorPageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PredictionListAdapter extends ClickListenerAdapter<LotteryItem3> implements ResultCallback {
    private ArrayList<LotteryItem3> dataList;
    private int layoutWidth;
    /**
     * Number of 56dp preview icons that fit in one row; it stays 0 until a row has been measured,
     * and while it is 0, convert waits for layout.
     */
    private int imageCount;
    private boolean needLoad = true;
    private int imageSize;
    private Context context;
    private CommonViewStatusLayout statusLayout;

    private XRecyclerView recyclerView;

    private String masterId;

    public PredictionListAdapter(Context context, ArrayList<LotteryItem3> list, String masterId) {
        super(context, list);
        this.dataList = list;
        this.context = context;
        this.masterId = masterId;
        // Icon width in pixels and the divisor for imageCount; at a screen density of 3 this is
        // 168.
        imageSize = CommonUtils.dpToPx(context, 56f);
    }
    @Override
    public int getLayoutId(int pos) {
        return R.layout.master_extra_detail_home_item_dl;
    }

    public void setViews(XRecyclerView xRecyclerView, CommonViewStatusLayout statusLayout) {
        this.recyclerView = xRecyclerView;
        this.statusLayout = statusLayout;
    }


    @Override
    public void convert(final ItemViewHolder holder, int postion, final LotteryItem3 item) {

        String type = "";
        if (item.type == 0) {
            type = "";
        } else {
            type = "";
        }
        final String desc = type;
        holder.setText2(R.id.text_type, TrendUtil.getNameByCode(item.lotteryKey))
                .setText2(R.id.score_name, item.score + "")
                .setText2(R.id.text_count, desc)
                .setOnClickListener3(holder.getRootView(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PredictionNavigator.startMasterdetail(context, item.lotteryKey, masterId, "", "", "");
                    }
                });

        com.bumptech.glide.Glide.with(context).load(item.iconUrl).into((ImageView) holder.getView(R.id.icon));
        final int count = item.winItems.size();
        holder.setVisible(R.id.ll_detail_win, count != 0);
        final LinearLayout layout = (LinearLayout) holder.getView(R.id.ll_detail_home);
        // The row width is measured once to work out how many preview icons fit in it.
        if (imageCount == 0) {
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutWidth = layout.getWidth();
                    // The listener removes itself before building the strip, so it runs once per
                    // registration even though layout passes repeat.
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    addPreviewImages(count, layout, item, holder);
                }
            });
        } else {
            addPreviewImages(count, layout, item, holder);
        }
    }

    private void addPreviewImages(int count, LinearLayout layout, LotteryItem3 item, ItemViewHolder holder) {
        // Example: a 1000px row with 168px icons gives 5, so with 8 win items only the first 5 are
        // inflated. A measured width of 0 leaves imageCount at 0, and later rows measure again.
        imageCount = layoutWidth / imageSize;
        int index;
        int shown = Math.min(imageCount, count);
        // Cleared first because a recycled row may still hold icons from an earlier item.
        layout.removeAllViews();
        for (index = 0; index < shown; index++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_live_prediction_img, layout, false);
            com.bumptech.glide.Glide.with(context).load(item.winItems.get(index).imageUrl).into((ImageView) view);
            layout.addView(view);
        }
        // ll_detail_more is toggled by whether any win items were left out of the strip.
        holder.setInvisible(R.id.ll_detail_more, shown != count);
    }


    @Override
    public void onSuccess(int resultCode, Object resp, Object tag) {
        JSONObject jsonObject = (JSONObject) resp;
        // New items are added after the existing ones instead of replacing them, and the whole
        // list is then refreshed.
        ArrayList<LotteryItem3> lotteryItems = LotteryItem3.parseList(jsonObject);
        if (dataList != null) {
            dataList.addAll(lotteryItems);
        }
        notifyDataSetChanged();
        showEmptyView("还没有预测哦!", true);
    }

    @Override
    public boolean onError(int arg0, Object arg1, Object arg2) {
        showEmptyView("还没有预测哦!", false);
        return true;
    }

    public void loadData() {
        // The response comes back to this adapter's onSuccess or onError.
        MangoApi.getInstance().getUserPredict(0, this, masterId);
    }

    private void showEmptyView(final String emptyText, boolean showEmptyText) {
        // Does nothing until setViews has supplied both views.
        if (recyclerView == null || statusLayout == null) {
            return;
        }
        updateViewState(showEmptyText);
        // The visibility pair is set again on the main thread after the current message, using the
        // item count at that moment.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                statusLayout.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
                recyclerView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });

    }

    private void updateViewState(boolean showEmptyText) {
        // With no items the list is hidden. A successful empty load shows the empty text. A
        // failure installs a retry that shows loading and calls loadData again, then shows an
        // error page or a no-network page depending on connectivity.
        if (getItemCount() <= 0) {
            recyclerView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            if (showEmptyText) {
                statusLayout.showEmpty("还没有预测哦!");
            } else {
                statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                    @Override
                    public void onRetry() {
                        statusLayout.showLoading("", true);
                        loadData();
                    }
                });
                if (CommonUtils.isNetworkAvailable(context)) {
                    statusLayout.showError("", true);
                } else {
                    statusLayout.showNoNetwork();
                }
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);

        }

    }

}
