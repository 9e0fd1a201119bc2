/*
 * Declares a model interface for trend data. Each load method takes one of the callback interfaces
 * defined here and hands its result to that callback instead of returning it, so callers must
 * supply a callback before any data arrives.
 */
package com.pelmebex.common.model.mvp.contract;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeature;
import com.pelmebex.core.domain.Numbers;

import java.util.ArrayList;

public interface TrendContract {
    interface NumbersCallback{
        void onNumbers(ArrayList<Numbers> numbers);
    }
    interface KeysCallback {
        void onKeys(ArrayList<String> strings);
    }
    interface ResultsCallback{
        void onResults(ArrayList<LotteryResult> numbers);
    }
    /**
     * TrendCallback is the only callback here with an error path; the other three report only
     * results.
     */
    interface TrendCallback{

        void onError(int errorCode, Object errorInfo, Object tag);

        void onTrend(TrendFeature result);
    }
    void loadTrendFeature(TrendCallback callback,String lotteryKey);
    void loadSavedNumbers(NumbersCallback callback,TrendUtil.LotteryConfig2 config);
    void loadUnopenedResults(ResultsCallback callback,TrendUtil.LotteryConfig2 config,ArrayList<String> previousResults,String issue);

    void loadSavedLotteryKeys(KeysCallback callback);
    /**
     * Takes no callback, so callers get no signal of completion or failure.
     */
    void deleteOpenedSingleIssues(TrendUtil.LotteryConfig2 config);

}
