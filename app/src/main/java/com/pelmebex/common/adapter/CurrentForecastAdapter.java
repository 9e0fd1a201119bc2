/*
 * Fills one row of item_current_forecast_list from a PredictRecord. It shows the win label, the
 * month and week ranks, and the issue. Actual numbers are drawn by PredictNumberHelper and
 * predicted ones by CurrentNums. A status block is shown or hidden depending on result and evenIn.
 */
package com.pelmebex.common.adapter;

import android.content.Context;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.model.PredictRecord;
import com.pelmebex.common.widget.PredictNumberHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.view.CurrentNums;
import com.pelmebex.core.view.WrapLinearLayout;

import java.util.List;

public class CurrentForecastAdapter extends ClickListenerAdapter<PredictRecord> {

    private List<PredictRecord> forecasts;
    private String predictionTitle;
    private Context context;
    private String winLabel;

    public CurrentForecastAdapter(Context context, List<PredictRecord> list, String predictionTitle, String winLabel) {
        super(context, list);
        this.forecasts = list;
        this.predictionTitle = predictionTitle;
        this.context = context;
        this.winLabel = winLabel;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_current_forecast_list;
    }

    @Override
    // 给所有控件赋值
    public void convert(ItemViewHolder holder, int type, PredictRecord item) {
        holder.setText2(R.id.tv_item_current_forecast_win, winLabel + ":");
        // Rows are recycled, so each branch sets the view's visibility both ways. A rank of 0 or
        // below hides its view, while mRank 3 shows "3".
        if (item.mRank > 0) {
            holder.setVisible(R.id.tv_item_current_forecast_month, true);
            holder.setText2(R.id.tv_item_current_forecast_month, item.mRank + "");
        } else {
            holder.setVisible(R.id.tv_item_current_forecast_month,false);
        }
        if (item.wRank > 0) {
            holder.setVisible(R.id.tv_item_current_forecast_week, true);
            holder.setText2(R.id.tv_item_current_forecast_week, item.wRank + "");
        } else {
            holder.setVisible(R.id.tv_item_current_forecast_week,false);
        }
        // 设置期数
        holder.setText2(R.id.tv_item_current_forecast_name, item.issue + "");

        WrapLinearLayout mActualNumsContainer = (WrapLinearLayout) holder.getView(R.id.actual_nums_container);
        CurrentNums mPredictNums = (CurrentNums) holder.getView(R.id.predict_nums_container);

        // The actual numbers come from openResult with the prediction title. The predicted numbers
        // are drawn from data and checked against hit and openResult.
        PredictNumberHelper.fillPredictNumbers(context, mActualNumsContainer, item.openResult, predictionTitle);
        mPredictNums.showNumbers(context, item.data, item.hit, item.openResult, item.predictName);

        // Only result 1 passes true to setInvisible for the status block; any other value passes
        // false.
        if (item.result == 1) {
            holder.setInvisible(R.id.ll_prediction_inf_status, true);
            // An evenIn above 1 shows its count, so 3 shows "3", and leaves tv_hint_num visible
            // but empty. Otherwise the status text is cleared and the hint is hidden.
            if (item.evenIn > 1) {
                holder.setVisible(R.id.tv_hint_num, true);
                holder.setVisible(R.id.tv_item_prediction_information_status, true);
                holder.setText2(R.id.tv_item_prediction_information_status, String.valueOf(item.evenIn));
                holder.setText2(R.id.tv_hint_num,"");
            } else {
                holder.setText2(R.id.tv_item_prediction_information_status,"");
                holder.setVisible(R.id.tv_item_prediction_information_status, true);
                holder.setVisible(R.id.tv_hint_num,false);
            }
        } else {
            holder.setInvisible(R.id.ll_prediction_inf_status, false);
        }
    }
}
