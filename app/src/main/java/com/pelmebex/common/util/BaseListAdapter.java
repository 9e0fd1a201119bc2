/*
 * Base class for list adapters that keeps the context, the data list, an inflater and one row
 * layout id. getView gets a holder from ViewHolder.obtain, passing the convertView, parent, layout
 * id and position. It then passes that holder and the item at the position to the subclass's
 * bindViewHolder and returns the holder's item view, so a subclass only fills in row data.
 */
package com.pelmebex.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类
 * <ul>
 * <strong> list adapter </strong>
 * <li> ListAdapter </li>
 * <li> 外面只要重写 bindViewHolder</li>
 * </ul>
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;

    protected final int layoutId;

    public BaseListAdapter(Context aContext, List<T> modelLst, int layoutId) {
        this.context = aContext;
        this.inflater = LayoutInflater.from(this.context);
        this.items = modelLst;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives;
        // getItem still indexes the list directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids follow positions rather than items when the
        // list changes.
        return position;
    }

    /** 公共 holder */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = createHolder(position, convertView, parent);

        this.bindViewHolder(vh, getItem(position));
        return vh.getItemView();
    }

    private ViewHolder createHolder(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, layoutId, position);
        return holder;
    }

    /**
     * 只负责绑定数据
     *
     * @param holder {@link ViewHolder}
     * @param model  model 数据
     */
    public abstract void bindViewHolder(ViewHolder holder, T model);
}
