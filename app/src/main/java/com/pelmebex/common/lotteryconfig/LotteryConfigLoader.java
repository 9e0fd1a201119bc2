/*
 * Requests the latest lottery numbers through MangoApi, passing the config map along, and reports
 * only the outcome, without data, to a ResultListener. attachView must be called before a reply
 * arrives, because both callbacks use the listener field directly. detachView does nothing, so the
 * listener stays referenced. onError always returns false after notifying the listener.
 */
package com.pelmebex.common.lotteryconfig;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;

import java.util.HashMap;

/**
 * Bridges one MangoApi request to a ResultListener. Success and error both go to the listener
 * given through attachView.
 */
public class LotteryConfigLoader implements com.pelmebex.common.presenter.contract.LotteryConfigView, ResultCallback {

    @Override
    public void detachView() {

    }

    @Override
    public void loadLatestNums(int i, HashMap<String, LotteryConfig> lotteryConfigs) {
        // The request id is forwarded unchanged, and the loader is its own callback.
        MangoApi.getInstance().getAllLatestLotteryNums(i, this, lotteryConfigs);
    }

    @Override
    public void onSuccess(int i, Object o, Object obj) {
        listener.onSuccess();
    }

    @Override
    public boolean onError(int i, Object o, Object obj) {
        listener.onFailure();
        return false;
    }

    com.pelmebex.common.callback.ResultListener listener;

    @Override
    public void attachView(com.pelmebex.common.callback.ResultListener listener) {
        this.listener = listener;
    }
}
