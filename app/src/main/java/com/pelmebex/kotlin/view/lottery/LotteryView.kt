package com.pelmebex.kotlin.view.lottery

import com.pelmebex.kotlin.model.entity.PushItem

/**
 * The lottery page that shows the topics pushed for its lottery.
 */
interface LotteryView {
    fun showTopics(list: List<PushItem>)

    fun onError(requestCode: Int, error: Any?, extra: Any?): Boolean
}
