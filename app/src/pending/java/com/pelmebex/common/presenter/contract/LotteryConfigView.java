package com.pelmebex.common.presenter.contract;

import com.pelmebex.mvp.BasePresenter;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.presenter.callback.ResultCallback;

import java.util.HashMap;

/**
 * Bound to a ResultCallback view. Configs arrive as one map keyed by String, with an int
 * alongside.
 */
public interface LotteryConfigView extends BasePresenter<ResultCallback> {
    void onLotteryConfigs(int i, HashMap<String, LotteryConfig> hashtable);
}
