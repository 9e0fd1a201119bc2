/*
 * A list adapter of picture-name labels, each drawn as an outlined chip whose colours mark the one
 * selected position. Elements may be ChangtiaoItem objects or plain strings. Views are recycled
 * through a holder kept in each view's tag.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.util.Logger;

import java.util.ArrayList;

public class ChangtiaoItemAdapter extends BaseAdapter {

    /**
     * -1 matches no position, so nothing is highlighted.
     */
    private int selectedPosition = -1;
    private Context context;
    private ArrayList items;

    public ChangtiaoItemAdapter(Context context,ArrayList items,int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder vh;
        // A new view is inflated only when none is offered for reuse; otherwise the cached holder
        // is taken from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.changtiao_item, parent,false);
            vh = new ItemViewHolder();
            vh.label = (TextView) convertView.findViewById(R.id.changtiao_item);
            convertView.setTag(vh);
        }
        else {
            vh = (ItemViewHolder) convertView.getTag();
        }

        // Logs whether the position equals the parent's current child count; this has no effect on
        // what is shown.
        if (parent.getChildCount() == position){
            Logger.info("里面就是正常的position",""+position);
        }else {
            Logger.info("临时的position",""+position);
        }

        Object obj = items.get(position);
        // Only these two element types set the label text.
        if (obj instanceof  ChangtiaoItem){
            vh.label.setText(((ChangtiaoItem) obj).getName());
        }
        else if (obj instanceof String){
            vh.label.setText((String)obj);
        }

        if (position == selectedPosition){
            // mutate() gives this view its own copy of the drawable, so recolouring it does not
            // spread to other views sharing the same background resource.
            GradientDrawable drawable = (GradientDrawable) vh.label.getBackground().mutate();
            drawable.setStroke(1,ResourceUtil.getColor(R.color.color_333333));
            drawable.setColor(ResourceUtil.getColor(R.color.white));
        }
        else {
            // Unselected labels are reset to the default colours too, because a recycled view may
            // still carry the selected style.
            GradientDrawable drawable = (GradientDrawable) vh.label.getBackground().mutate();
            drawable.setStroke(1,ResourceUtil.getColor(R.color.changtiao_text));
            drawable.setColor(ResourceUtil.getColor(R.color.changtiao_bg));
        }
        return convertView;
    }

    private class ItemViewHolder {

        TextView label;
    }
}
