/*
 * Shows a list of JiemengResult in a RecyclerView, one jiemeng_result_item row per entry. Each
 * row's holder finds its four views once, and onBindViewHolder rewrites them for every position it
 * is reused for. Glide loads the picture into that reused ImageView. The list is kept by
 * reference, so the caller's later changes appear after a notify call.
 */
package com.pelmebex.kaijiangqixingcai;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The dreams found by a search: picture, word and its two numbers.
 */
public class JiemengResultAdapter extends RecyclerView.Adapter<JiemengResultAdapter.ResultHolder> {
    private final Activity activity;
    private final ArrayList<JiemengResult> items;

    public JiemengResultAdapter(Activity activity, ArrayList<JiemengResult> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only for layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.jiemeng_result_item, parent, false);
        return new ResultHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        JiemengResult item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.firstNumber.setText(item.getFirstNumber());
        holder.secondNumber.setText(item.getSecondNumber());
        // img_default shows while loading and stays when the URL fails. Glide.with(activity) ties
        // the request to the activity's lifecycle.
        Glide.with(activity).load(item.getPictureUrl()).placeholder(R.drawable.img_default)
                .error(R.drawable.img_default).into(holder.picture);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn and onBindViewHolder is never called.
        return items == null ? 0 : items.size();
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView title;
        final TextView firstNumber;
        final TextView secondNumber;

        ResultHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.jiemeng_picture);
            title = (TextView) itemView.findViewById(R.id.jiemeng_title);
            firstNumber = (TextView) itemView.findViewById(R.id.jiemeng_first_number);
            secondNumber = (TextView) itemView.findViewById(R.id.jiemeng_second_number);
        }
    }
}
