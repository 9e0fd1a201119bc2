/*
 * Caches the child views of one comment row so an adapter can bind data through plain field access
 * instead of repeated lookups; each view is found once, in the constructor, by a fixed resource
 * id.
 */
package com.pelmebex.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.view.HeadPortraitView;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public HeadPortraitView avatar;
    public View praiseLayout;
    public TextView nameText;
    public TextView timeText;
    public TextView praiseText;
    public TextView replyText;
    public TextView commentText;
    public TextView louzhuText;
    public ImageView praiseIcon;
    public LinearLayout commentLayout;

    public CommentViewHolder(View itemView) {
        super(itemView);

        // rootView is the same object as the inherited itemView. Each cast below assumes the
        // inflated layout holds a view of that type under that id, and findViewById leaves the
        // field null when the id is absent.
        rootView = itemView;
        avatar = (HeadPortraitView) itemView.findViewById(R.id.icon);
        praiseLayout = itemView.findViewById(R.id.btn_praise_layout);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        praiseText = (TextView) itemView.findViewById(R.id.btn_praise_text);
        replyText = (TextView) itemView.findViewById(R.id.tv_rep);
        commentText = (TextView) itemView.findViewById(R.id.tv_comment);
        louzhuText = (TextView) itemView.findViewById(R.id.louzhu);
        praiseIcon = (ImageView) itemView.findViewById(R.id.btn_praise_icon);
        commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
    }
}
