/*
 * Callbacks a presenter uses to drive the my-numbers list. They cover loading, errors, the lottery
 * key with its LotteryConfig2, the loaded numbers and results, the latest result numbers, a filter
 * map, opening a trend, and confirming the deletion of Numbers.
 */
package com.pelmebex.common.fragment.view;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeature;
import com.pelmebex.core.domain.Numbers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A my-numbers list (号码库) as presenter.TrendPresenter drives it.
 */
public interface MyNumsView {
    void showLoading();

    void openTrend(TrendFeature trend);

    void handleError(int code, Object msg, Object tag);

    /**
     * Hands the page the lottery key, its LotteryConfig2 and a list of keys in one call.
     */
    void bindData(String lotteryKey, TrendUtil.LotteryConfig2 config, ArrayList<String> keys);

    void onNumbersLoaded(ArrayList list);

    void setLatestResultNums(String[] guardNums);

    void onResultsLoaded(ArrayList<LotteryResult> results);

    /**
     * Takes a String-to-String map to filter with.
     */
    void applyFilter(HashMap<String, String> openedNums);

    /**
     * Passes the Numbers marked for deletion so the page can ask before they are removed.
     */
    void confirmDelete(ArrayList<Numbers> numbers);
}
