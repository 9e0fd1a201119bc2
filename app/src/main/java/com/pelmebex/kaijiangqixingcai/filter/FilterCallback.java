package com.pelmebex.kaijiangqixingcai.filter;

/**
 * Package-private hook, called when the number picker is left with back.
 */
interface  FilterCallback {
    void onPickerClosed();
}
