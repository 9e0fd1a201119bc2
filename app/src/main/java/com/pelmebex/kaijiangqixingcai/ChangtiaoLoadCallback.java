/*
 * Receives a loader's parsed list or its error, along with the request's tag.
 */
package com.pelmebex.kaijiangqixingcai;

import java.util.ArrayList;

public interface ChangtiaoLoadCallback {

    void onLoadSuccess(ArrayList data,String tag);
    void onLoadError(int actionId, Object result, Object params,String tag);
}
