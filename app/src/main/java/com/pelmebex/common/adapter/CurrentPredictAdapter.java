/*
 * Binds each prediction entry into one row, grouping rows under a title header that appears only
 * where the title changes from the previous row. Each row shows a status icon, the entry name and
 * its numbers, drawn either as one combined set or as separate red and blue sets depending on the
 * entry's mode. The lottery code held here goes into every non-combined bind and can be replaced
 * through setLotteryCode.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.core.R;
import com.pelmebex.core.view.PredictionNums;

import java.util.List;

public class CurrentPredictAdapter extends ClickListenerAdapter<CurrentForecastBean.CurPredictBean> {
    private List<CurrentForecastBean.CurPredictBean> items3;
    private Context context;
    private String lotteryCode;


    public CurrentPredictAdapter(Context context, List<CurrentForecastBean.CurPredictBean> items, String lotteryType) {
        super(context, items);
        this.context = context;
        this.items3 = items;
        lotteryCode = lotteryType;
    }


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_prediction_info;
    }

    @Override
    public void convert(ItemViewHolder holder, int position, final CurrentForecastBean.CurPredictBean item) {
        if (null != item.title) {
            // The header shows on the first row or where the title differs from the previous row's
            // title, so runs of equal titles share one header; titles A, A, B show headers on rows
            // 0 and 2 only.
            boolean isVisible = (position == 0) || (!item.title.equals(items.get(position - 1).title));
            holder.setVisible(R.id.title, isVisible);
            if (isVisible) {
                // Everything from the first "(" to the end is drawn at 90% size in gray, so a
                // title such as "Main(extra)" keeps "Main" at full size and colour.
                if (item.title.contains("(")) {
                    SpannableString span = new SpannableString(item.title);
                    span.setSpan(new RelativeSizeSpan(0.9f), item.title.indexOf("("), item.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_888888)), item.title.indexOf("("), item.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.getTextView(R.id.title).setText(span);
                } else {
                    holder.getTextView(R.id.title).setText(item.title);
                }
            }
        } else {
            holder.setVisible(R.id.title, false);
        }

        if (item.status == 1) {
            holder.setVisible(R.id.iv_item_prediction_information_status, true);
        } else {
            holder.setVisible(R.id.iv_item_prediction_information_status, false);
        }
        holder.setText2(R.id.tv_item_prediction_information_name, item.name);

        PredictionNums nums = (PredictionNums) holder.getView(R.id.tv_item_prediction_information_number);
        // Mode 1 draws the combined numbers, passing true as the last argument only when flag is
        // 1; any other mode draws red and blue sets, with a null set or a null lottery code
        // replaced by an empty string.
        if (item.mode == 1) {
            nums.setCombinedNumbers(context, item.combined, item.name, false, (item.flag == 1));
        } else {
            nums.setNumbers(context, null == item.redNumbers ? "" : item.redNumbers, null == item.blueNumbers ? "" : item.blueNumbers, lotteryCode == null ? "" : lotteryCode, item.name, false);
        }
    }

    /**
     * Affects later binds only; rows already on screen keep their numbers until they are bound
     * again.
     */
    public void setLotteryCode(String code) {
        this.lotteryCode = code;
    }

}
