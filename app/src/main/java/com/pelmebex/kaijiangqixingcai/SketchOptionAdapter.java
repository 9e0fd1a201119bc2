/*
 * Binds pen styles and marks one row as chosen, using the single selectedPosition for both the
 * row's selected state and its check mark. group is only a tag given back to the listener, so one
 * listener can tell several of these lists apart. A tap stores the new position, redraws the whole
 * list, and then reports the group and position. setSelectedPosition can also be called from
 * outside to show a saved choice without telling the listener.
 */
package com.pelmebex.kaijiangqixingcai;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One list of pen styles on the sketchpad's settings page (points, lines or trends). The selected
 * row is marked; a tap selects the row and tells the listener its group and position.
 */
public class SketchOptionAdapter extends RecyclerView.Adapter<SketchOptionAdapter.OptionHolder> {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int group, int position);
    }

    private final ArrayList<SketchOption> options;
    /**
     * Stays 0 until setGroup is called, so lists that never call it all report group 0.
     */
    private int group;
    /**
     * Defaults to 0, so the first row shows as chosen until another position is set.
     */
    private int selectedPosition;
    private OnOptionSelectedListener listener;

    public SketchOptionAdapter(ArrayList<SketchOption> options) {
        this.options = options;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Redraws every row because both the old and the new chosen row must change, and the old
        // position is not kept.
        notifyDataSetChanged();
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sketch_option_item, parent, false);
        return new OptionHolder(view);
    }

    @Override
    public void onBindViewHolder(final OptionHolder holder, int position) {
        SketchOption option = options.get(position);
        holder.name.setText(option.getName());
        holder.styleImage.setImageResource(option.getStyleImage());
        holder.exampleImage.setImageResource(option.getExampleImage());
        holder.itemView.setSelected(position == selectedPosition);
        // INVISIBLE rather than GONE keeps the mark's space, so rows don't shift when the choice
        // moves.
        holder.check.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // A holder that is being removed or not yet laid out has no position, so such a
                // tap is ignored.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The selection is updated and redrawn first, so the listener runs with the new
                // state already shown.
                setSelectedPosition(pos);
                if (listener != null) {
                    listener.onOptionSelected(group, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return options == null ? 0 : options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView styleImage;
        final ImageView exampleImage;
        final View check;

        OptionHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.option_name);
            styleImage = (ImageView) itemView.findViewById(R.id.option_style_image);
            exampleImage = (ImageView) itemView.findViewById(R.id.option_example_image);
            check = itemView.findViewById(R.id.option_check);
        }
    }
}
