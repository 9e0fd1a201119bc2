package com.pelmebex.common.model.mvp.contract;

import com.pelmebex.common.trendv2.TrendBlockCell;
import com.pelmebex.common.trendv2.TrendData;

/**
 * There is no error code here. A missing result is reported through onFailure instead.
 */
public interface TrendV2Contract {
    interface NextIssueCallback {
        public void onNextIssue(String text);
        public void onFailure();
    }
    interface TrendDataCallback {
        public void onData(TrendData data);
        public void onFailure();
    }

    void loadNextIssue(NextIssueCallback callback, String lottery);
    void loadTrendGroup(TrendDataCallback callback, String lottery, String rownum, int from, TrendBlockCell.OnSelectListener onSelectListener);
}
