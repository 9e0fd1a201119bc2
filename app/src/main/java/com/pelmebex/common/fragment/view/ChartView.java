package com.pelmebex.common.fragment.view;

import com.pelmebex.core.domain.KeyValue;

import java.util.List;

/**
 * A screen that shows the progress and result of an image upload (HistoryPresenter).
 */
public interface ChartView {
    void showChart(List<KeyValue> uploaded);

    void showChartError();

    void showStatistics(double percent, int position);
}
