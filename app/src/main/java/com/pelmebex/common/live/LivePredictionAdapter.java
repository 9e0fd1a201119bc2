/*
 * Lists an expert's per-lottery predictions as rows and fetches them itself. loadData calls
 * MangoApi.getUserPredict with masterId and this adapter as callback. onSuccess appends parsed
 * LotteryItem3 rows to items6, and onError only updates the status page. bindViews must be called
 * first with the list and status views, otherwise refreshState does nothing. Each row shows the
 * lottery name, view count, issue state and icon, opens the detail page on click, and lays out as
 * many win thumbnails as fit the measured row width.
 */
package com.pelmebex.common.live;

import android.content.Context;
import android.os.Bundle;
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
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.rank.ExpertsPredictionDetailsFragment;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;

import org.json.JSONObject;

public class LivePredictionAdapter extends ClickListenerAdapter<LotteryItem3> implements ResultCallback{

    private boolean firstLoad = true;
    private ArrayList<LotteryItem3> items6;
    private Context context;
    private String masterId;
    private CommonViewStatusLayout statusLayout;
    private XRecyclerView recyclerView;
    /**
     * itemWidth is the measured width of a row's thumbnail strip, and imageSize is a 56dp
     * thumbnail in pixels; maxImages, their quotient, is shared by every row once computed.
     */
    private int itemWidth;
    private int imageSize;
    private int maxImages;

    public LivePredictionAdapter(Context context, ArrayList<LotteryItem3> items, String masterId) {
        super(context, items);
        this.items6 = items;
        this.context = context;
        this.masterId = masterId;
        imageSize = CommonUtils.dpToPx(context, 56F);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.master_extra_detail_home_item;
    }

    public void bindViews(XRecyclerView recyclerView, CommonViewStatusLayout statusLayout) {
        this.recyclerView = recyclerView;
        this.statusLayout = statusLayout;

    }


    /**
     * issueState 0 picks the first status text and any other value the second. The click passes
     * master_id, lottery_key and an empty predict_id.
     */
    @Override
    public void convert(ItemViewHolder holder, int position, LotteryItem3 item) {
        String issue = item.issueState == 0 ? "当期未发号" : "当期已发号";
        holder.setText2(R.id.text_type, TrendUtil.getNameByCode(item.lotteryKey))
                .setText2(R.id.score_name, "累计查看 " + item.viewCount)
                .setText2(R.id.text_count, issue)
                .setOnClickListener3(holder.getRootView(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("ZHUANJIACAIZHONGXIANGQING", context);
                        Bundle bundle = new Bundle();
                        bundle.putString("master_id", masterId);
                        bundle.putString("lottery_key", item.lotteryKey);
                        bundle.putString("predict_id", "");
                        FragmentLauncher.launch(v.getContext(), ExpertsPredictionDetailsFragment.class, bundle);
                    }
                });
        com.bumptech.glide.Glide.with(context)
                .load(item.iconUrl)
                .into((ImageView) holder.getView(R.id.icon));

        // count is final so the layout listener can use it after this call returns; the win strip
        // is hidden when there are no win items.
        final int count = item.winItems.size() ;
        holder.setVisible(R.id.ll_detail_win, count != 0);

        final LinearLayout layout = (LinearLayout) holder.getView(R.id.ll_detail_home);

        // The row width is only known after layout, so a one-shot listener waits for it. Once
        // maxImages is non-zero, later binds show the thumbnails directly. A row narrower than one
        // thumbnail leaves maxImages at 0, so the next bind registers again.
        if (maxImages == 0) {
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    itemWidth = layout.getWidth();
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Removing the listener first stops it from firing on later layout passes;
                    // each row bound before the first layout registers its own listener.
                    showImages(count, layout, item, holder);
                }
            });
        } else {
            showImages(count, layout, item, holder);
        }

    }

    private void showImages(int count, LinearLayout layout, LotteryItem3 item, ItemViewHolder holder) {

        // Integer division floors. Example: a strip 340 px wide with 56dp at 3x density (168 px)
        // gives maxImages 2, so a row with 5 win items shows 2, and the more marker's visibility
        // is set from the 3 left out.
        maxImages = itemWidth / imageSize;
        int shownCount = Math.min(maxImages, count);
        // Recycled holders still carry the previous row's thumbnails, so the strip is cleared
        // before refilling.
        layout.removeAllViews();

        for (int i = 0; i < shownCount; i++) {
            ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_live_prediction_img, layout, false);
            com.bumptech.glide.Glide.with(context)
                    .load(item.winItems.get(i).imageUrl)
                    .into(imageView);
            layout.addView(imageView);
        }
        holder.setInvisible(R.id.ll_detail_more, shownCount != count);
    }


    @Override
    public void onSuccess(int requestId, Object response, Object extra) {
        // The response is cast to JSONObject; new rows are appended after any already held.
        ArrayList<LotteryItem3> itemList = LotteryItem3.parseList((JSONObject) response);
        if (items6 != null) {
            items6.addAll(itemList);
        }
        notifyDataSetChanged();
        refreshState("还没有预测哦!", true);
    }

    @Override
    public boolean onError(int requestId, Object response, Object extra) {
        refreshState("还没有预测哦!", false);
        return true;
    }

    /**
     * Results come back through onSuccess or onError on this adapter; a retry from the error page
     * calls this again.
     */
    public void loadData() {
        MangoApi.getInstance().getUserPredict(0,this,
                masterId);
    }

    /**
     * updateVisibility sets the views right away, and the posted runnable repeats the list and
     * status toggle by item count on the main thread.
     */
    private void refreshState(String tip, boolean isSuccess){
        if (recyclerView != null && statusLayout != null) {
            updateVisibility(isSuccess);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    statusLayout.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    recyclerView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * With no rows, a successful load shows the empty message. A failed one installs a retry that
     * shows loading and reloads, then shows the error page when the network is available and the
     * no-network page otherwise. With rows, the list shows and the status page hides.
     */
    private void updateVisibility(boolean isSuccess) {
        if (getItemCount() <= 0) {
            recyclerView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            if (isSuccess) {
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
