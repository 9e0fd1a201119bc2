/*
 * The loading flag keeps one request per loading row. Drawing that row, or calling showLoading,
 * sets the flag, and addItems or setHasMore clears it. Until then, redrawing the row does not call
 * loadData again. Item rows are built by the subclass, while the loading row is a centred progress
 * spinner built here.
 */
package com.pelmebex.common.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list: while more pages may come, a loading row follows the items, and showing that row
 * asks for the next page (loadData). Subclasses add each page with addItems and end paging with
 * setHasMore(false).
 */
public abstract class LoadMoreAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    private final ArrayList<Object> items = new ArrayList<Object>();
    private boolean hasMore = true;
    private boolean loading;

    /** Requests the next page. */
    public abstract void loadData();

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public void addItems(List<?> page) {
        // The flag is cleared even for a null page, so the next time the loading row is drawn it
        // requests again.
        loading = false;
        if (page != null) {
            items.addAll(page);
        }
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        notifyDataSetChanged();
    }

    /** Shows the loading row while the first page is on its way. */
    public void showLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    private boolean showsLoadingRow() {
        // An empty, idle list shows no row, so nothing calls loadData until showLoading is used.
        // With 0 items and loading false, the count is 0.
        return hasMore && (loading || !items.isEmpty());
    }

    @Override
    public int getCount() {
        // With 20 items and more to come there are 21 rows, and position 20 is the loading row.
        return items.size() + (showsLoadingRow() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types mean a recycled loading row is only handed back for the loading position,
        // which makes reusing convertView below valid.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < items.size()) {
            return getItemView(position, convertView, parent);
        }
        // Only the first draw of the loading row requests a page. Later draws before the page
        // arrives find loading already true.
        if (!loading) {
            loading = true;
            loadData();
        }
        if (convertView != null) {
            return convertView;
        }
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 8dp is truncated rather than rounded: at density 2.625, 21.0 gives 21.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.addView(new ProgressBar(parent.getContext()));
        return row;
    }
}
