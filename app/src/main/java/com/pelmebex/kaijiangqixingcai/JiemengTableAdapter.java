/*
 * Binds JiemengTableRow entries to rows inflated from jiemeng_table_item, each holding one
 * JiemengTableItemView that draws the whole row itself. Binding only hands that view its position,
 * its row and a highlight flag, and only the last position is highlighted.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class JiemengTableAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Keeps the caller's list, so rows the caller adds show up once it notifies the adapter.
     */
    public JiemengTableAdapter(Context context, ArrayList items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Starts with its own empty list, which nothing outside this class can reach.
     */
    public JiemengTableAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.jiemeng_table_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder vh = (ViewHolder) holder;
        vh.resultView.position = position;
        // Highlighted means last; JiemengTableFragment adds its next-issue placeholder row at the
        // end, and the item view draws a highlighted row in its simpler layout.
        vh.resultView.highlighted = position == items.size() - 1;
        JiemengTableRow item = (JiemengTableRow) items.get(position);
        vh.resultView.setData(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public JiemengTableItemView resultView;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            resultView = (JiemengTableItemView) rootView.findViewById(R.id.jiemeng_result);
        }
    }
}
