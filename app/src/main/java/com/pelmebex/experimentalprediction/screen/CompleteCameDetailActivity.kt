/*
 * Shows one finished PK looked up by its order id. newIntent stores the id as the orders_id extra,
 * and onCreate reads it back and asks PkService.getPkItemDetail for that record. The result lambda
 * fills the title, the master's and the user's picks, the draw, the stake, the win amount and the
 * status text. Errors are handled in onError.
 */
package com.pelmebex.experimentalprediction.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.pelmebex.core.R
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.experimentalprediction.net.PkService
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog

/**
 * One finished PK of the user: both picks, the draw and the result (-1 待开奖, 0 失败, 1 胜利).
 */
class CompleteCameDetailActivity : ActivityBase(), ResultListener {

    companion object {
        fun newIntent(context: Context, detailId: String): Intent {
            val intent = Intent(context, CompleteCameDetailActivity::class.java)
            // The key must match the one onCreate reads back.
            intent.putExtra("orders_id", detailId)
            return intent
        }
    }

    private val requestHelper = RequestExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_game_detail)
        findViewById<TextView>(R.id.back_btn)!!.setOnClickListener { finish() }
        // A missing extra becomes an empty string, so the request is still sent, with an empty id.
        val ordersId = intent.getStringExtra("orders_id") ?: ""
        val service = PredictClient.retrofit.create(PkService::class.java)
        requestHelper.requestFlowable(service.getPkItemDetail(ordersId), RequestType.TYPE_NONE, this) {
            // Each field falls back to an empty string when null, so a partial reply leaves blanks
            // instead of printing "null".
            findViewById<TextView>(R.id.tv_pk_title)!!.text = "${it.lotteryName ?: ""} ${it.issue ?: ""}期 ${it.playName ?: ""}"
            findViewById<TextView>(R.id.tv_master)!!.text = "${it.user?.getUserName() ?: ""}：${it.masterPredict?.name ?: ""}"
            findViewById<TextView>(R.id.tv_user_predict)!!.text = it.userPredict?.name ?: ""
            findViewById<TextView>(R.id.tv_lottery_result)!!.text = it.lotteryResult?.name ?: ""
            findViewById<TextView>(R.id.tv_bet_price)!!.text = it.betPrice ?: ""
            findViewById<TextView>(R.id.tv_win_num)!!.text = it.winNum ?: ""
            // Any status other than -1, 0 or 1 leaves the status text empty.
            findViewById<TextView>(R.id.tv_status)!!.text = when (it.status) {
                -1 -> "待开奖"
                0 -> "PK失败"
                1 -> "PK胜利"
                else -> ""
            }
        }
    }

    override fun onError(requestType: RequestType, errorMessage: String) {
        // On every error, showLoginExpiredDialog gets the request type before the server message
        // is shown as a toast.
        showLoginExpiredDialog(requestType)
        CommonUtils.showToast(errorMessage, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        requestHelper.dispose()
    }
}
