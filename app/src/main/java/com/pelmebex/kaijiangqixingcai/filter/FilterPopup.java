/*
 * Wraps a full-screen PopupMenu over a dimmed backdrop with a main list and an optional
 * second-level list. Both lists are XRecyclerViews with pull-to-refresh and load-more turned off.
 * setMainAdapter must come first, because it inflates the content view and creates the popup that
 * setSubAdapter, showAt and dismiss all use.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.kaijiangqixingcai.R;

/**
 * 缩水条件的PopupMenu
 */

public class FilterPopup {
    private Context context;
    private View contentView;
    public PopupMenu popupMenu;
    public XRecyclerView listView;
    public XRecyclerView subListView;

    public int selectedPosition;

    public FilterPopup(Context context) {
        this.context = context;
    }


    /**
     * 筛选条件
     */
    public void setMainAdapter(ClickListenerAdapter adapter) {
        initPopup(adapter);
    }

    /**
     * 筛选条件的二级筛选条件
     */
    public void setSubAdapter(ClickListenerAdapter adapter) {

        // The sub list is looked up and configured on every call, so callers can swap its adapter
        // or hide it repeatedly.
        subListView = (XRecyclerView) contentView.findViewById(R.id.sub_list);
        subListView.setLayoutManager(new LinearLayoutManager(context));
        subListView.setLoadingMoreEnabled(false);
        subListView.setPullRefreshEnabled(false);

        // Passing null hides the second-level list instead of clearing it.
        if (adapter == null) {
            subListView.setVisibility(View.GONE);
        } else {
            subListView.setVisibility(View.VISIBLE);
            subListView.setAdapter(adapter);
        }

    }


    private void initPopup(ClickListenerAdapter adapter) {
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.filter_popup, null, false);
        // Alpha 102 of 255 gives a black backdrop of about 40% opacity; tapping it dismisses the
        // popup.
        contentView.setBackgroundColor(Color.argb(102, 0, 0, 0));

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
            }
        });
        // Match-parent width and height let the dimmed backdrop fill all the space the popup is
        // given.
        popupMenu = PopupMenu.create(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        listView = (XRecyclerView) contentView.findViewById(R.id.list);

        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setLoadingMoreEnabled(false);
        listView.setPullRefreshEnabled(false);

        listView.setAdapter(adapter);
    }

    /**
     * 从某个view下显示
     */
    public void showAt(View view) {
        popupMenu.showAsDropDown(view);
    }


    /**
     * 隐藏弹窗
     */
    public void dismiss() {
        popupMenu.dismiss();
    }

}
