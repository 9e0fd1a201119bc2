/*
 * Shows a list from a caller's ClickListenerAdapter in a full-screen PopupMenu that drops down
 * from an anchor view. show must run before showBelow or dismiss, because only buildPopup creates
 * popupMenu, and each call to show builds a new popup and replaces the reference.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.view.ListDividerDecoration;
import com.pelmebex.core.view.PopupMenu;

public class PredictioPopup<T> {
    private PopupMenu popupMenu;
    private Context context;
    public PredictioPopup(Context context){
        this.context = context;
    }
    public void show(ClickListenerAdapter<T> adapter){
        buildPopup(adapter);
    }

    private void buildPopup(ClickListenerAdapter<T> adapter){
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.prediction_popup, null, false);
        // Gives a translucent black backdrop with alpha 102 of 255 (about 40%); a tap on the
        // backdrop closes the popup.
        contentView.setBackgroundColor(Color.argb(102,0,0,0));
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
            }
        });
        popupMenu = PopupMenu.create(
                contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        XRecyclerView recyclerView = (XRecyclerView) contentView.findViewById(R.id.list);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.addItemDecoration(new ListDividerDecoration(
                context, 1, R.drawable.pre_diver));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Paging and pull-to-refresh are off, so the list shows only what the adapter holds.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    public void showBelow(View anchor){
        popupMenu.showAsDropDown(anchor);
    }

    public void dismiss(){
        popupMenu.dismiss();
    }


}
