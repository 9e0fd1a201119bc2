/*
 * Holds the ranked rows of one board for a list view. A subclass picks the board through
 * boardType; request() asks for that board with request code 0, the reply replaces the rows in
 * onSuccess, and errors pass to the owning fragment.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.rank.dom.RankEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the top rank: the list the server ranks for one board (v5/toplist), one row per user
 * with his place, name and summary.
 */
abstract class TopRankListAdapter extends BaseAdapter implements ResultCallback {

    private final FragmentBase fragment;
    private final ArrayList<RankEntry> entries = new ArrayList<>();

    TopRankListAdapter(FragmentBase fragment) {
        this.fragment = fragment;
    }

    /** The board to ask for: 0 the sale list, 1 the buy list. */
    protected abstract int boardType();

    protected void request() {
        // The subclass's boardType goes along as the board argument, so one request method serves
        // both the sale and the buy list.
        MangoApi.getInstance().getTopList(0, this, boardType());
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        // Cleared first so each reply replaces the rows rather than adding to them; a reply that
        // is not a List leaves the list empty, and items that are not RankEntry are skipped.
        entries.clear();
        if (result instanceof List) {
            for (Object item : (List<?>) result) {
                if (item instanceof RankEntry) {
                    entries.add((RankEntry) item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean onError(int requestCode, Object err, Object extra) {
        // The fragment's onError decides how to report the failure and what to return to the
        // caller.
        return fragment.onError(requestCode, err, extra);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public RankEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // A recycled row is refilled in full below, so no value from its previous entry remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_top_rank, parent, false);
        RankEntry entry = entries.get(position);
        ((TextView) view.findViewById(R.id.tv_rank)).setText(String.valueOf(entry.rank));
        ((HeadPortraitView) view.findViewById(R.id.avatar)).loadImage(entry.user.avatar, false);
        ((TextView) view.findViewById(R.id.tv_name)).setText(entry.user.name);
        ((TextView) view.findViewById(R.id.tv_summary)).setText(entry.summary);
        return view;
    }
}
