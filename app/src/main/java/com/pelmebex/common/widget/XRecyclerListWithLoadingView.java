package com.pelmebex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;

import java.util.List;

/**
 * An XRecyclerViewWithTips under a loading view: the loading view shows until the first result
 * arrives, and later results show a tip over the list.
 */
public class XRecyclerListWithLoadingView extends FrameLayout {

    private XRecyclerViewWithTips recyclerViewWithTips;
    private View loadingView;

    public XRecyclerListWithLoadingView(Context context) {
        this(context, null);
    }

    public XRecyclerListWithLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerListWithLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.xrecycler_list_with_loading, this, true);
        recyclerViewWithTips = (XRecyclerViewWithTips) findViewById(R.id.xrecycler_list_tips_view);
        loadingView = findViewById(R.id.xrecycler_list_loading);
    }

    public XRecyclerViewWithTips getRecyclerViewWithTips() {
        return recyclerViewWithTips;
    }

    /** Hides the loading view and shows the list. */
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        recyclerViewWithTips.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the list and a tip for a finished load: tips (or "已更新") after a success; after a
     * failure the no-network or the load-failed tip, chosen by the network state.
     */
    public void onLoadFinished(List<?> items, boolean success, String tips, Object error, Object extra) {
        showContent();
        if (success) {
            recyclerViewWithTips.showTip(ErrorPageEnum.NONE, tips);
        } else if (!CommonUtils.isNetworkAvailable(getContext())) {
            recyclerViewWithTips.showTip(ErrorPageEnum.WIFI_ERROR, null);
        } else {
            recyclerViewWithTips.showTip(ErrorPageEnum.SERVER_ERROR, null);
        }
    }
}
