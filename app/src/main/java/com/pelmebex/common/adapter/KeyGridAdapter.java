/*
 * Shows a grid of code strings as display names and colours the one equal to the selected key. A
 * tap makes that row the selection, redraws the whole list and reports the tapped position to the
 * listener given at construction. The list handed to the superclass is the same one read by index
 * in convert, so both stay in step.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.view.View;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;

import java.util.List;

public class KeyGridAdapter extends ClickListenerAdapter<String>
{

    private List<String> keys; // 彩种数据
    private String selectedKey; // 当前选中彩种
    private Context context;
    private OnItemClickListener onKeySelectedListener;


    public KeyGridAdapter(Context context, List<String> strings, String selectedKey, OnItemClickListener listener)
    {
        super(context, strings);
        this.keys = strings;
        this.selectedKey = selectedKey;
        this.context = context;
        onKeySelectedListener = listener;
    }

    @Override
    public int getLayoutId(int position)
    {
        return R.layout.item_lotterykeygrid;
    }

    @Override
    public void convert(final ItemViewHolder holder, final int position, String item)
    {
        holder.setText2(R.id.name, TrendUtil.getNameByCode(keys.get(position)));
        // selectedKey must be non-null, since equals is called on it; a null initial selection
        // throws when the first row binds.
        if (selectedKey.equals(keys.get(position))) {
            holder.setTextColor2(R.id.name,
                    context.getResources().getColor(R.color.color_d81e36));
        } else {
            holder.setTextColor2(R.id.name,
                    context.getResources().getColor(R.color.black2));
        }

        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedKey = keys.get(position);
                // Rebinding every row recolours the old selection black, and the listener is told
                // only after the redraw is requested.
                notifyDataSetChanged();
                holder.setTextColor2(R.id.name,
                        context.getResources().getColor(R.color.color_d81e36));
                onKeySelectedListener.onItemClick(v, position);
            }
        });
    }
}
