/*
 * Fills one row of item_honor_more from a medal. It sets the name, the number, an icon loaded with
 * Glide and a text listing the medal's records. A further view is shown only when the medal's
 * total is large enough.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.model.MineInfo;
import com.pelmebex.core.R;

import java.util.List;

public class HonorMoreAdapter extends ClickListenerAdapter<MineInfo.Medal> {

    private List<MineInfo.Medal> honors;
    private Context context;

    public HonorMoreAdapter(Context context, List<MineInfo.Medal> list) {
        super(context, list);
        this.honors = list;
        this.context = context;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_honor_more;
    }

    @Override
    // 给所有控件赋值
    public void convert(ItemViewHolder holder, int type, MineInfo.Medal item) {
        holder.setText2(R.id.tv_item_current_forecast_name, item.name)
                .setText2(R.id.tv_item_current_forecast_num, item.num);

        StringBuilder stringBuilder = new StringBuilder();
        // Each record becomes "title   issue", with a line break between records but none after
        // the last: two records give "A   1\nB   2". With no records the text is empty.
        for (int i = 0; i < item.records.size(); i++) {
            stringBuilder.append(item.records.get(i).title);
            stringBuilder.append("   ");
            stringBuilder.append(item.records.get(i).issue);
            stringBuilder.append("");
            stringBuilder.append(i < item.records.size() - 1 ? "\n" : "");
        }
        // The decision uses item.total, not the number of records listed. A total of 4 or more
        // shows the view.
        if (item.total >= 4) {
            holder.setVisible(R.id.tv_item_item_honor_more, true);
        } else {
            holder.setVisible(R.id.tv_item_item_honor_more, false);
        }
        holder.setText2(R.id.tv_item_item_honor_content, stringBuilder.toString());
        Glide.with(context).load(item.iconUrl).into((ImageView)holder.getView(R.id.iv_honor_more_head));

    }
}
