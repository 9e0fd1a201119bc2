package com.pelmebex.kaijiangqixingcai;

import android.content.Context;

/**
 * The host of the draw-table pages, as TabPageSwitcher sees it.
 */
public interface OpenPageCallback {
    Context getHostContext();

    void onResultReceived(int taskCode, Object httpResult, Object dataTag);

    void onResultFailed(int taskCode, Object httpResult, Object dataTag);
}
