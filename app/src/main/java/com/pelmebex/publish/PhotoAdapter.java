/*
 * Shows the chosen photo paths and appends a trailing add cell while fewer than the limit are
 * chosen. getCount adds that extra position, getItem returns null for it, and bindPhoto treats
 * null as the add cell. getView and bindViewHolder both go through bindPhoto, so either entry
 * point draws a cell the same way. Delete clicks call back into PublishView, which removes the
 * path from its list and asks the activity to refresh.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.R;

import java.io.File;
import java.util.List;

/**
 * The photos of a post, then one "add" cell while fewer than PublishView.MAX_PHOTOS are chosen.
 * A photo's delete button drops it through the presenter.
 */
public class PhotoAdapter extends BaseListAdapter<String> {
    private final PublishView presenter;
    private final int photoWidth;
    private final int photoHeight;
    private final boolean showDeleteButton;

    public PhotoAdapter(Context context, List<String> paths, int layoutId, PublishView presenter,
            int photoWidth, int photoHeight, boolean showDeleteButton) {
        super(context, paths, layoutId);
        this.presenter = presenter;
        this.photoWidth = photoWidth;
        this.photoHeight = photoHeight;
        this.showDeleteButton = showDeleteButton;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // With 3 photos this reports 4 positions. At 9 it reports 9, which leaves out the add
        // cell.
        return count < PublishView.MAX_PHOTOS ? count + 1 : count;
    }

    @Override
    public String getItem(int position) {
        // Any position past the real items, which is the add cell, yields null.
        return position < super.getCount() ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(context, convertView, parent, layoutId, position);
        bindPhoto(holder, position, getItem(position));
        return holder.getItemView();
    }

    @Override
    public void bindViewHolder(ViewHolder holder, String model) {
        bindPhoto(holder, holder.getPosition(), model);
    }

    private void bindPhoto(ViewHolder holder, final int position, String path) {
        ImageView photo = holder.getView(R.id.iv_publish_photo);
        ViewGroup.LayoutParams params = photo.getLayoutParams();
        // The size is set on every bind, so each cell takes the adapter's dimensions whatever the
        // layout file says.
        params.width = photoWidth;
        params.height = photoHeight;
        photo.setLayoutParams(params);
        // The add cell shows the placeholder image and never a delete button.
        if (path == null) {
            photo.setImageResource(R.drawable.publish_add_photo);
            holder.setVisibility(R.id.iv_publish_delete, View.GONE);
            return;
        }
        // Paths starting with "http" are loaded as URLs. Every other path is loaded as a local
        // file.
        if (path.startsWith("http")) {
            Glide.with(context).load(path).centerCrop().into(photo);
        } else {
            Glide.with(context).load(new File(path)).centerCrop().into(photo);
        }
        holder.setVisibility(R.id.iv_publish_delete, showDeleteButton ? View.VISIBLE : View.GONE);
        holder.setOnClickListener(R.id.iv_publish_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so the list must be rebound after a
                // removal for later clicks to hit the right photo.
                presenter.removePhoto(position);
            }
        });
    }
}
