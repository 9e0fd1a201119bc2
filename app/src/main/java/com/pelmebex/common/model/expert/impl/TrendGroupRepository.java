/*
 * Fetches trend-group data and the next issue through MangoApi and hands the results to the
 * contract callbacks. loadTrendGroup passes the same select listener both to the API call and to
 * the cache parser, so cells built on either path get it. When the request fails, it rebuilds the
 * data from a cached JSON body instead, and reports onFailure only when no usable cache exists.
 * loadNextIssue has no such fallback.
 */
package com.pelmebex.common.model.expert.impl;

import android.text.TextUtils;

import com.pelmebex.common.cache.FileCache;
import com.pelmebex.common.model.mvp.contract.TrendV2Contract;
import com.pelmebex.common.trendv2.TrendBlockCell;
import com.pelmebex.common.trendv2.TrendData;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;


public class TrendGroupRepository implements TrendV2Contract {
    @Override
    public void loadTrendGroup(final TrendDataCallback callback, final String lotteryKey, final String trendGroup, final int amount, final TrendBlockCell.OnSelectListener listener) {
        MangoApi.getInstance().getTrendGroup(0, lotteryKey, trendGroup, amount,
                new ResultCallback() {
                    @Override
                    public boolean onError(int requestCode, Object errorCode, Object message) {
                        // On a network error, reads the cached body stored under the URL built
                        // from the same lotteryKey, trendGroup and amount. It has to match the
                        // request URL, or the fallback finds nothing.
                        String data = FileCache.readCache(ApiUrlBuilder.getInstance().
                                secureApiUrl("v6/lottery/trendgroup?lotteryKey=" + lotteryKey + "&trendGroup=" + trendGroup + "&amount=" + String.valueOf(amount)), null);
                        // A null or empty cache read means nothing was stored for this URL, so the
                        // request fails outright.
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(data);
                                // listener goes to the parser here just as it goes to
                                // getTrendGroup, so cells rebuilt from the cache receive the same
                                // listener.
                                TrendData trendData = AdJsonParser.parseTrendGroup(jsonObject, listener);
                                callback.onData(trendData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unparseable cached JSON ends the same way as a missing cache, so
                                // the caller cannot tell the two cases apart.
                                callback.onFailure();
                            }
                        } else {
                            callback.onFailure();
                        }
                        return true;
                    }

                    @Override
                    public void onSuccess(int requestCode, Object result, Object message) {
                        // A null result produces no callback.
                        if (result != null) {
                            // The cast expects getTrendGroup to deliver an already parsed
                            // TrendData; a result of any other type throws ClassCastException.
                            TrendData trendData = (TrendData) result;
                            callback.onData(trendData);
                        }
                    }
                }
                , listener);
    }

    @Override
    public void loadNextIssue(final NextIssueCallback callback, String lottery) {
        MangoApi.getInstance().getNextIssue(1, lottery, new ResultCallback() {
            @Override
            public boolean onError(int requestCode, Object errorCode, Object message) {
                // Only onFailure is called; the request code, error code and message are not
                // passed on.
                callback.onFailure();
                return false;
            }

            @Override
            public void onSuccess(int requestCode, Object result, Object message) {
                // The result is delivered as a plain string, unparsed.
                String data = (String) result;
                callback.onNextIssue(data);
            }
        });
    }
}
