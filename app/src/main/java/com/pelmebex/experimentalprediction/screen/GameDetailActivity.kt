/*
 * Loads one running PK by the pk_pub_id extra and turns its user predictions into a radio group,
 * one button per option. placeBet maps the checked button back to its prediction, sends the stake
 * and hands the returned order to confirmPayment. The pay button in confirmPayment calls payCaibi
 * and then reloads the PK. detail holds the last loaded PK and is what placeBet reads, so betting
 * does nothing until the first load has succeeded.
 */
package com.pelmebex.experimentalprediction.screen

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.pelmebex.core.R
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.experimentalprediction.model.GameUserDetail
import com.pelmebex.experimentalprediction.model.PkBetResult
import com.pelmebex.experimentalprediction.net.PkService
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog

/**
 * A running PK: the master's pick against the picks a player can bet on. A bet creates an order
 * that is paid with coins (caibipay) after the player confirms it; the server refuses a bet or a
 * payment the coin balance does not cover and its message is shown.
 */
class GameDetailActivity : ActivityBase(), ResultListener {

    companion object {
        fun newIntent(context: Context, pkPubId: String): Intent {
            val intent = Intent(context, GameDetailActivity::class.java)
            intent.putExtra("pk_pub_id", pkPubId)
            return intent
        }
    }

    private val requestHelper = RequestExecutor()
    /**
     * Built on first use and then reused by every request of this screen.
     */
    private val service: PkService by lazy { PredictClient.retrofit.create(PkService::class.java) }
    private var pkPubId = ""
    /**
     * Null until the first successful load. placeBet returns early while it is null or has no user
     * predictions.
     */
    private var detail: GameUserDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_detail)
        pkPubId = intent.getStringExtra("pk_pub_id") ?: ""
        findViewById<TextView>(R.id.back_btn)!!.setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_bet)!!.setOnClickListener { placeBet() }
        loadDetail()
    }

    private fun loadDetail() {
        requestHelper.requestFlowable(service.getPkUser(pkPubId), RequestType.TYPE_NONE, this) {
            detail = it
            findViewById<TextView>(R.id.tv_pk_title)!!.text = "${it.lotteryName ?: ""} ${it.issue ?: ""}期 ${it.playName ?: ""}"
            findViewById<TextView>(R.id.tv_master)!!.text = "${it.user?.name ?: ""}：${it.masterPredict?.name ?: ""}"
            findViewById<TextView>(R.id.tv_play_desc)!!.text = it.playDesc ?: ""
            findViewById<TextView>(R.id.tv_progress)!!.text = "PK进度：${it.pkProgress ?: 0}%"
            val options = findViewById<RadioGroup>(R.id.rg_options)!!
            // The check is cleared before the buttons are removed, so the group's checked id does
            // not carry over to the rebuilt buttons.
            options.clearCheck()
            options.removeAllViews()
            it.userPredict?.forEachIndexed { index, form ->
                val button = RadioButton(this)
                // Ids start at 1 so that each option gets a positive id, and placeBet subtracts 1
                // to get back to the list index. For example, the third option gets id 3 and maps
                // to forms[2].
                button.id = index + 1
                button.text = "${form.name ?: ""} ${form.cent ?: ""}"
                options.addView(button)
            }
        }
    }

    private fun placeBet() {
        val forms = detail?.userPredict ?: return
        val checked = findViewById<RadioGroup>(R.id.rg_options)!!.checkedRadioButtonId
        val price = findViewById<EditText>(R.id.et_bet_price)!!.text.toString().trim()
        // With nothing checked the id is -1, which checked <= 0 catches. An id above the list size
        // or an empty stake also returns without sending a request.
        if (checked <= 0 || checked > forms.size || TextUtils.isEmpty(price)) {
            return
        }
        // A null option id is sent as an empty string.
        val betId = forms[checked - 1].id ?: ""
        requestHelper.requestFlowable(service.placeBet(pkPubId, betId, price), RequestType.TYPE_NONE, this) {
            confirmPayment(it)
        }
    }

    private fun confirmPayment(order: PkBetResult) {
        AlertDialog.Builder(this)
                .setMessage(order.description ?: "")
                .setNegativeButton(R.string.pred_cancel, null)
                .setPositiveButton(R.string.pred_pay) { _, _ ->
                    requestHelper.requestCompletable(service.payCaibi(order.order_id ?: ""), RequestType.TYPE_NONE, this) {
                        // RESULT_OK tells the opening screen that a payment went through, and the
                        // PK is then reloaded so the screen shows its new state.
                        setResult(RESULT_OK)
                        loadDetail()
                    }
                }
                .show()
    }

    override fun onError(requestType: RequestType, errorMessage: String) {
        showLoginExpiredDialog(requestType)
        CommonUtils.showToast(errorMessage, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        requestHelper.dispose()
    }
}
