/*
 * A presenter contract bound to a MyNumsView. Four of its seven calls take a
 * TrendUtil.LotteryConfig2. loadNumbers also receives the NumbersListAdapter to fill, along with a
 * list, a string array and a string map. The other calls load a trend feature or lottery keys, or
 * confirm deleting a list.
 */
package com.pelmebex.common.presenter.contract;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.common.fragment.view.MyNumsView;
import com.pelmebex.common.trend.TrendUtil;

import java.util.ArrayList;
import java.util.HashMap;

public interface TrendView extends BasePresenter<MyNumsView> {
    void showLatestResult(TrendUtil.LotteryConfig2 trendConfig);

    void loadNumbers(TrendUtil.LotteryConfig2 trendConfig, NumbersListAdapter numbersListAdapter, ArrayList<String> arrayList, String[] strArr, HashMap<String, String> hashMap);

    void loadResults(TrendUtil.LotteryConfig2 trendConfig, ArrayList<String> arrayList, String str);

    void loadTrendFeature(String str);

    void confirmDelete(ArrayList arrayList);

    void purgeOpenedIssues(TrendUtil.LotteryConfig2 trendConfig);

    void loadLotteryKeys(String str);
}
