package com.pelmebex.common.presenter.contract;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.common.fragment.view.MyNumsView;
import com.pelmebex.common.trend.TrendUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bound to a MyNumsView. Most callbacks carry the trend config with each update. Errors and
 * messages arrive as plain strings.
 */
public interface TrendView extends BasePresenter<MyNumsView> {
    void onTrendLoaded(TrendUtil.LotteryConfig2 trendConfig);

    void onTrendFiltered(TrendUtil.LotteryConfig2 trendConfig, NumbersListAdapter numbersListAdapter, ArrayList<String> arrayList, String[] strArr, HashMap<String, String> hashMap);

    void onTrendAppended(TrendUtil.LotteryConfig2 trendConfig, ArrayList<String> arrayList, String str);

    void onTrendError(String str);

    void onTrendList(ArrayList arrayList);

    void onTrendRefreshed(TrendUtil.LotteryConfig2 trendConfig);

    void onTrendMessage(String str);
}
