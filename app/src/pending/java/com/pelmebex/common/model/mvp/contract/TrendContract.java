package com.pelmebex.common.model.mvp.contract;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendResult;
import com.pelmebex.core.domain.Numbers;

import java.util.ArrayList;

/**
 * Only TrendCallback has an onResult error path. The other callbacks receive success data only.
 */
public interface TrendContract {
    interface NumbersCallback{
        void onNumbersLoaded(ArrayList<Numbers> numbers);
    }
    interface StringsCallback {
        void onStringsLoaded(ArrayList<String> strings);
    }
    interface LotteryResultCallback{
        void onResultsLoaded(ArrayList<LotteryResult> numbers);
    }
    interface TrendCallback{

        void onResult(int errorCode, Object errorInfo, Object tag);

        void onTrendLoaded(TrendResult result);
    }
    void loadTrendD(TrendCallback callback,String issuelength);
    void loadTrendA(NumbersCallback callback,TrendUtil.LotteryConfig2 config);
    void loadTrendB(LotteryResultCallback callback,TrendUtil.LotteryConfig2 config,ArrayList<String> previousResults,String issue);

    void loadTrendC(StringsCallback callback);
    /**
     * Takes no callback, so no result or error is reported back.
     */
    void showTrend(TrendUtil.LotteryConfig2 config);

}
