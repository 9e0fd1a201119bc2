/*
 * Callback that reports either a map of strings keyed by integer, or an empty result.
 */
package com.pelmebex.common.callback;

import java.util.HashMap;

public interface DataCallback {
    void onLoaded(HashMap<Integer, String> dataMap);
    void onEmpty();
}
