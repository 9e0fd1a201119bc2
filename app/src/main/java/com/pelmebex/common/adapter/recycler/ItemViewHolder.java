/*
 * Wraps one list row and looks up its child views by id once, keeping each in a per-holder cache
 * so repeated binds of a recycled row skip findViewById. The setters all go through that cache,
 * return the holder so calls can be chained, and differ only in which view property they change.
 */
package com.pelmebex.common.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id and kept for the life of the holder, so it holds views of this row only.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    private View rootView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    private <T extends View> T findCachedView(int viewId) {
        View resultView;
        SparseArray<View> viewHolder = viewCache;
        resultView = viewHolder.get(viewId);
        // A missing id stores null, so it is searched again on the next call rather than
        // remembered as absent.
        if (null == resultView) {
            resultView = itemView.findViewById(viewId);
            viewHolder.put(viewId, resultView);
        }
        // Unchecked cast: the caller's assignment chooses the type, and a view of another class
        // fails with ClassCastException at the caller, not here.
        return (T) resultView;
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T getView(int viewId) {
        return findCachedView(viewId);
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    /** The same as setText2. */
    public ItemViewHolder setText(int viewId, String text) {
        return setText2(viewId, text);
    }

    public ItemViewHolder setText2(int viewId, String text) {
        TextView textView = findCachedView(viewId);
        textView.setText(text);
        return this;
    }

    public ItemViewHolder setBackgroundRes(int viewId, int resId) {
        View view = findCachedView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public ItemViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = findCachedView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Acts on the view passed in, not on a cached lookup, so it works for views outside this row.
     */
    public ItemViewHolder setOnClickListener3(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    public ItemViewHolder setViewBackgroundRes(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public ItemViewHolder setImageRes(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ItemViewHolder setTextColor2(int viewId, int color) {
        TextView textView = findCachedView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public ItemViewHolder setVisible(int viewId, boolean show) {
        View view = getView(viewId);
        // GONE frees the view's space in the layout, while setInvisible and setHidden below use
        // INVISIBLE and keep that space.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHolder setInvisible(int viewId, boolean show) {
        View view = getView(viewId);
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public ItemViewHolder setHidden(int viewId, boolean show) {
        View view = getView(viewId);
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public void addChildView(int viewId, View childView) {
        // The id must name a ViewGroup, or the cast from the cache fails.
        ViewGroup parentView = getView(viewId);
        parentView.addView(childView);
    }

    public void removeAllChildViews(int viewId) {
        ViewGroup parentView = getView(viewId);
        parentView.removeAllViews();
    }

}
