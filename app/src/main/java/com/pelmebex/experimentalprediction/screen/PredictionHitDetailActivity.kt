/*
 * Lists the masters who won one award for one issue. newIntent packs the lottery key, the issue,
 * the award key and the award name. onCreate uses the first three for the request and uses the
 * award name only in the title. A single request fetches the first PAGE_SIZE masters, and the
 * reply replaces the adapter's rows. The adapter also receives the lottery key and the issue.
 */
package com.pelmebex.experimentalprediction.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.pelmebex.core.R
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.experimentalprediction.adapter.HitDetailAdapter
import com.pelmebex.experimentalprediction.model.PredictHitDetail
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RankApi
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog

/**
 * The masters whose prediction for an issue won one award; a master opens his result for that
 * issue.
 */
class PredictionHitDetailActivity : ActivityBase(), ResultListener {

    companion object {
        /**
         * Only this many masters are requested; no further page is loaded.
         */
        private const val PAGE_SIZE = 50

        fun newIntent(context: Context, lotteryKey: String, issue: String, awardsKey: String, awards: String): Intent {
            val intent = Intent(context, PredictionHitDetailActivity::class.java)
            intent.putExtra("lottery_key", lotteryKey)
            intent.putExtra("issue", issue)
            intent.putExtra("awards_key", awardsKey)
            intent.putExtra("awards", awards)
            return intent
        }
    }

    private val requestHelper = RequestExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prediction_hit_detail)
        val lotteryKey = intent.getStringExtra("lottery_key") ?: ""
        val issue = intent.getStringExtra("issue") ?: ""
        val awardsKey = intent.getStringExtra("awards_key") ?: ""
        findViewById<TextView>(R.id.back_btn)!!.setOnClickListener { finish() }
        // The title reads 第, the issue and 期, followed by the award name; for example, issue 123
        // gives "第123期" and then the award. Missing extras leave those parts empty.
        findViewById<TextView>(R.id.page_header_title)!!.text = "第${issue}期 ${intent.getStringExtra("awards") ?: ""}"

        val adapter = HitDetailAdapter(lotteryKey, this, ArrayList<PredictHitDetail>(), issue)
        val list = findViewById<RecyclerView>(R.id.list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        val service = PredictClient.retrofit.create(RankApi::class.java)
        // The request starts at page 0. singleOrError turns the returned stream into a Single,
        // which fails if the stream ends with no item or emits more than one.
        requestHelper.requestSingle(service.getPredictHitAwardsList(lotteryKey, issue, awardsKey, 0, PAGE_SIZE).singleOrError(),
                RequestType.TYPE_NONE, this) {
            // Rows are cleared before adding, so the list holds only this reply.
            adapter.clearItems()
            adapter.addItems(it)
        }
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
