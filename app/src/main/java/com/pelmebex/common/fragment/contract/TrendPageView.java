/*
 * Callbacks a presenter uses to update the trend chart page: the selection text, the chart and
 * selection table from TrendData, the next issue, opening the filter, and the loading, error and
 * horizontal states.
 */
package com.pelmebex.common.fragment.contract;

import android.text.SpannableStringBuilder;

import com.pelmebex.common.trendv2.TrendData;

/**
 * The trend chart page as TrendPresenter2 drives it.
 */
public interface TrendPageView {
    void showSelection(SpannableStringBuilder builder);

    void setNumsBarVisibility(int visibility);

    void showTrend(TrendData trendGraph);

    void setHorizontalEnabled(boolean enabled);

    /**
     * Takes the numbers type, the numbers, and the issue with its format, so the page can open the
     * filter from them.
     */
    void openFilter(int numbersType, String nums, String issue, String issueFormat);

    void showIssue(String nextIssueNo);

    void hideLoading();

    void showSelectTable(TrendData trendGraph);

    void setErrorVisible(boolean visible);
}
