/*
 * RecyclerView adapter for prize-table rows. Each row inflates open_item, and its OpenItemView
 * receives its position, a highlight flag and the RedOnlyLotteryResult at that position.
 * isQixingcai chooses a 55 dp row height and the alternate item layout, or 50 dp otherwise. The
 * list is the caller's own object, so rows appear once the caller adds to it and calls
 * notifyDataSetChanged.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.util.LotteryUtil;

import java.util.ArrayList;

public class OpenAdapter extends RecyclerView.Adapter{

    /**
     * Stores the reference passed in, so OpenChildFragment's results list and this field are the
     * same list.
     */
    private ArrayList items;
    private LayoutInflater inflater;
    private Context context;

    private boolean isQixingcai;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OpenAdapter(Context context, ArrayList items, boolean isQixingcai) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.isQixingcai = isQixingcai;
    }

    public OpenAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public OpenViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.open_item, parent, false);
        return new OpenViewHolder(view, isQixingcai);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OpenAdapter.OpenViewHolder viewHolder = (OpenAdapter.OpenViewHolder) holder;
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // These heights must match the 55 dp and 50 dp row sizes OpenChildFragment uses when it
        // estimates scroll positions after inserting older rows.
        if (isQixingcai) {
            params.height = LotteryUtil.dpToPxInt(context, 55.0F);
        } else {
            params.height = LotteryUtil.dpToPxInt(context, 50.0F);
        }
        holder.itemView.setLayoutParams(params);
        viewHolder.resultView.index = position;
        // Highlights the second-to-last row, the last real draw before the blank trailing row
        // OpenChildFragment appends. Example: with 10 items, position 8 is highlighted.
        viewHolder.resultView.highlighted =
                position == (items.size() - 2);
        // Every item must be a RedOnlyLotteryResult, or this cast throws.
        viewHolder.resultView.setData((RedOnlyLotteryResult) items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OpenViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public OpenItemView resultView;

        public OpenViewHolder(View rowView, boolean isQixingcai) {
            super(rowView);
            this.rowView = rowView;
            resultView = (OpenItemView)
                    rowView.findViewById(R.id.open_result);
            // The layout choice is fixed once per holder when it is created, from the adapter's
            // flag at that time.
            resultView.useAltLayout = isQixingcai;
        }

    }
}
