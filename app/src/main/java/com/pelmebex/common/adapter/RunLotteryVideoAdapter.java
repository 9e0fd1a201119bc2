/*
 * Shows a single-choice list of draw issues and highlights the row at selectedPosition. Tapping an
 * unselected row moves the selection there, tells the registered listener and rebinds every row so
 * the old highlight clears. setOnItemSelectListener must be called before any row is tapped.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.model.SettingsBean;
import com.pelmebex.common.util.StringUtil;
import com.pelmebex.core.R;

import java.util.List;

public class RunLotteryVideoAdapter extends ClickListenerAdapter<SettingsBean>{

    private Context context;
    private OnItemSelectListener onItemSelectListener;
    private List<SettingsBean> videos;
    /**
     * Index of the highlighted row; the first row is selected at start.
     */
    private int selectedPosition = 0;

    public RunLotteryVideoAdapter(Context context, List<SettingsBean> videos) {
        super(context, videos);
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_runlottery_video;
    }

    @Override
    public void convert(ItemViewHolder holder, final int position, final SettingsBean settingsBean) {
        final LinearLayout rootView = (LinearLayout)holder.getView(R.id.ll_rootview);
        rootView.setSelected(selectedPosition == position);
        holder.setText2(R.id.tv_issue,  StringUtil.join("",settingsBean.getIssue(),""));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so the listener fires
                // only when the selection changes.
                if(!rootView.isSelected()) {
                    selectedPosition = position;
                    onItemSelectListener.onItemSelect(settingsBean, position);
                    // The full rebind is what clears the highlight on the previously selected row.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 设置选择的item
     */
    public void setSelectedPosition(int selectedPosition, SettingsBean _settingsBean) {
        // Moves the highlight without calling the listener or redrawing; rows show it only on
        // their next bind.
        this.selectedPosition = selectedPosition;
    }

    /**
     * 设置选中事件的监听器
     */
    public void setOnItemSelectListener(OnItemSelectListener _onItemSelectListener) {
        this.onItemSelectListener = _onItemSelectListener;
    }

    public interface OnItemSelectListener{
        /**
         * 选中事件
         */
        void onItemSelect(SettingsBean select, int position);
    }

}
