package com.pelmebex.common.model.mvp.contract;

import com.pelmebex.core.domain.KeyValue;

import java.util.List;

public interface HistoryContract {

    /**
     * Unlike most contracts here, ChartCallback has no onResult error callback.
     */
    public interface ChartCallback {
        public void onComplete(List<KeyValue> items);
        public void onProgress(double percent, int position);
        public void onFailure();
    }

    void loadChart(ChartCallback callback, List<KeyValue> items);
    public void cancel();
}
