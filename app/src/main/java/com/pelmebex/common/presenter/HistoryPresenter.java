/*
 * Built with its view, it creates its own ImageUploader as the model, so each presenter owns one
 * upload pipeline. An empty list starts no upload; it cancels the model's current work instead.
 */
package com.pelmebex.common.presenter;

import com.pelmebex.common.fragment.view.ChartView;
import com.pelmebex.common.model.mvp.contract.HistoryContract;
import com.pelmebex.common.model.expert.impl.ImageUploader;
import com.pelmebex.common.presenter.contract.KeyValueListView;
import com.pelmebex.core.domain.KeyValue;

import java.util.List;

/**
 * Relays list events to the chart model. A loaded list goes to uploadImages, and each upload callback
 * result is passed straight to the view.
 */
public class HistoryPresenter implements KeyValueListView{

    private HistoryContract model;
    private ChartView view;

    public HistoryPresenter(ChartView view) {
        this.view = view;
        this.model = new ImageUploader();
    }

    @Override
    public void onListLoaded(List<KeyValue> list) {

        // A new callback is made for each loaded list, and the list handed to onComplete, not the
        // input list, is what the chart shows.
        model.uploadImages(new HistoryContract.UploadCallback() {
            @Override
            public void onComplete(List<KeyValue> list) {
                view.showChart(list);
            }

            @Override
            public void onFailure() {
                view.showChartError();
            }

            @Override
            public void onProgress(double max, int duration) {
                view.showStatistics(max,duration);
            }
        }, list);
    }

    @Override
    public void onListEmpty() {
        model.cancel();
    }
}
