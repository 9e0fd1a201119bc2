/*
 * Shows a list of StaticsSummaryRet records for one name and issue count, either from records
 * passed in the arguments or from StatisticsApi.fetchSummary. Factory.newInstance stores name,
 * rets and issue in the Bundle, and onCreateView reads the issue back. onVisibilityChanged then
 * chooses between showing the passed records and sending a request. The requested and loaded flags
 * stop a fetch from repeating on every visibility change, and setIssue clears requested so a later
 * visible moment fetches again. Results come back through onSuccess or onError on this
 * ResultListener, and onDestroy disposes the executor.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticssummary

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.doubleball.LazyLoadingFragment
import com.pelmebex.experimentalprediction.util.isListNotEmpty
import com.pelmebex.experimentalprediction.util.showFragmentLoginExpiredDialog
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsApi
import kotlinx.android.synthetic.main.fragment_stcs_summary_detail.*

class StatisticsSummaryDetailFragment : LazyLoadingFragment(), ResultListener {
    companion object Factory {
        fun newInstance(name: String, rets: ArrayList<StaticsSummaryRet>?, issue: Int): StatisticsSummaryDetailFragment {
            val fragment = StatisticsSummaryDetailFragment()
            val args = Bundle()
            args.putString("com.statisicssumary.bund_param_name", name)
            args.putParcelableArrayList("com.statisicssumary.bund_param_rets", rets)
            args.putInt("com.statisicssumary.bund_param_issue", issue)
            fragment.arguments = args
            return fragment
        }
    }

    // Read lazily on first use, so arguments must already be set, as newInstance does, before name
    // is touched.
    val name: String by lazy {
        arguments!!.get("com.statisicssumary.bund_param_name") as String
    }
    val rets: ArrayList<StaticsSummaryRet>? by lazy {
        arguments!!.get("com.statisicssumary.bund_param_rets") as ArrayList<StaticsSummaryRet>?
    }
    private var adapter: StatisticsSummaryAdapter? = null
    private var requested: Boolean = false
    private var loaded: Boolean = false
    private var issue = 5
    private val requestExecutor = RequestExecutor()

    // Rebinds the existing adapter when a list is already showing and builds one otherwise. Null
    // rets become an empty list.
    private val onSuccess: (StaticsSummaryEntity) -> Unit = { entity ->
        if (adapter != null) {
            adapter?.setData(entity?.rets ?: ArrayList())
        } else {
            showList(entity?.rets ?: ArrayList())
        }
        hideLoading()
    }


    override fun onStart(requestType: RequestType) {
        super<ResultListener>.onStart(requestType)
    }


    // Clearing requested lets the next visible onVisibilityChanged call fetch with the new issue
    // count.
    fun setIssue(issue: Int) {
        this.issue = issue
        requested = false
    }

    fun setRequested(requested: Boolean) {
        this.requested = requested
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_stcs_summary_detail, container, false)
        rootView = view
        // Replaces the default of 5 with the issue given to newInstance, and through setIssue also
        // resets requested.
        setIssue(arguments!!.get("com.statisicssumary.bund_param_issue") as Int)
        return view
    }

    override fun onVisibilityChanged(visibility: Boolean) {
        if (visibility) {
            // The first visible call with passed-in records shows them without a request. For
            // example, with rets of 3 items the list is shown and loaded becomes true, and a later
            // visible call with requested false runs fetchSummary.
            if (!loaded && isListNotEmpty(rets)) {
                loaded = true
                showList(rets!!)
            } else if (!requested) {
                requested = true
                requestData()
            }
        }
    }

    fun requestData() {
        showLoading()
        // Success goes to onSuccess and failure goes to onError on this listener, under
        // RequestType.TYPE_NONE.
        requestExecutor.requestFlowable(PredictClient.retrofit.create(StatisticsApi::class.java).fetchSummary(name, issue), RequestType.TYPE_NONE, this, success = onSuccess)
    }

    private fun showList(list: ArrayList<StaticsSummaryRet>) {
        // When the fragment has no activity this returns without building, so adapter stays null
        // and a later success tries again.
        val act = activity ?: return
        adapter = StatisticsSummaryAdapter(act, list)
        val recyclerView = rc_list
        recyclerView.layoutManager = LinearLayoutManager(act)
        recyclerView.adapter = adapter
        // Pull-to-refresh and load-more are off, so the list changes only through onSuccess.
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(false)
    }

    // Shows the login-expired dialog for this request type, toasts the message, hides the loading
    // view and lets the next visibility request again.
    override fun onError(requestType: RequestType, errorMessage: String) {
        showFragmentLoginExpiredDialog(requestType)
        CommonUtils.showToast(errorMessage, activity)
        hideLoading()
        requested = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The executor is disposed when the fragment is destroyed, not in onDestroyView.
        requestExecutor.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
