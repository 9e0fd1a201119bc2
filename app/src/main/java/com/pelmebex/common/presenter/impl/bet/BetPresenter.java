/*
 * Implements RecordView by forwarding each request to a RecentPreviewModel that attachView
 * creates, so attachView must run before any other call. Each load call passes an anonymous
 * ForecastCallback. Its success method feeds a BetView success hook, and its onResult feeds the
 * matching error hook. The view is read when the callback fires, not when the request is sent.
 * saveRecentPreview takes no callback. detachView closes the model but leaves both fields set.
 */
package com.pelmebex.common.presenter.impl.bet;

import com.pelmebex.common.fragment.forecast.view.BetView;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.MineInfo;
import com.pelmebex.common.model.callback.ForecastCallback;
import com.pelmebex.common.model.mvp.impl.recent.RecentPreviewModel;
import com.pelmebex.common.presenter.contract.record.RecordView;

public class BetPresenter implements RecordView {

    /**
     * Replaced by a new RecentPreviewModel on every attachView. detachView closes it.
     */
    private ForecastCallback model;

    /**
     * The target of every callback. It is read from inside the anonymous callbacks at the moment
     * they fire.
     */
    private BetView view;

    @Override
    public void attachView(BetView betView) {
        this.view = betView;
        this.model = new RecentPreviewModel();
    }

    @Override
    public void detachView() {
        // This is the only teardown step. Called before attachView, it throws a
        // NullPointerException because model is still null.
        this.model.close();
    }

    @Override // com.pelmebex.common.presenter.contract.record.RecordView
    public void loadExpertDetail(String str, String str2) {
        // Loads a history through loadUserPredictDetail. The result goes to onDetailLoaded, or to
        // onDetailError on failure.
        this.model.loadUserPredictDetail(new ForecastCallback.SelectCallback() {

            @Override
            public void onResult(int i, Object obj, Object obj2) {
                BetPresenter.this.view.onDetailError(i, obj, obj2);
            }

            @Override
            public void onHistory(MineInfo history) {
                BetPresenter.this.view.onDetailLoaded(history);
            }
        }, str, str2);
    }

    @Override // com.pelmebex.common.presenter.contract.record.RecordView
    public void toggleCollect(int i, String str, String str2) {
        // The callback's own i hides the method argument, but the argument i is what gets sent.
        // The selected index comes back through onCollectResult.
        this.model.favoriteMaster(new ForecastCallback.ItemCallback() {

            @Override
            public void onResult(int i, Object obj, Object obj2) {
                // The code and both payloads go to onCollectError exactly as they were received.
                BetPresenter.this.view.onCollectError(i, obj, obj2);
            }

            @Override
            public void onSelected(int i) {
                BetPresenter.this.view.onCollectResult(i);
            }
        }, i, str, str2);
    }

    @Override // com.pelmebex.common.presenter.contract.record.RecordView
    public void saveRecentPreview(MineInfo history, String str, String str2) {
        // There is no callback, so the caller gets no success or failure signal from this save.
        this.model.saveRecentPreview(history, str, str2);
    }

    @Override // com.pelmebex.common.presenter.contract.record.RecordView
    public void loadCurrentForecast(String str, String str2, String str3) {
        // Makes the same model call as ForecastPresenter.loadForecast. Errors go to onCurrentForecastError.
        this.model.loadCurrentPredict(new ForecastCallback.DetailCallback() {

            @Override
            public void onResult(int i, Object obj, Object obj2) {
                BetPresenter.this.view.onCurrentForecastError(i, obj, obj2);
            }

            @Override
            public void onForecast(CurrentForecastBean bean) {
                BetPresenter.this.view.onCurrentForecastLoaded(bean);
            }
        }, str, str2, str3);
    }
}
