package com.pelmebex.kaijiangqixingcai.filter;

/**
 * Package-private hook, called when the active filter set changes.
 */
interface  FilterCallback {
    void onFilterChanged();
}
