/*
 * Contract for fetching push-landing items by lottery key, with success and error callbacks.
 */
package com.pelmebex.kotlin.model.lottery.contract

import com.pelmebex.kotlin.model.entity.PushItem

interface PushLandingApi {
    fun fetchLanding(callBack: PushLandingListener, lotteryKey: String)
    interface PushLandingListener{
        fun onSuccess(list: MutableList<PushItem>)
        fun onError(code: Int, `object`: Any?, tag: Any?)
    }
}
