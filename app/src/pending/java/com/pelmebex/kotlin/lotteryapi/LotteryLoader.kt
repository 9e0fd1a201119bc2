package com.pelmebex.kotlin.lotteryapi

import com.pelmebex.mvp.BasePresenter
import com.pelmebex.kotlin.view.lottery.LotteryView

/**
 * Presenter for one view. loadResults takes the key of the lottery whose results that view shows.
 */
interface LotteryLoader : BasePresenter<LotteryView?> {
    fun loadResults(lotteryKey: String)
}
