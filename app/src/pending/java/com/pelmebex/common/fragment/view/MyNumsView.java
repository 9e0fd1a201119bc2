package com.pelmebex.common.fragment.view;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil.LotteryConfig2;
import com.pelmebex.common.trendv2.TrendGroup;
import com.pelmebex.core.domain.Numbers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The my-numbers screen as its presenter (TrendPresenter) drives it.
 */
public interface MyNumsView {
    void showLoading();

    void openTrend(TrendGroup trendGroup);

    void handleError(int errorCode, Object target, Object flag);

    void bindData(String statisticsName, LotteryConfig2 trendInfo, ArrayList<String> typeKeyList);

    void applyFilter(HashMap<String, String> filters);

    void onNumbersLoaded(ArrayList list);

    void setTypeKeys(String[] typeKeys);

    void onResultsLoaded(ArrayList<LotteryResult> resultList);

    void confirmDelete(ArrayList<Numbers> selected);
}
