/*
 * Does the same row creation, binding and click forwarding as the single-layout base, and adds
 * per-item view types. getItemViewType asks the subclass for a type for each item, RecyclerView
 * passes that type back to onCreateViewHolder, and getLayoutId turns it into a layout. Click
 * listeners use the single-layout base's listener interfaces and, as there, only reach holders
 * created after they are set.
 */
package com.pelmebex.common.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ClickableListAdapter<T> extends RecyclerView.Adapter {

    protected final List<T> items;

    protected LayoutInflater inflater;

    public ClickableListAdapter(Context context, List<T> items) {
        // Null becomes an empty list so the count and the lookups below never see null.
        this.items = items == null ? new ArrayList() : items;
        this.inflater = LayoutInflater.from(context);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHolder holder = new ItemViewHolder(inflater.inflate(getLayoutId(viewType), parent, false));
        if (onItemClickListener != null) {
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is resolved when the click happens, not when the holder was made,
                    // so it follows moves; it can be RecyclerView.NO_POSITION for a row being
                    // removed.
                    onItemClickListener.onItemClick(holder.getRootView(), holder.getAdapterPosition());
                }
            });
        }

        if (onItemLongClickListener != null) {
            holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(holder.getRootView(), holder.getAdapterPosition());
                    // True marks the long press as handled, so no click is delivered after it.
                    return true;
                }
            });
        }

        return holder;
    }

    public abstract int getLayoutId(int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void bind(ItemViewHolder holder, int position) {
        this.convert(holder, position, this.items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ItemViewHolder) holder, position);
    }

    public abstract void convert(ItemViewHolder holder, int position, T item);

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each call looks up the item, so the type follows the current contents of items. A
        // subclass that returns several types must give a layout for each one from getLayoutId.
        return getViewType(position, this.items.get(position));
    }

    public abstract int getViewType(int position, T item);

    private ClickListenerAdapter.OnItemClickListener onItemClickListener;
    private ClickListenerAdapter.OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(ClickListenerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(ClickListenerAdapter.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
