package com.pelmebex.common.fragment.view;

import com.pelmebex.core.domain.KeyValue;

import java.util.List;

/**
 * The upload-progress view as HistoryPresenter drives it.
 */
public interface ChartView {
    void showChart(List<KeyValue> list);

    void showChartError();

    void showStatistics(double max, int duration);
}
