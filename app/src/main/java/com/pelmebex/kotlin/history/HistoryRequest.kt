/*
 * Presenter that starts lottery-detail and list requests and forwards each result or error to the
 * attached ViewListener, tagged with the task id given when the request started. attachView must
 * run before a load, since results that arrive with no callback are dropped, and detachView leaves
 * the callback in place. parseList turns a response's "data" array into HistoryItem objects.
 */
package com.pelmebex.kotlin.history

import com.pelmebex.base.BasePresenter
import com.pelmebex.core.datahandler.ApiManager
import com.pelmebex.core.datahandler.MangoApi
import com.pelmebex.core.datahandler.ResultCallback
import com.pelmebex.kotlin.model.history.HistoryItem
import com.pelmebex.view.ViewListener
import org.json.JSONException
import org.json.JSONObject

class HistoryRequest constructor() : BasePresenter<ViewListener<Any?>?>, ResultCallback {
    private var callback: ViewListener<Any?>? = null

    companion object {
        /**
         * Task ids 256 and 512 tell the two request kinds apart when onSuccess or onError fires.
         */
        val REQUEST_LOTTERY_DETAIL = 256
        val REQUEST_RIDDLE_LIST = 512
    }

    override fun attachView(view: ViewListener<Any?>?) {
        this.callback = view
    }

    override fun detachView() {}

    @Throws(JSONException::class)
    override fun onSuccess(taskId: Int, data: Any?, alaData: Any?) {
        this.callback?.notifyEvent(taskId, data, alaData)
    }

    override fun onError(taskId: Int, error: Any?, alaData: Any?): Boolean {
        this.callback?.notifyError(taskId, error, alaData)
        return false
    }

    fun loadByKey(lotteryKey: String?) {
        // A null or empty key starts no request and so produces no callback.
        if (!lotteryKey.isNullOrEmpty()) {
            MangoApi.getInstance().getLotteryDetail(REQUEST_LOTTERY_DETAIL, this, lotteryKey)
        }
    }

    fun loadPage(category: Int, lotteryKey: String?, page: Int) {
        ApiManager.getInstance().getTuzimiList(REQUEST_RIDDLE_LIST, this, category, lotteryKey, page)
    }

    @Throws(JSONException::class)
    fun parseList(root: JSONObject): ArrayList<HistoryItem>? {
        val data = ArrayList<HistoryItem>()
        val jsonArray = root.optJSONArray("data")
        if (null != jsonArray) {
            for (n in 0 until jsonArray.length()) {
                val item = HistoryItem()
                item.parseJson(jsonArray.getJSONObject(n))
                data.add(item)
            }
        } else {
            return null
        }
        return data
    }
}
