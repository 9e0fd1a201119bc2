/*
 * Binds each honor of an expert into an item_honor_more row: its title and count, a text block
 * that lists every issue the honor covers, and its icon loaded with Glide. The adapter keeps the
 * list it was given so that each bind can check the list's size, and it keeps the context for
 * image loading.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.core.R;
import com.pelmebex.experimentalprediction.module.Master;

import java.util.List;

public class HonorMoreAdapter extends ClickListenerAdapter<Master.Honor> {
    private List<Master.Honor> honors;
    private Context context;

    public HonorMoreAdapter(Context context, List<Master.Honor> honors) {
        super(context, honors);
        this.honors = honors;
        this.context = context;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_honor_more;
    }

    @Override
    public void convert(ItemViewHolder holder, int position, final Master.Honor item) {

        holder.setText2(R.id.tv_item_current_forecast_name, item.honorText)
                .setText2(R.id.tv_item_current_forecast_num, item.times);

        // Puts one issue on each line as predictName, three spaces, the issue number and 期, with
        // no newline after the last one; two issues give "A   101期\nB   102期".
        StringBuilder stringBuilderHonor = new StringBuilder();
        for (int i = 0; i < item.issues.size(); i++) {
            stringBuilderHonor.append(item.issues.get(i).predictName + "   " + item.issues.get(i).issue + "期" + (i < item.issues.size() - 1 ? "\n" : ""));
        }
        // The "more" view is made visible once the whole list holds four or more honors, whichever
        // row is being bound.
        if (honors.size() >= 4) {
            holder.setVisible(R.id.tv_item_item_honor_more, true);
        }
        holder.setText2(R.id.tv_item_item_honor_content, stringBuilderHonor.toString());
        ImageView ivHonorMoreHead = (ImageView) holder.getView(R.id.iv_honor_more_head);
        Glide.with(context).load(item.icon).into(ivHonorMoreHead);

    }
}
