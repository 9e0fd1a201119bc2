/*
 * Stores a response's tr value in the app cache under prediction_abtest_tr_dl; null or empty
 * values are skipped, so an earlier stored value stays.
 */
package com.pelmebex.experimentalprediction.net;

import android.text.TextUtils;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.util.CacheUtils;

public class AbTestReporter {

    public static void saveAbTestTr(String tr) {
        if (!TextUtils.isEmpty(tr)) {
            CacheUtils.putCacheString(DoubleBallApplication.getInstance(),
                    "prediction_abtest_tr_dl", tr);
        }
    }
}
