/*
 * Shows the prediction history for one name and method. newIntent packs name, method and issue as
 * extras, and the lazy properties read them back. onCreate sets the title and calls loadData,
 * which sends fetchHitsDetail through the RequestExecutor. A non-empty result is shown by building
 * the adapter on first use or appending to it. An empty result shows a no-data message, and
 * failures arrive through onError. The executor is disposed in onDestroy.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail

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
import com.pelmebex.experimentalprediction.util.isListNotEmpty
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsApi
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsUtils
import com.ui.viewutils.hide
import com.ui.viewutils.show

class StatisticsListActivity : ActivityBase(), ResultListener {
    companion object {
        /**
         * These keys must match the ones read by the lazy properties below.
         */
        fun newIntent(context: Context, name: String, method: String, issue: String) =
            Intent(context, StatisticsListActivity::class.java).putExtras(Bundle().apply {
                putString("com.statisicdetail.intent_param_name", name)
                putString("com.statisicdetail.intent_param_method", method)
                putString("com.statisicdetail.intent_param_issue", issue)
            })
    }

    /**
     * Read on first access, which is the title set in onCreate. A missing extra or a value that is
     * not a String throws.
     */
    val name by lazy { intent!!.extras!!["com.statisicdetail.intent_param_name"] as String }
    val method by lazy { intent!!.extras!!["com.statisicdetail.intent_param_method"] as String }
    val issue by lazy { intent!!.extras!!["com.statisicdetail.intent_param_issue"] as String }
    private val request = RequestExecutor()
    /**
     * Null until the first non-empty response, after which results are appended to it.
     */
    var adapter: StatisticsDetailAdapter2? = null
        private set

    /**
     * Calls ResultListener's default onStart, not the Activity lifecycle method, which takes no
     * arguments.
     */
    override fun onStart(requestType: RequestType) {
        super<ResultListener>.onStart(requestType)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_layout)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text =
            name + "-" + StatisticsUtils.getLabelText(method)
        loadData()
    }

    /**
     * The list and the empty view are shown one at a time, and showContentView reverses this.
     */
    private fun showEmptyView() {
        findViewById<XRecyclerView>(R.id.xrc_list).hide()
        findViewById<CommonViewStatusLayout>(R.id.empty_view).show()
    }

    private fun showContentView() {
        findViewById<XRecyclerView>(R.id.xrc_list).show()
        findViewById<CommonViewStatusLayout>(R.id.empty_view).hide()
    }

    fun showEmptyMessage(message: String) {
        showEmptyView()
        findViewById<CommonViewStatusLayout>(R.id.empty_view).showMessage(message, false)
    }

    fun showNoData() {
        showEmptyView()
        findViewById<CommonViewStatusLayout>(R.id.empty_view).showMessage("暂无数据")
    }

    /**
     * Pull refresh and load more are turned off, so the list offers no gesture that fetches more
     * data.
     */
    private fun setupList(list: List<DetailList>) {
        adapter = StatisticsDetailAdapter2(StatisticsUtils.getLabelText(method), name, this, list)
        findViewById<XRecyclerView>(R.id.xrc_list).apply {
            layoutManager = LinearLayoutManager(this@StatisticsListActivity)
            // Qualified because inside apply, a bare adapter would refer to the recycler view's
            // own property.
            adapter = this@StatisticsListActivity.adapter
            addItemDecoration(ListDividerDecoration(this@StatisticsListActivity, LinearLayoutManager.VERTICAL, R.drawable.recycler_divider_win_where))
            setPullRefreshEnabled(false)
            setLoadingMoreEnabled(false)
        }
    }

    fun loadData() {
        showProgressDialog()
        request.requestSingle(PredictClient.retrofit.create(StatisticsApi::class.java)
                .fetchHitsDetail(method, name, issue), RequestType.TYPE_NONE, this) {
            when {
                isListNotEmpty(it) -> {
                    showContentView()
                    // apply returns the adapter, so setupList runs only while adapter is still
                    // null.
                    adapter?.apply {
                        appendItems(it)
                    } ?: setupList(it)
                }
                else -> showNoData()
            }
            // Runs after both branches. The error path hides the dialog in onError instead.
            hideProgressDialog()
        }
    }

    /**
     * An error shows the login-expired dialog for the request type and puts the message in the
     * empty view.
     */
    override fun onError(requestType: RequestType, errorMessage: String) {
        hideProgressDialog()
        showLoginExpiredDialog(requestType)
        showEmptyMessage(errorMessage)
    }

    /**
     * Disposing here ties any outstanding requests to the activity's lifetime.
     */
    override fun onDestroy() {
        super.onDestroy()
        request.dispose()
    }
}
