/*
 * Loads the analysis options for the lottery key on open and shows them in three grids of
 * selectable balls. The user's three picks and a typed start and end rank are posted back, and
 * each returned result becomes a title plus a horizontal row of frequency bars. The three
 * BallSelectAdapters start empty in onCreate and are filled by showConfig once the options arrive.
 * That is also the only place that sets the analyse button's visibility. frequencyAdapters keeps
 * the bar adapters of the latest results, so the four sort buttons can reorder all of them
 * together.
 */
package com.pelmebex.experimentalprediction.screen

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelmebex.core.R
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.experimentalprediction.adapter.BallFrequencyAdapter
import com.pelmebex.experimentalprediction.adapter.BallSelectAdapter
import com.pelmebex.experimentalprediction.module.FilterPredictionResult
import com.pelmebex.experimentalprediction.module.FilterPredictionResultBall
import com.pelmebex.experimentalprediction.module.PredictItem
import com.pelmebex.experimentalprediction.module.PredictionConfig
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog

/**
 * Integral analysis: pick a prediction item, a rank type and a ranking range of masters, and the
 * server counts how often those masters predicted each ball; the balls are shown as bars that can
 * be sorted by count or by number. Only a user with a plan (is_taocan 1) can run the analysis.
 */
class FilterPredictionActivity : ActivityBase(), ResultListener {

    companion object {
        fun newIntent(context: Context, lotteryKey: String): Intent {
            val intent = Intent(context, FilterPredictionActivity::class.java)
            intent.putExtra("lottery_key", lotteryKey)
            return intent
        }
    }

    private val requestHelper = RequestExecutor()
    private var lotteryKey = ""
    private lateinit var predictItemAdapter: BallSelectAdapter
    private lateinit var rankTypeAdapter: BallSelectAdapter
    private lateinit var rankingAdapter: BallSelectAdapter
    /**
     * Rebuilt by each showResults call. Before any result arrives it is empty, and the sort
     * buttons then have nothing to act on.
     */
    private val frequencyAdapters = ArrayList<BallFrequencyAdapter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_prediction)
        lotteryKey = intent.getStringExtra("lottery_key") ?: ""
        findViewById<TextView>(R.id.back_btn)!!.setOnClickListener { finish() }

        // Each grid gets an empty adapter now, and showConfig fills all three when the options
        // arrive.
        predictItemAdapter = bindOptions(R.id.gv_predict_item)
        rankTypeAdapter = bindOptions(R.id.gv_rank_type)
        rankingAdapter = bindOptions(R.id.gv_ranking)

        findViewById<View>(R.id.btn_filter)!!.setOnClickListener { analyse() }
        // Each sort button reorders every result block at once, not only one.
        findViewById<View>(R.id.sort_count_desc)!!.setOnClickListener { frequencyAdapters.forEach { it.sortByCountDescending() } }
        findViewById<View>(R.id.sort_count_asc)!!.setOnClickListener { frequencyAdapters.forEach { it.sortByCountAscending() } }
        findViewById<View>(R.id.sort_value_desc)!!.setOnClickListener { frequencyAdapters.forEach { it.sortByValueDescending() } }
        findViewById<View>(R.id.sort_value_asc)!!.setOnClickListener { frequencyAdapters.forEach { it.sortByValueAscending() } }

        // The dialog is hidden again either by the success lambda or by onError.
        showProgressDialog()
        requestHelper.requestFlowable(PredictClient.predictFilterService.getIntegralAnalysis(lotteryKey),
                RequestType.TYPE_NONE, this) {
            hideProgressDialog()
            showConfig(it)
        }
    }

    /**
     * Attaches a new, empty BallSelectAdapter with item_ball_select rows to the grid with the
     * given id and returns it, so onCreate can keep it in a field.
     */
    private fun bindOptions(gridId: Int): BallSelectAdapter {
        val adapter = BallSelectAdapter(this, ArrayList<PredictItem>(), R.layout.item_ball_select)
        findViewById<GridView>(gridId)!!.adapter = adapter
        return adapter
    }

    private fun showConfig(config: PredictionConfig) {
        predictItemAdapter.setItems(config.predictItems)
        rankTypeAdapter.setItems(config.rankTypes)
        rankingAdapter.setItems(config.rankings)
        // clearSelection runs only on adapters that received at least one item, so an empty option
        // list is left untouched.
        for (adapter in listOf(predictItemAdapter, rankTypeAdapter, rankingAdapter)) {
            if (adapter.count > 0) {
                adapter.clearSelection()
            }
        }
        // Only a taocan value of exactly 1 shows the analyse button. Any other value hides the
        // button and shows the tip instead.
        val subscribed = config.taocan == 1
        findViewById<View>(R.id.btn_filter)!!.visibility = if (subscribed) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_filter_tip)!!.visibility = if (subscribed) View.GONE else View.VISIBLE
    }

    private fun analyse() {
        // The rank bounds are sent as trimmed text and are not checked, so empty or non-numeric
        // input reaches the server as typed.
        val start = findViewById<EditText>(R.id.et_ranking_start)!!.text.toString().trim()
        val end = findViewById<EditText>(R.id.et_ranking_end)!!.text.toString().trim()
        showProgressDialog()
        // The selected values go in the order predict item, ranking, rank type, followed by start
        // and end, which is the order postIntegralAnalysis takes them.
        requestHelper.requestSingle(PredictClient.predictFilterService.postIntegralAnalysis(lotteryKey,
                predictItemAdapter.selectedValue, rankingAdapter.selectedValue, rankTypeAdapter.selectedValue,
                start, end), RequestType.TYPE_NONE, this) {
            hideProgressDialog()
            showResults(it)
        }
    }

    private fun showResults(results: List<FilterPredictionResult>) {
        val container = findViewById<LinearLayout>(R.id.ll_results)!!
        // Old views and adapters are dropped first, so a second analysis replaces the previous one
        // instead of stacking below it.
        container.removeAllViews()
        frequencyAdapters.clear()
        for (result in results) {
            val title = TextView(this)
            title.text = result.getName() ?: ""
            container.addView(title)
            val list = RecyclerView(this)
            list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            // A null ball list becomes an empty row. The balls are passed as a new ArrayList built
            // from the result's list.
            val adapter = BallFrequencyAdapter(Color.parseColor("#d91d36"), this,
                    ArrayList<FilterPredictionResultBall>(result.getBalls() ?: emptyList()))
            list.adapter = adapter
            frequencyAdapters.add(adapter)
            container.addView(list)
        }
    }

    override fun onError(requestType: RequestType, errorMessage: String) {
        // Hides the dialog that onCreate or analyse left open before reporting the error.
        hideProgressDialog()
        showLoginExpiredDialog(requestType)
        CommonUtils.showToast(errorMessage, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        requestHelper.dispose()
    }
}
