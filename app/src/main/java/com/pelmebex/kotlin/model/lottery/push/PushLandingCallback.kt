/*
 * Adapts the generic ResultCallback to a push-landing listener. It parses a successful JSON body
 * into push items and passes errors through unchanged.
 */
package com.pelmebex.kotlin.model.lottery.push

import com.pelmebex.core.datahandler.ResultCallback
import com.pelmebex.kotlin.model.entity.PushItem
import com.pelmebex.kotlin.model.lottery.contract.PushLandingApi
import org.json.JSONObject

class PushLandingCallback(private val callBack: PushLandingApi.PushLandingListener) : ResultCallback {

    override fun onSuccess(code: Int, `object`: Any?, tag: Any?) {
        // A null body produces neither onSuccess nor onError, so the listener hears nothing. A
        // non-JSONObject body throws at the cast.
        if (`object` != null) {
            val list = PushItem.Parser.parseList(`object` as JSONObject)
            callBack.onSuccess(list)
        }
    }

    override fun onError(code: Int, `object`: Any?, tag: Any?): Boolean {
        callBack.onError(code, `object`, tag)
        return false
    }
}
