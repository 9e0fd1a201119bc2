/*
 * Implements RecordPresenter with two models built in attachView: a TrendListModel for lists of
 * earlier predictions and a RecentPreviewModel for the current forecast. Each callback checks view
 * for null before using it. A response that arrives after detachView has cleared view is therefore
 * dropped rather than throwing. detachView clears only view and leaves both models in place.
 */
package com.pelmebex.common.presenter.impl.livemsg;

import com.pelmebex.common.fragment.forecast.contract.ForecastView;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.PredictRecord;
import com.pelmebex.common.model.callback.ForecastCallback;
import com.pelmebex.common.model.callback.ListCallback;
import com.pelmebex.common.model.mvp.impl.recent.RecentPreviewModel;
import com.pelmebex.common.model.mvp.impl.recent.TrendListModel;
import com.pelmebex.common.presenter.contract.record.RecordPresenter;

import java.util.ArrayList;

public class ForecastPresenter implements RecordPresenter {

    /**
     * Serves loadForecastList.
     */
    private ListCallback listModel;

    /**
     * Serves loadForecast.
     */
    private ForecastCallback forecastModel;

    private ForecastView view;

    @Override
    public void attachView(ForecastView forecastView) {
        this.view = forecastView;
        // Both models are rebuilt on every attach, replacing any earlier ones.
        this.listModel = new TrendListModel();
        this.forecastModel = new RecentPreviewModel();
    }

    @Override
    public void detachView() {
        // The null checks inside the callbacks depend on this. Requests already running are not
        // cancelled.
        this.view = null;
    }

    public void loadForecast(String str, String str2, String str3) {
        // The three strings go to the model in the same order. Errors go to onForecastError.
        this.forecastModel.loadCurrentPredict(new ForecastCallback.DetailCallback() {

            @Override
            public void onForecast(CurrentForecastBean bean) {
                // The check happens inside the callback because the response may come after
                // detachView.
                if (ForecastPresenter.this.view != null) {
                    ForecastPresenter.this.view.onForecastLoaded(bean);
                }
            }

            @Override
            public void onResult(int i, Object obj, Object obj2) {
                if (ForecastPresenter.this.view != null) {
                    ForecastPresenter.this.view.onForecastError(i, obj, obj2);
                }
            }
        }, str, str2, str3);
    }

    /**
     * str4 goes to the model and is also passed back with the list to onListLoaded.
     */
    public void loadForecastList(String str, String str2, String str3, String str4, int i) {
        // The callback's own i hides the method argument, but the argument i is what gets sent.
        // List errors go to onOlderError, apart from detail errors.
        this.listModel.loadPreviousPredictions(new ListCallback.ListResultCallback() {

            @Override
            public void onResult(int i, Object obj, Object obj2) {
                if (ForecastPresenter.this.view != null) {
                    ForecastPresenter.this.view.onOlderError(i, obj, obj2);
                }
            }

            @Override
            public void onListLoaded(ArrayList<PredictRecord> arrayList) {
                if (ForecastPresenter.this.view != null) {
                    ForecastPresenter.this.view.onListLoaded(arrayList, str4);
                }
            }
        }, str, str2, str3, str4, i);
    }
}
