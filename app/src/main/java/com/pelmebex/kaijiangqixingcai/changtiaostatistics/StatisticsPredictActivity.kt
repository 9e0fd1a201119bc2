/*
 * Shows the prediction summary for one record. The launcher bundles a pid and a publishers label,
 * and onCreate puts that label in the title, wires the back button and starts loadStatistics.
 * loadStatistics builds StatisticsApi from PredictClient.retrofit and runs fetchOneStatic through
 * the activity's RequestExecutor. Its success callback fills the draw-number view plus seventeen
 * prediction views, each highlighted where its hit string occurs. Failures go to onError, and
 * onDestroy disposes the executor, so the request's lifetime is bound to this screen.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsUtils.highlightMatch

class StatisticsPredictActivity : ActivityBase(), ResultListener {
    /**
     * One executor per activity; it owns the subscription started in loadStatistics and is
     * disposed in onDestroy.
     */
    private val requestManager: RequestExecutor = RequestExecutor()
    /**
     * Read lazily from the launch extras, so the screen must be started with createIntent; missing
     * extras make the !! or the String cast throw on first access.
     */
    val pid: String by lazy {
        intent.extras!!.get("com.changtiaostcs.intent_param_pid") as String
    }
    val publishers: String by lazy {
        intent.extras!!.get("com.changtiaostcs.intent_param_publishers") as String
    }

    companion object Launcher {
        /**
         * Both values are stored under the same keys that pid and publishers read back.
         */
        fun createIntent(context: Context, pid: String, publishers: String): Intent {
            val intent = Intent(context, StatisticsPredictActivity::class.java)
            val bundle = Bundle()
            bundle.putString("com.changtiaostcs.intent_param_pid", pid)
            bundle.putString("com.changtiaostcs.intent_param_publishers", publishers)
            return intent.putExtras(bundle)
        }
    }

    override fun onStart(requestType: RequestType) {
        // Only delegates to ResultListener's own implementation; the explicit qualifier picks that
        // supertype's onStart.
        super<ResultListener>.onStart(requestType)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statostics_predict)
        findViewById<TextView>(R.id.stcs_title).text = "详情汇总--${publishers}"
        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            finish()
        }
        // Runs after setContentView so the success callback can find every view id it writes.
        loadStatistics()
    }

    private fun loadStatistics() {
        // this is passed as the ResultListener, so failures arrive at onError.
        requestManager.requestFlowable(
            PredictClient.retrofit.create(StatisticsApi::class.java)
                .fetchOneStatic(pid),
            RequestType.TYPE_NONE, this, {
                // Replacing the empty regex inserts a space at every position, including both
                // ends, so a result of 1234 shows as " 1 2 3 4 "; a null result shows 未开奖 instead.
                findViewById<TextView>(R.id.kaijiang).text =
                    "${it.issue}期开奖号码：${it.result?.replace("".toRegex(), " ") ?: "未开奖"}"
                // Each of the following views pairs a prediction string with its hit string, and
                // nulls become empty strings. When both are empty, highlightMatch still finds the
                // empty hit at index 0.
                findViewById<TextView>(R.id.shatou).text = highlightMatch(
                    it.shatou ?: "", it.shatouHit ?: ""
                )
                findViewById<TextView>(R.id.shawei).text = highlightMatch(
                    it.shawei ?: "", it.shaweiHit ?: ""
                )
                findViewById<TextView>(R.id.dingtou).text = highlightMatch(
                    it.dingtou ?: "", it.dingtouHit ?: ""
                )
                findViewById<TextView>(R.id.dingwei).text = highlightMatch(
                    it.dingwei ?: "", it.dingweiHit ?: ""
                )
                findViewById<TextView>(R.id.shabai).text = highlightMatch(
                    it.shabai ?: "", it.shabaiHit ?: ""
                )
                findViewById<TextView>(R.id.shashi).text = highlightMatch(
                    it.shashi ?: "", it.shashiHit ?: ""
                )
                findViewById<TextView>(R.id.dingbai).text = highlightMatch(
                    it.dingbai ?: "", it.dingbaiHit ?: ""
                )
                findViewById<TextView>(R.id.dingshi).text = highlightMatch(
                    it.dingshi ?: "", it.dingshiHit ?: ""
                )
                findViewById<TextView>(R.id.ersanhe).text = highlightMatch(
                    it.ershuhe ?: "", it.ershuheHit ?: ""
                )
                findViewById<TextView>(R.id.sansanhe).text = highlightMatch(
                    it.sanshuhe ?: "", it.sanshuheHit ?: ""
                )
                findViewById<TextView>(R.id.touweihe).text = highlightMatch(
                    it.touweihe ?: "", it.touweiheHit ?: ""
                )
                findViewById<TextView>(R.id.zhognduhe).text = highlightMatch(
                    it.zhongduhe ?: "", it.zhongduheHit ?: ""
                )
                findViewById<TextView>(R.id.hezhi).text = highlightMatch(
                    it.hezhi ?: "", it.hezhiHit ?: ""
                )
                findViewById<TextView>(R.id.tielv).text = highlightMatch(
                    it.tielv ?: "", it.tielvHit ?: ""
                )
                findViewById<TextView>(R.id.erzixian).text = highlightMatch(
                    it.erzixian ?: "", it.erzixianHit ?: ""
                )
                findViewById<TextView>(R.id.sanzixian).text = highlightMatch(
                    it.sanzixian ?: "", it.sanzixianHit ?: ""
                )
                findViewById<TextView>(R.id.sizixian).text = highlightMatch(
                    it.sizixian ?: "", it.sizixianHit ?: ""
                )

            }
        )
    }

    /**
     * Every error reported through onError opens the login-expired dialog for the failing request
     * type.
     */
    override fun onError(requestType: RequestType, errorMessage: String) {
        // errorMessage is not used.
        showLoginExpiredDialog(requestType)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here ends the executor's work when the screen goes away.
        requestManager.dispose()
    }
}
