/*
 * Holds one inflated list row and caches the child views found in it, so adapter code can reuse
 * rows without repeating lookups. obtain either inflates a new row and tags it with a fresh
 * holder, or reads the holder back from a recycled row's tag and updates only its position. Child
 * views are found once by id and then served from a SparseArray, and each setter returns the
 * holder so calls can be chained.
 */
package com.pelmebex.common.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 万能的ViewHolder
 */
public class ViewHolder {

    private SparseArray<View> views;
    private View itemView;
    private Context context;
    protected int position;
    protected int layoutId;

    public ViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        this.context = context;
        this.itemView = itemView;
        this.position = position;
        this.views = new SparseArray<View>();
        // Storing the holder as the row's tag is what lets obtain recover it from a recycled
        // convertView.
        itemView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup
            parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(context, itemView, parent, position);
            holder.layoutId = layoutId;
        } else {
            // Assumes the recycled row was created by obtain; its layoutId is not compared with
            // the one requested.
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    public int getPosition() {
        return position;
    }

    public ViewHolder setText(int id, String txt) {
        TextView view = getView(id);
        view.setText(txt);
        return this;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setTextColor(int id, int color) {
        TextView view = getView(id);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public ViewHolder setEnabled(int viewId, boolean enabled) {
        View view = getView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    public ViewHolder setSelected(int viewId, boolean selected) {
        View view = getView(viewId);
        view.setSelected(selected);
        return this;
    }

}
