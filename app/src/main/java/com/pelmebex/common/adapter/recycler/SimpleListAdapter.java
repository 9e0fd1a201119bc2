/*
 * Base for lists whose subclass makes and fills its own holders. It keeps an untyped item list,
 * answers the count from it, and returns null from getItem for any position outside it.
 */
package com.pelmebex.common.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ArrayList items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder, position);
    }

    public abstract void bind(RecyclerView.ViewHolder holder, int position);

    public Object getItem(int position) {
        if (position < 0 || items == null || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void addItems(List newElements) {
        // Only appends; the caller must notify the adapter afterwards for the new rows to appear.
        items.addAll(newElements);
    }

}
