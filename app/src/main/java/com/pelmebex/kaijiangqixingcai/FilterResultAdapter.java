/*
 * Lists filtered number strings as drawn-result rows. Each string is parsed with the lottery
 * configuration registered for the adapter's type and shown in a LotteryResultView2. Each row's
 * more button reports its position to the listener set through setListener, which must be set
 * before any tap.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.RedBlueConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.view.LotteryResultView2;

import java.util.List;

public class FilterResultAdapter extends RecyclerView.Adapter<FilterResultAdapter.ResultViewHolder> {
    private Context context;
    private List<String> items;
    private String     lotteryType;
    private OnMoreClickListener listener;

    public FilterResultAdapter(Context context,List<String> items,String type) {
        this.context = context;
        this.items = items;
        this.lotteryType = type;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.intelligence_filter_result_item, viewGroup, false);
        return new ResultViewHolder(view);
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder{
        private LotteryResultView2   resultView;
        private RelativeLayout more;
        public ResultViewHolder(View itemView) {
            super(itemView);
            resultView = (LotteryResultView2) itemView.findViewById(R.id.numbers);
            more       = (RelativeLayout) itemView.findViewById(R.id.iv_more);
        }
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder resultViewHolder, final int i) {
        final String item = items.get(i);
        LotteryConfig config = ApiPathMap.lotteryConfigs.get(lotteryType);
        // For this lottery type, the config's blueCount is set to 0 before the result is created
        // and parsed.
        if (TrendUtil.isQilecai(lotteryType)) {
            ((RedBlueConfig) config).blueCount = 0;
        }
        // parseResultString fills the result object that the same config has just created.
        LotteryResult result = config.createResult();
        config.parseResultString(item,result);
        resultViewHolder.resultView.setLotteryResult(result);
        resultViewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position i captured when the row was bound.
                listener.onMoreClick(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }
}
