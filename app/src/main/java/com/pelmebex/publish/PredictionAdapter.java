package com.pelmebex.publish;

import android.content.Context;

import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.R;
import com.pelmebex.core.view.LivePredictionExView;

import java.util.List;

/**
 * The predictions a post carries: issue and numbers of each; a row click lets the user change it.
 */
public class PredictionAdapter extends BaseListAdapter<LivePrediction> {
    private final PublishView presenter;

    public PredictionAdapter(Context context, List<LivePrediction> items, int layoutId, PublishView presenter) {
        super(context, items, layoutId);
        this.presenter = presenter;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, LivePrediction model) {
        holder.setText(R.id.tv_prediction_issue, "第" + model.issue + "期");
        ((LivePredictionExView) holder.getView(R.id.predictionex)).setLivePrediction(model);
    }
}
