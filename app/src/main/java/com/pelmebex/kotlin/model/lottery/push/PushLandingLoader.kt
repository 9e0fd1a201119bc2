/*
 * Requests push-landing items for a lottery key. It builds the secure API URL with the key as a
 * query value and sends a GET through MangoApi. The response is routed to PushLandingCallback,
 * which forwards to the listener.
 */
package com.pelmebex.kotlin.model.lottery.push

import com.android.volley.Request
import com.pelmebex.core.datahandler.MangoApi
import com.pelmebex.core.datahandler.ApiUrlBuilder
import com.pelmebex.core.datahandler.RequestSpec
import com.pelmebex.kotlin.model.lottery.contract.PushLandingApi

class PushLandingLoader : PushLandingApi {

    override fun fetchLanding(callBack: PushLandingApi.PushLandingListener, lotteryKey: String) {
        // The key is concatenated as-is, with no URL encoding.
        val url: String = ApiUrlBuilder.getInstance().secureApiUrl("v7/pushlanding/getpushlanding?key=" + lotteryKey)
        val requestSpec = RequestSpec()
        requestSpec.url = url
        requestSpec.requestMethod = Request.Method.GET
        requestSpec.responseListener = PushLandingCallback(callBack)
        MangoApi.getInstance().execute(requestSpec)
    }
}
