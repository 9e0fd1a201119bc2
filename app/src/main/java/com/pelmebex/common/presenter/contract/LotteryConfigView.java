/*
 * A presenter bound to a ResultListener that loads the latest numbers for an int, given
 * LotteryConfig entries keyed by string.
 */
package com.pelmebex.common.presenter.contract;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.callback.ResultListener;

import java.util.HashMap;

public interface LotteryConfigView extends BasePresenter<ResultListener> {
    void loadLatestNums(int i, HashMap<String, LotteryConfig> hashtable);
}
