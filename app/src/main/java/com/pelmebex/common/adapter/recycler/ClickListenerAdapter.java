/*
 * Base adapter for single-layout lists: the subclass names a layout and fills one row from one
 * item, and this class inflates rows, binds each position to its item and forwards row clicks and
 * long clicks to optional listeners. Listeners are attached while a holder is created, so they
 * must be set before the list first lays out rows. Rows that already exist when a listener is
 * first set get no handler.
 */
package com.pelmebex.common.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ClickListenerAdapter<T> extends RecyclerView.Adapter {

    protected final List<T> items;

    protected LayoutInflater inflater;

    public ClickListenerAdapter(Context context, List<T> items) {
        // A null list becomes an empty one so getItemCount and bind never meet null.
        this.items = items == null ? new ArrayList() : items;
        this.inflater = LayoutInflater.from(context);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHolder holder = new ItemViewHolder(inflater.inflate(getLayoutId(viewType), parent, false));
        if (onItemClickListener != null) {
            // The click reads the listener field when it fires, so swapping one listener for
            // another reaches existing rows. The position is looked up at click time and can be
            // RecyclerView.NO_POSITION while the row is being removed.
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.getRootView(), holder.getAdapterPosition());
                }
            });
        }

        if (onItemLongClickListener != null) {
            holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(holder.getRootView(), holder.getAdapterPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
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
        // position indexes items directly, so the list must not change without a matching notify
        // call.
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

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    private OnItemLongClickListener onItemLongClickListener;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
