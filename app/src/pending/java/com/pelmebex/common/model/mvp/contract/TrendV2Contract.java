package com.pelmebex.common.model.mvp.contract;

import com.pelmebex.common.trendv2.TrendBlockCell;
import com.pelmebex.common.trendv2.TrendData;

/**
 * There is no error code here. A missing result is reported through onEmpty instead.
 */
public interface TrendV2Contract {
    interface TrendTextCallback {
        public void onTextLoaded(String text);
        public void onEmpty();
    }
    interface TrendDataCallback {
        public void onDataLoaded(TrendData data);
        public void onEmpty();
    }

    void loadText(TrendTextCallback callback, String lottery);
    void loadTrendData(TrendDataCallback callback, String lottery, String rownum, int from, TrendBlockCell.OnSelectListener onSelectListener);
}
