/*
 * Shows one row per ResultGroup and keeps the favourite marks itself, as a set of row positions,
 * not on the groups. The set changes in two ways: a tap on a row's toggle, and refreshItem from
 * outside. Both then redraw that row. Each bind reads the set again, so a recycled row gets the
 * right mark. Row and toggle taps go to the listener given by setItemActionListener, with the
 * position read at the time of the tap.
 */
package com.pelmebex.kaijiangqixingcai;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The rule finder's result groups: one row per group with its hit numbers and a favourite toggle.
 * A tap on the row opens its sketch; the toggle reports the state it had before the tap.
 */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.GroupHolder> {

    public interface ItemActionListener {
        void onItemClick(int position);

        void onFavoriteToggle(int position, boolean isFav);
    }

    private final Activity activity;
    private final ArrayList<ResultGroup> items;
    /**
     * Keyed by row position, so a mark stays with a position rather than with a group object.
     */
    private final HashSet<Integer> favorites = new HashSet<>();
    private ItemActionListener listener;

    public ResultAdapter(Activity activity, ArrayList<ResultGroup> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /** Marks the group at this position as a favourite (saved from its sketch) and redraws it. */
    public void refreshItem(int position) {
        favorites.add(position);
        notifyItemChanged(position);
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.intelligence_result_item, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupHolder holder, int position) {
        ResultGroup group = items.get(position);
        // Titles count from one: position 0 shows 第1组.
        holder.title.setText("第" + (position + 1) + "组");
        // Joins the numbers with commas and no trailing comma, so [3, 7, 9] gives "3,7,9" and an
        // empty list gives empty text.
        StringBuilder numbers = new StringBuilder();
        for (Integer number : group.numbers) {
            if (numbers.length() > 0) {
                numbers.append(",");
            }
            numbers.append(number);
        }
        holder.numbers.setText(numbers.toString());
        // A null part becomes empty text, but the space is always kept, so a group with only
        // regularityValue shows a leading space.
        holder.rule.setText((group.positionValue == null ? "" : group.positionValue) + " "
                + (group.regularityValue == null ? "" : group.regularityValue));
        // A null repeatCount leaves the field blank; "4" shows 连续4次.
        holder.times.setText(group.repeatCount == null ? "" : "连续" + group.repeatCount + "次");
        final boolean isFav = favorites.contains(position);
        holder.fav.setSelected(isFav);
        holder.fav.setText(isFav ? "已收藏" : "收藏");
        // Listeners are set again on every bind and read getAdapterPosition when tapped, because
        // the position passed to bind can be out of date by then.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                boolean wasFav = favorites.contains(pos);
                // The set is flipped before the listener is called, but the listener gets wasFav,
                // the state before the flip.
                if (wasFav) {
                    favorites.remove(pos);
                } else {
                    favorites.add(pos);
                }
                if (listener != null) {
                    listener.onFavoriteToggle(pos, wasFav);
                }
                // Redrawing the row rebinds it, which turns the label between 收藏 and 已收藏 from the
                // updated set.
                notifyItemChanged(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView numbers;
        final TextView rule;
        final TextView times;
        final TextView fav;

        GroupHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.group_title);
            numbers = (TextView) itemView.findViewById(R.id.group_numbers);
            rule = (TextView) itemView.findViewById(R.id.group_rule);
            times = (TextView) itemView.findViewById(R.id.group_times);
            fav = (TextView) itemView.findViewById(R.id.group_fav);
        }
    }
}
