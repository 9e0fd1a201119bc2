/*
 * Presenter that, once a LotteryView is attached, fetches landing items for a lottery key and
 * passes them to the view's showTopics, or passes errors to its onError.
 */
package com.pelmebex.kotlin.lotterypresenter

import com.pelmebex.kotlin.model.entity.PushItem
import com.pelmebex.kotlin.model.lottery.contract.PushLandingApi
import com.pelmebex.kotlin.model.lottery.push.PushLandingLoader
import com.pelmebex.kotlin.lotteryapi.LotteryLoader
import com.pelmebex.kotlin.view.lottery.LotteryView

class LotteryPresenter : LotteryLoader {

    private var model: PushLandingApi? = null
    private var view: LotteryView? = null

    override fun attachView(lotteryView: LotteryView?) {
        this.view = lotteryView
        // The model only exists after attachView, so a loadResults call made earlier does nothing,
        // and each attach builds a new PushLandingLoader.
        model = PushLandingLoader()
    }

    override fun detachView() {

    }

    override fun loadResults(lotteryKey: String) {
        this.model?.fetchLanding(object : PushLandingApi.PushLandingListener {
            override fun onError(taskId: Int, error: Any?, extra: Any?) {
                view?.onError(taskId, error, extra)
            }

            override fun onSuccess(pushList: MutableList<PushItem>) {
                view?.showTopics(pushList)
            }
        }, lotteryKey)
    }
}
