/*
 * Two-outcome callback with one method for success and one for failure, neither carrying data.
 */
package com.pelmebex.common.callback;

public interface ResultListener {
    void onSuccess();
    void onFailure();
}
