/*
 * Screen that fetches and lists the combination detail for the combine, names and issue carried by
 * its launching intent. onCreate sets the title and calls loadData, which shows a progress dialog
 * and sends fetchCombinationDetail through RequestExecutor. On success, dataCallback shows either
 * the list or the no-data view, creating the StatisticsGroupAdapter on the first non-empty result.
 * onError puts the message in the empty view instead. IntentLauncher builds the intent with the
 * three extras that the lazy properties read.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticscombination

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.TextView
import com.pelmebex.common.widget.CommonViewStatusLayout
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.view.ListDividerDecoration
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.experimentalprediction.util.isListNotEmpty
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsApi
import com.ui.viewutils.hide
import com.ui.viewutils.show

class StatisticsGroupListActivity : ActivityBase(), ResultListener {

    private val requestManager = RequestExecutor()

    /**
     * Read from the intent extras on first access. A missing extra fails the String cast, so the
     * activity must be started with an intent from createIntent.
     */
    val combine: String by lazy {
        getIntent().getExtras().get("com.statisicdetail.intent_param_combine") as String
    }

    val names: String by lazy {
        getIntent().getExtras().get("com.statisicdetail.intent_param_names") as String
    }

    val issue: String by lazy {
        getIntent().getExtras().get("com.statisicdetail.intent_param_issue") as String
    }

    /**
     * hideProgressDialog runs on both branches; an empty result switches to the no-data message
     * instead of the list.
     */
    private val dataCallback: (List<StaticsGroupEntity>) -> Unit = { it: List<StaticsGroupEntity> ->
        if (isListNotEmpty(it)) {
            val xRecyclerView: XRecyclerView = findViewById(R.id.xrc_list) as XRecyclerView
            xRecyclerView.show()

            val commonViewStatusLayout: CommonViewStatusLayout = findViewById(R.id.empty_view) as CommonViewStatusLayout
            commonViewStatusLayout.hide()

            // An existing adapter receives the new items. While adapter is still null,
            // setupRecyclerView builds it from this first batch.
            adapter?.addItems(it) ?: setupRecyclerView(it)
        } else {
            showNoData()
        }

        hideProgressDialog()
    }

    /**
     * Stays null until the first non-empty result arrives; only this class can assign it.
     */
    var adapter: StatisticsGroupAdapter? = null
        private set

    @SuppressLint(value = arrayOf("SetTextI18n"))
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_layout)

        val imageView: ImageView = findViewById(R.id.back) as ImageView
        imageView.setOnClickListener { finish() }

        val textView: TextView = findViewById(R.id.tv_title) as TextView
        // The title shows combine unchanged, including any X characters that loadData strips
        // before the request.
        textView.setText(combine)

        loadData()
    }

    public fun showEmptyMessage(message: String) {
        val xRecyclerView: XRecyclerView = findViewById(R.id.xrc_list) as XRecyclerView
        xRecyclerView.hide()

        val commonViewStatusLayout: CommonViewStatusLayout = findViewById(R.id.empty_view) as CommonViewStatusLayout
        commonViewStatusLayout.show()

        commonViewStatusLayout.showMessage(message, false)
    }

    public fun showNoData() {
        val xRecyclerView: XRecyclerView = findViewById(R.id.xrc_list) as XRecyclerView
        xRecyclerView.hide()

        val commonViewStatusLayout: CommonViewStatusLayout = findViewById(R.id.empty_view) as CommonViewStatusLayout
        commonViewStatusLayout.show()

        commonViewStatusLayout.showEmpty("暂无数据")
    }

    /**
     * Sets up the list the first time data arrives: vertical layout, divider, and pull refresh and
     * load-more switched off.
     */
    private fun setupRecyclerView(list: List<StaticsGroupEntity>) {
        val adapter: StatisticsGroupAdapter = StatisticsGroupAdapter(this, list)
        this.adapter = adapter

        val xRecyclerView: XRecyclerView = findViewById(R.id.xrc_list) as XRecyclerView
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        xRecyclerView.setLayoutManager(linearLayoutManager)
        xRecyclerView.setAdapter(adapter)
        xRecyclerView.addItemDecoration(ListDividerDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.recycler_divider_win_where))
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(false)
    }

    fun loadData() {
        showProgressDialog()

        // Every X is removed from combine before sending, so "1X3X" is requested as "13". Success
        // goes to dataCallback and failures go to onError on this activity.
        requestManager.requestSingle(
                single = PredictClient.retrofit.create(StatisticsApi::class.java)
                        .fetchCombinationDetail(combine.replace("X", ""), names, issue),
                requestType = RequestType.TYPE_NONE,
                resultListener = this,
                success = dataCallback)
    }

    /**
     * Clears the progress dialog and lets showLoginExpiredDialog react to the request type. It
     * then shows the error text where the list would be.
     */
    override fun onError(requestType: RequestType, errorMessage: String) {
        hideProgressDialog()
        showLoginExpiredDialog(requestType)
        showEmptyMessage(errorMessage)
    }

    /**
     * Disposes requestManager after the base class cleanup.
     */
    override fun onDestroy() {
        super.onDestroy()
        requestManager.dispose()
    }

    public companion object IntentLauncher {
        /**
         * Packs the three values into a Bundle under the same keys the lazy properties read. The
         * detail adapter passes its method, its comma-joined names and its period here.
         */
        fun createIntent(context: Context, combine: String, names: String, issue: String): Intent {
            val intent: Intent = Intent(context, StatisticsGroupListActivity::class.java)

            val bundle: Bundle = Bundle()
            bundle.putString("com.statisicdetail.intent_param_combine", combine)
            bundle.putString("com.statisicdetail.intent_param_names", names)
            bundle.putString("com.statisicdetail.intent_param_issue", issue)

            return intent.putExtras(bundle)
        }

    }
}
