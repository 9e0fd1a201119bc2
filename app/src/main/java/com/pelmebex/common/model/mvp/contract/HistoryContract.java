package com.pelmebex.common.model.mvp.contract;

import com.pelmebex.core.domain.KeyValue;

import java.util.List;

public interface HistoryContract {

    /**
     * Unlike most contracts here, ChartCallback has no onResult error callback.
     */
    public interface ChartCallback {
        public void onItemsLoaded(List<KeyValue> items);
        public void onPoint(double minE, int size);
        public void onCleared();
    }

    void loadChart(ChartCallback callback, List<KeyValue> items);
    public void clear();
}
