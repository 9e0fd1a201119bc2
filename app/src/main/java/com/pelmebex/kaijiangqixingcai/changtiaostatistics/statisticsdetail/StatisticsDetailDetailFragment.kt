/*
 * Shows one page of ranking data for a single name, fetched through StatisticsApi.fetchHitsRank
 * for the current issue count. The parent creates the page with newInstance, then pushes issue and
 * mode through setIssue, setSimpleMode and setModeApplied. Two flags drive the lazy work: when the
 * page becomes visible, it applies the mode if that is not yet done and requests data if none was
 * requested for this issue. The first successful response creates the adapter and list. A failure
 * shows a toast and clears the request flag, so the next visibility change tries again.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.doubleball.LazyLoadingFragment
import com.pelmebex.experimentalprediction.util.showFragmentLoginExpiredDialog
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsApi

class StatisticsDetailDetailFragment : LazyLoadingFragment(), ResultListener {

    /**
     * Requires the arguments set by newInstance. The value is read on first access, from
     * requestData or setupRecycler.
     */
    val name by lazy { arguments!!["com.statisicssumary.bund_param_name"] as String }
    private var adapter: StatisticsDetailAdapter? = null
    /**
     * Only a starting value; onCreateView replaces it with the issue argument.
     */
    private var issue: Int = 5
    private var simpleMode = false
    private var dataRequested = false
    private var modeApplied = false

    override fun onStart(requestType: RequestType) {
        super<ResultListener>.onStart(requestType)
    }

    companion object Factory {
        /**
         * Both keys written here are read back: the name by the lazy property, and the issue in
         * onCreateView.
         */
        fun newInstance(name: String, issue: Int): StatisticsDetailDetailFragment {
            val fragment = StatisticsDetailDetailFragment()
            fragment.arguments = Bundle().apply {
                putString("com.statisicssumary.bund_param_name", name)
                putInt("com.statisicssumary.bund_param_issue", issue)
            }
            return fragment
        }
    }

    fun setModeApplied(loaded: Boolean) {
        modeApplied = loaded
    }

    fun isSimpleMode(): Boolean {
        return simpleMode
    }

    fun setSimpleMode(simple: Boolean) {
        simpleMode = simple
    }

    /**
     * Clearing dataRequested makes the next visibility change fetch again. An existing adapter
     * also gets the new issue; an adapter created later receives the issue through its
     * constructor.
     */
    fun setIssue(issue: Int) {
        this.issue = issue
        this.dataRequested = false
        adapter?.issue = issue
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_stcs_summary_detail, container, false)
        // Runs on every view creation. The issue goes back to the argument value and dataRequested
        // is cleared, so a recreated view fetches again.
        setIssue(arguments!!["com.statisicssumary.bund_param_issue"] as Int)
        return rootView
    }

    /**
     * The mode is applied at most once until something resets modeApplied. Data is requested
     * once per issue; setIssue and a failed request clear that flag.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            if (!modeApplied) {
                applyMode()
            }
            if (!dataRequested) {
                dataRequested = true
                requestData()
            }
        }
    }

    fun applyMode() {
        // Marked as applied even when there is no adapter yet; in that case the mode reaches the
        // rows through item.mode in resultCallback.
        modeApplied = true
        adapter?.setMode(simpleMode)
    }

    /**
     * Does not set dataRequested itself. The loading indicator shown here is hidden again by
     * resultCallback or onError.
     */
    fun requestData() {
        showLoading()
        val api = PredictClient.retrofit.create(StatisticsApi::class.java)
        // This fragment receives onError as the listener; a successful list goes to
        // resultCallback.
        requestClient.requestSingle(api.fetchHitsRank(name, issue), RequestType.TYPE_NONE, this, resultCallback)
    }

    /**
     * The first response builds the list. Later responses replace the existing adapter's items.
     */
    private val resultCallback: (List<StaticsDetailEntity>) -> Unit = {
        it.forEach { item -> item.mode = isSimpleMode() }
        adapter?.setItems(it) ?: run {
            setupRecycler(it)
        }
        hideLoading()
    }

    /**
     * Disposed in onDestroy.
     */
    private val requestClient = RequestExecutor()
    /**
     * Nothing is built while no activity is attached, and adapter stays null, so the next response
     * tries again. requireView needs the view to exist. Pull refresh and load-more are off because
     * the whole list arrives in one response.
     */
    private fun setupRecycler(data: List<StaticsDetailEntity>) {
        activity?.let {
            adapter = StatisticsDetailAdapter(it, data, issue, name)
            val recyclerView: XRecyclerView = requireView().findViewById(R.id.rc_list)
            recyclerView.layoutManager = LinearLayoutManager(it)
            recyclerView.adapter = adapter
            recyclerView.setPullRefreshEnabled(false)
            recyclerView.setLoadingMoreEnabled(false)
        }
    }

    override fun onError(type: RequestType, message: String) {
        showFragmentLoginExpiredDialog(type)
        CommonUtils.showToast(message, activity)
        hideLoading()
        // Clearing the flag lets the next visibility change retry the request.
        dataRequested = false
    }

    override fun onDestroy() {
        super.onDestroy()
        requestClient.dispose()
    }
}
