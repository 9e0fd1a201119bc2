/*
 * Callbacks a presenter uses to fill the trend chart screen: two graph setters that take
 * TrendData, the text and visibility of a container, landscape mode, the filter, the next issue, a
 * reload and the empty state.
 */
package com.pelmebex.common.fragment.view;

import android.text.SpannableStringBuilder;

import com.pelmebex.common.trendv2.TrendData;

/**
 * The trend chart screen as TrendPresenter2 drives it.
 */
public interface TrendView {
    void setBollText(SpannableStringBuilder builder);

    void setBollContainerVisibility(int visibility);

    void setTrendGraph(TrendData trendGraph);

    void setTrend2Graph(TrendData trendGraph);

    void setLandscape(boolean isLandscape);

    /**
     * Takes the numbers type, the numbers, and the issue with its format to open the filter with.
     */
    void openFilter(int numbersType, String nums, String issue, String issueFormat);

    void setNextIssue(String nextIssueNo);

    void reloadData();

    void showEmptyState(boolean isEmpty);
}
