/*
 * Shows one combination's ranking as a paged list and loads its data only when the page first
 * becomes visible. onVisibilityChanged applies the display mode and fetches page 1. onSuccess
 * either builds the recycler through setupRecycler or appends to the existing adapter. The
 * recycler's load-more callback then calls fetchPage again. The parent calls setIssueCount to
 * reset paging for a new issue count. It calls applyMode when the simple/lazy mode changes.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticscombination

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.doubleball.LazyLoadingFragment
import com.pelmebex.experimentalprediction.util.isListEmpty
import com.pelmebex.experimentalprediction.util.showFragmentLoginExpiredDialog
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsApi
import kotlinx.android.synthetic.main.fragment_stcs_summary_detail.*

class StatisticsGroupDetailFragment : LazyLoadingFragment(), ResultListener {
    companion object {
        fun newInstance(name: String, issue: Int): StatisticsGroupDetailFragment {
            val fragment = StatisticsGroupDetailFragment()
            val args = Bundle()
            args.putString("com.statisicssumary.bund_param_name", name)
            args.putInt("com.statisicssumary.bund_param_issue", issue)
            fragment.arguments = args
            return fragment
        }
    }

    // Reset by setIssueCount so that the next time the page becomes visible, page 1 is fetched
    // again.
    private var loaded = false
    private var modeApplied = false
    var simple = false
    // While true, fetchPage skips the full-screen loading indicator because the list's own
    // load-more footer is showing. onSuccess and onError clear it.
    private var loadingMore = false

    private val pageSize = 20
    // Next page to request. It starts at 1 and goes up only after a non-empty result. For example,
    // after two non-empty pages it is 3.
    var page = 1
    private var issueCount = 5

    private var adapter: StatisticsGroupDetailAdapter ? = null

    private val requestExecutor =  RequestExecutor()

    val name: String by lazy {
        (arguments!!["com.statisicssumary.bund_param_name"] as String)
    }

    // Puts paging back to a first-page state without fetching. The actual request happens on the
    // next visibility change, or when the parent calls fetchPage directly.
    fun setIssueCount(issueCount: Int) {
        this.issueCount = issueCount

        loaded = false
        page = 1
        rc_list?.setNoMore(false)

        adapter?.period = issueCount
        adapter?.clearPending = true
    }

    fun setModeApplied(modeApplied: Boolean) {
        this.modeApplied = modeApplied
    }

    fun setLoadingMore(loadingMore: Boolean) {
        this.loadingMore = loadingMore
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_stcs_summary_detail, container, false)

        // The issue count given at construction is applied again each time the view is created,
        // which also resets loaded and page.
        setIssueCount(arguments!!["com.statisicssumary.bund_param_issue"] as Int)

        return rootView
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {

            if (!modeApplied) {
                applyMode()
            }

            if (!loaded) {
                loaded = true
                fetchPage()
            }
        }
    }

    // Requests one page of the current combination using the current issue count, page size and
    // page. Results arrive in onSuccess, and failures arrive in onError through this fragment as
    // the ResultListener.
    fun fetchPage() {
        if (!loadingMore) {
            showLoading()
        }

        // Every "X" is removed from the name before it is sent as the combination key.
        requestExecutor.requestSingle(PredictClient.retrofit.create(StatisticsApi::class.java)
                .fetchCombinationRank(name.replace("X", ""), issueCount, pageSize, page),
                RequestType.TYPE_NONE, this, onSuccess)
    }

    // If the adapter does not exist yet, only the flag is set. Entities that arrive later get the
    // mode through entity.mode in onSuccess.
    fun applyMode() {
        modeApplied = true
        adapter?.let {
            it.setAllChecked(simple)
        }
    }

    // An empty result means there is nothing more to load. Page stays the same and the list is
    // marked as having no more items.
    private val onSuccess: (List<StaticsGroupEntity>) -> Unit = { result ->
        setLoadingMore(false)

        if(isListEmpty(result)){
            adapter?.appendData(result)
            rc_list.setNoMore(true)
        } else {
            page++

            rc_list.loadMoreComplete()

            // Each entity is stamped with the current mode so that rows match whatever the parent
            // has selected.
            for (entity in result) {
                entity.mode = simple
            }
            if (adapter != null) {
                adapter!!.appendData(result)
            } else {
                setupRecycler(result)
            }
        }

        hideLoading()
    }

    // Runs only for the first non-empty result. It does nothing if the fragment is no longer
    // attached to an activity.
    private fun setupRecycler(list: List<StaticsGroupEntity>) {
        activity?.let {
            adapter = StatisticsGroupDetailAdapter(it, list, issueCount, name)
            rc_list.apply {
                layoutManager = LinearLayoutManager(activity)
                // Inside apply, a bare adapter would refer to the RecyclerView's own property, so
                // the fragment's field is qualified explicitly.
                adapter = this@StatisticsGroupDetailFragment.adapter
                setPullRefreshEnabled(false)
                setLoadingMoreEnabled(true)
                setLoadingListener(object : XRecyclerView.LoadingListener {
                    override fun onRefresh() {}
                    override fun onLoadMore() {
                        // The flag is set before fetching so that fetchPage leaves the full-screen
                        // loader hidden during paging.
                        setLoadingMore(true)
                        fetchPage()
                    }
                })
            }
        }
    }

    // Undoes both loading states so that a later load-more can run, and then reports the error.
    override fun onError(requestType: RequestType, errorMessage: String) {
        setLoadingMore(false)
        rc_list?.loadMoreComplete()
        hideLoading()
        showFragmentLoginExpiredDialog(requestType)
        CommonUtils.showToast(errorMessage, activity)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing the executor stops any pending request from calling back into a destroyed
        // fragment.
        requestExecutor.dispose()
    }
}
