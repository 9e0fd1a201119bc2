/*
 * Lists the lottery types a master has posted predictions for. They are fetched with
 * MangoApi.getAchievement(masterId) and appended to dataList in onSuccess. bindViews and
 * setTipsView must run before any response arrives, because the empty and error handling
 * dereference statusLayout, recyclerView and tipsRecyclerView, while loadData only checks
 * statusLayout. Setting pendingRefresh before a reload makes the next response clear items and
 * reset the tip first; the flag then drops back to false. Each row shows the lottery's icon, rank
 * and streak, and a click opens PredictDetailFragment with the master's id, name and icon.
 */
package com.pelmebex.common.live;

import android.content.Context;
import android.view.View;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.fragment.PredictDetailFragment;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.LotteryType2;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ErrorPageView;

import java.util.ArrayList;

/**
 * 预测详情上墙彩种列表的Adapter，与 {@link PredictDetailFragment} 配合使用
 */

public class MasterDetailAdapter extends ClickListenerAdapter<Object> implements ResultCallback {
    private ArrayList<Object> dataList;
    private Context context;
    private CommonViewStatusLayout statusLayout;
    private XRecyclerView recyclerView;
    private XRecyclerViewWithTips tipsRecyclerView;
    private String masterId;
    private String userName;
    private String iconUrl;

    /**
     * 是否需要复位列表
     */
    boolean pendingRefresh = false;

    /**
     * data is kept as dataList, which convert reads rows from and onSuccess appends to. pageSource
     * is passed unchanged to every PredictDetailFragment launch.
     */
    public MasterDetailAdapter(Context context, ArrayList<Object> data, String masterId, String userName, String iconUrl, int pageSource) {
        super(context, data);
        this.dataList = data;
        this.context = context;
        this.masterId = masterId;
        this.iconUrl = iconUrl;
        this.userName = userName;
        this.pageSource = pageSource;
    }

    private int pageSource;

    @Override
    public int getLayoutId(int position) {
        return R.layout.master_detail_home_item;
    }

    /**
     * The retry listener set here calls reload; updateEmptyView installs an equivalent one again
     * after a failure.
     */
    public void bindViews(XRecyclerView recyclerView, CommonViewStatusLayout statusLayout) {
        this.recyclerView = recyclerView;
        this.statusLayout = statusLayout;
        this.statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
            @Override
            public void onRetry() {
                reload();
            }
        });
    }

    public void setTipsView(XRecyclerViewWithTips tipsRecyclerView) {
        this.tipsRecyclerView = tipsRecyclerView;
    }

    @Override
    public void convert(ItemViewHolder holder, int position, Object item) {

        // The row is read from dataList by position and cast to LotteryType2, so dataList must
        // hold only LotteryType2 entries, in display order.
        final LotteryType2 lottery = (LotteryType2) dataList.get(position);

        // The display name selects the icon, the border drawable and the game key passed to
        // PredictDetailFragment. Any name not matched by the first four branches falls into the
        // last one. Each launch also passes lottery.type as a string and a subtitle built from
        // rangeStart.
        if ("双色球".equals(lottery.getDisplayName())) {
            holder.setImageRes(R.id.icon, R.drawable.icon_master_detail_ssq).setViewBackgroundRes(R.id.icon_border, R.drawable.icon_master_border_ssq).setOnClickListener3(holder.getRootView(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PredictDetailFragment.launch(PredictDetailFragment.class, context, "shuangseqiu", "", masterId, true, userName, "", iconUrl, String.valueOf(lottery.type),
                            "    最近连中" + lottery.rangeStart + "期", pageSource);

                }
            });
        } else if ("大乐透".equals(lottery.getDisplayName())) {
            holder.setImageRes(R.id.icon, R.drawable.icon_master_detail_dlt).setViewBackgroundRes(R.id.icon_border, R.drawable.icon_master_border_dlt).setOnClickListener3(holder.getRootView(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PredictDetailFragment.launch(PredictDetailFragment.class, context, "daletou", "", masterId, true, userName, "", iconUrl, String.valueOf(lottery.type),
                            "    最近连中" + lottery.rangeStart + "期", pageSource);
                }
            });
        } else if ("排列3".equals(lottery.getDisplayName())) {
            holder.setImageRes(R.id.icon, R.drawable.icon_master_detail_pl3).setViewBackgroundRes(R.id.icon_border, R.drawable.icon_master_border_pl3).setOnClickListener3(holder.getRootView(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PredictDetailFragment.launch(PredictDetailFragment.class, context, "pailie3", "", masterId, true, userName, "", iconUrl, String.valueOf(lottery.type),
                            "    最近连中" + lottery.rangeStart + "期", pageSource);
                }
            });
        } else if ("七乐彩".equals(lottery.getDisplayName())) {
            holder.setImageRes(R.id.icon, R.drawable.icon_master_detail_qilecai).setViewBackgroundRes(R.id.icon_border, R.drawable.icon_master_border_qlc).setOnClickListener3(holder.getRootView(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PredictDetailFragment.launch(PredictDetailFragment.class, context, "qilecai", "", masterId, true, userName, "", iconUrl, String.valueOf(lottery.type),
                            "    最近连中" + lottery.rangeStart + "期", pageSource);
                }
            });
        } else {
            holder.setImageRes(R.id.icon, R.drawable.icon_master_detail_f3d).setViewBackgroundRes(R.id.icon_border, R.drawable.icon_master_border_f3d).setOnClickListener3(holder.getRootView(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PredictDetailFragment.launch(PredictDetailFragment.class, context, "fucai3d", "", masterId, true, userName, "", iconUrl, String.valueOf(lottery.type),
                            "    最近连中" + lottery.rangeStart + "期", pageSource);
                }
            });
        }
        bindPredictionItem(holder, lottery);
    }

    private void bindPredictionItem(ItemViewHolder holder, LotteryType2 lottery) {
        holder.setText2(R.id.text_type, lottery.getDisplayName());

        // label must be two parts separated by "/"; any other shape leaves score_name unset. For
        // example, "05/10" splits into "05" and "10". The first part loses a leading zero, and the
        // text becomes rankName, two spaces, "10", the literal 中, then "5".
        String[] label = lottery.label.split("/");

        if (label != null && label.length == 2) {
            // Only one zero is removed, and only from a longer string, so "0" stays "0" and "005"
            // becomes "05".
            if (label[0].startsWith("0") && label[0].length() > 1) {
                label[0] = label[0].substring(1);
            }
            holder.setText2(R.id.score_name, lottery.getRankName() + "  " + label[1] + "中" + label[0]);
        }

        holder.setText2(R.id.score_tag, "最近连中" + lottery.rangeStart + "期");
    }

    @Override
    public void onSuccess(int what, Object json, Object data) {
        //复位错误页面
        if (pendingRefresh) {
            updateErrorView(true);
        }
        pendingRefresh = false;

        // The callback hands over an already-parsed list rather than raw JSON. It is appended to
        // dataList without clearing it here.
        ArrayList<LotteryType2> achievement = (ArrayList<LotteryType2>) json;
        if (dataList != null) {
            dataList.addAll(achievement);
        }
        updateEmptyView(true);
        notifyDataSetChanged();
    }

    @Override
    public boolean onError(int what, Object requestJson, Object data) {
        // Only IllegalArgumentException from the view updates is caught and printed; the method
        // returns true either way.
        try {
            //复位错误页面
            if (pendingRefresh) {
                updateErrorView(false);
            }
            pendingRefresh = false;

            updateEmptyView(false);

        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return true;
    }

    /**
     * The loading view appears only while the adapter has no rows, so reloading over a filled list
     * keeps the rows visible.
     */
    public void loadData() {
        if (statusLayout != null && getItemCount() <= 0) {
            statusLayout.showLoading("", true);
        }
        MangoApi.getInstance().getAchievement(0, this, masterId);
    }

    /**
     * Ends any pull-to-refresh animation before requesting again. recyclerView comes from
     * bindViews, which must have run first.
     */
    public void reload() {
        recyclerView.stopRefresh();
        loadData();
    }

    /**
     * 更新空状态View
     */
    private void updateEmptyView(boolean success) {
        // Decided from items, not from the new response. With rows present, the tips list is shown
        // and statusLayout hidden. With none, success shows the empty message and failure shows a
        // retryable error or the no-network view.
        if (items.size() <= 0) {
            tipsRecyclerView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);

            if (success) {
                statusLayout.showEmpty("还没有预测哦!");
            } else {
                statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                    @Override
                    public void onRetry() {
                        reload();
                    }
                });
                if (CommonUtils.isNetworkAvailable(context)) {
                    statusLayout.showError("", true);
                } else {
                    statusLayout.showNoNetwork();
                }
            }
        } else {
            tipsRecyclerView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新错误状态View
     */
    private void updateErrorView(boolean success) {

        // Empties items before onSuccess appends the response, and ends the refresh animation.
        items.clear();
        recyclerView.stopRefresh();

        // Success makes the list visible and clears the tip. Failure shows a Wi-Fi tip when
        // offline and a server tip otherwise.
        if (success) {
            recyclerView.setVisibility(View.VISIBLE);
            tipsRecyclerView.showTip(ErrorPageEnum.NONE, "");
        } else {
            if (!CommonUtils.isNetworkAvailable(context)) {
                tipsRecyclerView.showTip(ErrorPageEnum.WIFI_ERROR, "");
            } else {
                tipsRecyclerView.showTip(ErrorPageEnum.SERVER_ERROR, "");
            }
        }
    }

    /**
     * Set to true before a reload that should replace the list rather than extend it.
     */
    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }
}
