/*
 * Binds each PredictRecord2 to one forecast row: the issue label, the win label, the drawn-number
 * balls, the prediction in either the old or the new format, and a hit badge. The rows come from
 * the list given to the constructor. addItems and clearItems change the adapter's items and redraw
 * the whole list. category is used only to draw the drawn-number balls. winLabel is used for the
 * row's label and is also passed to both prediction views.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.widget.PredictNumberHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.view.CurrentNums;
import com.pelmebex.core.view.WrapLinearLayout;
import com.pelmebex.experimentalprediction.module.PredictRecord2;

import java.util.List;

/**
 * Rows of past forecasts, each showing the drawn numbers, the prediction and a hit badge.
 */
public class CurrentForecastAdapter extends ClickListenerAdapter<PredictRecord2> {
    private List<PredictRecord2> items8;
    /**
     * Passed only to PredictNumberHelper.fillPredictNumbers, which draws the drawn-number balls.
     */
    private String category;
    private Context context;
    /**
     * Shown with a trailing colon, so "中奖" becomes "中奖:". It is also passed to both the new and
     * the old prediction view.
     */
    private String winLabel;

    public CurrentForecastAdapter(Context context, List<PredictRecord2> items8, String category, String winLabel) {
        super(context, items8);
        this.items8 = items8;
        this.category = category;
        this.context = context;
        this.winLabel = winLabel;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_current_forecast_list;
    }

    @Override
    public void convert(ItemViewHolder holder, int position, PredictRecord2 predictRecord2) {
        holder.setText2(R.id.tv_item_current_forecast_name, predictRecord2.getIssue() + "期");
        holder.setText2(R.id.tv_item_current_forecast_win, winLabel + ":");
        // The casts need item_current_forecast_list to hold a WrapLinearLayout and a CurrentNums
        // at these ids; any other view type throws ClassCastException.
        WrapLinearLayout actual_nums_container = (WrapLinearLayout) holder.getView(R.id.actual_nums_container);
        CurrentNums predict_nums_container = (CurrentNums) holder.getView(R.id.predict_nums_container);
        //显示开奖号码的小球
        PredictNumberHelper.fillPredictNumbers(context, actual_nums_container, predictRecord2.getOpenResult(), category);
        //预测信的新老状态，老版用预测结果填充，新版填充预测信息
        if (predictRecord2.isNew() == 1) {
            // Only isNew == 1 takes this path; 0 or any other value falls to showPredict. isBall
            // == 1 becomes true, and any other value becomes false.
            predict_nums_container.showNewPredict(context, predictRecord2.getPreDataNew(), winLabel, predictRecord2.isBall() == 1);
        } else {
            // The old format also gets the hit data and the open result, unlike the new format.
            predict_nums_container.showPredict(context, predictRecord2.getPredictData(), predictRecord2.getHit(), predictRecord2.getOpenResult(), winLabel);
        }
        //根据中奖结果显示徽章
        if (predictRecord2.getResult() == 1) {
            holder.setInvisible(R.id.ll_prediction_inf_status, true);
            // An evenIn above 1 is a streak. For example, evenIn 3 shows "3" followed by "连中",
            // while evenIn 1 or 0 shows "中" and hides tv_hint_num. Both branches set both views,
            // so a recycled row never keeps the state of the other branch.
            if (predictRecord2.getEvenIn() > 1) {
                holder.setVisible(R.id.tv_hint_num, true);
                holder.setVisible(R.id.tv_item_prediction_information_status, true);
                holder.setText2(R.id.tv_item_prediction_information_status, String.valueOf(predictRecord2.getEvenIn()));
                holder.setText2(R.id.tv_hint_num, "连中");
            } else {
                holder.setText2(R.id.tv_item_prediction_information_status, "中");
                holder.setVisible(R.id.tv_item_prediction_information_status, true);
                holder.setVisible(R.id.tv_hint_num, false);
            }
        } else {
            // Any result other than 1 takes this branch; the inner badge views keep whatever state
            // they already had.
            holder.setInvisible(R.id.ll_prediction_inf_status, false);
        }

    }

    /**
     * data must be non-null. The rows are appended to the adapter's list and the view refreshed.
     */
    public void addItems(List<PredictRecord2> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Leaves no rows. notifyDataSetChanged redraws the whole list rather than a removed range.
        items.clear();
        notifyDataSetChanged();
    }

}
