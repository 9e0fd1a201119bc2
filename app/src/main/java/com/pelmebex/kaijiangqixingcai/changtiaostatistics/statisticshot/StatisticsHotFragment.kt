/*
 * Fetches hot-rank data for the method key picked with four text buttons and spreads it over ten
 * detail pages. The pages are reached through a tab list or the pager. A fetch runs the first time
 * the fragment becomes visible and again on each method change. onSuccess matches the response's
 * lists to detailFragments by index, and selectedIndex, set by tab taps, picks the page told to
 * show its items at once.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticshot

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelmebex.core.util.CommonUtils
import com.pelmebex.core.view.ListDividerDecoration
import com.pelmebex.doubleball.LazyLoadingFragment
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.experimentalprediction.util.showFragmentLoginExpiredDialog
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsApi
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.TabItemAdapter
import com.ui.viewutils.deselect
import com.ui.viewutils.select
import kotlinx.android.synthetic.main.fragment_stcs_hot.*

/**
 * Hot ranking statistics, one detail page per digit of the selected position.
 */
class StatisticsHotFragment : LazyLoadingFragment(), View.OnClickListener, ResultListener {
    private val requestHelper = RequestExecutor()
    // Holds one of "dingtou", "dingbai", "dingshi" or "dingwei". Any other value is handled like
    // "dingtou" in both the button highlight and the page name.
    var method = "dingtou"
        private set
    // Ten entries give ten tabs and ten pages, and entry i labels page i.
    val digits = arrayListOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9)
    // Filled only once, so the same instances keep receiving data after the pager is rebuilt.
    val detailFragments = mutableListOf<StatisticsHotDetailFragment>()
    private var tabAdapter: TabItemAdapter? = null
    var selectedIndex: Int = 0
    // Lets onVisibilityChanged start only the first fetch.
    private var loaded = false

    companion object {
        fun create() = StatisticsHotFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_stcs_hot, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_qianwei.setOnClickListener(this)
        tv_baiwei.setOnClickListener(this)
        tv_shiwei.setOnClickListener(this)
        tv_gewei.setOnClickListener(this)
        // Restores the highlight for the current method without fetching, because fetching is left
        // to onVisibilityChanged.
        val defaultSelected = when (method) {
            "dingtou" -> tv_qianwei
            "dingbai" -> tv_baiwei
            "dingshi" -> tv_shiwei
            "dingwei" -> tv_gewei
            else -> tv_qianwei
        }
        updateSelection(method, defaultSelected, false)

        // tabAdapter outlives a view rebuild but the new list has no adapter, so the tabs are set
        // up again in that case.
        if (tabAdapter == null || stcs_tab.adapter == null) {
            setupTabs(digits.map { it.toString() })
        }
        if (detailFragments.isEmpty()) digits.forEach { detailFragments.add(StatisticsHotDetailFragment.newInstance()) }
        stcs_content.adapter = PagerAdapter(childFragmentManager)
        // Keeps all ten pages alive rather than only those beside the current one.
        stcs_content.offscreenPageLimit = detailFragments.size
    }

    // Tapping the button of the method already chosen neither re-highlights nor refetches.
    override fun onClick(v: View) {
        when (v) {
            tv_qianwei -> if (method != "dingtou") selectMethod("dingtou", tv_qianwei)
            tv_baiwei -> if (method != "dingbai") selectMethod("dingbai", tv_baiwei)
            tv_shiwei -> if (method != "dingshi") selectMethod("dingshi", tv_shiwei)
            tv_gewei -> if (method != "dingwei") selectMethod("dingwei", tv_gewei)
        }
    }

    fun selectMethod(m: String, v: TextView) {
        updateSelection(m, v, true)
    }

    // Resets all four buttons to dark grey and then marks v. A false refreshData only records m.
    fun updateSelection(m: String, v: TextView, refreshData: Boolean) {
        tv_qianwei.deselect()
        tv_qianwei.setTextColor(Color.parseColor("#333333"))
        tv_baiwei.deselect()
        tv_baiwei.setTextColor(Color.parseColor("#333333"))
        tv_shiwei.deselect()
        tv_shiwei.setTextColor(Color.parseColor("#333333"))
        tv_gewei.deselect()
        tv_gewei.setTextColor(Color.parseColor("#333333"))

        v.select()
        v.setTextColor(Color.WHITE)

        this.method = m
        if (refreshData) {
            loadData()
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (!loaded && visible) {
            loaded = true
            loadData()
        }
    }

    // The response goes to onSuccess, and failures go to onError through this listener.
    private fun loadData() {
        showLoading()
        requestHelper.requestFlowable(
                PredictClient.retrofit.create(StatisticsApi::class.java).fetchHotRank(method),
                RequestType.TYPE_NONE, this, onSuccess)
    }

    // Lists beyond the tenth page are ignored, and a null statics updates nothing, but loading is
    // hidden either way. For example, method "dingbai" with i = 3 gives positionName "百位3".
    private val onSuccess: (entity: StaticsHotEntity) -> Unit = { entity ->
        entity.statics?.forEachIndexed { i, results ->
            if (i < detailFragments.size) {
                val fragment = detailFragments[i]
                fragment.updateItems(results)
                fragment.updateCountText(entity.total ?: "")
                fragment.issueNumber = entity.issue ?: ""
                if (i < digits.size) {
                    fragment.positionName = "" + when (method) {
                        "dingtou" -> "千位"
                        "dingbai" -> "百位"
                        "dingshi" -> "十位"
                        "dingwei" -> "个位"
                        else -> "千位"
                    } + "" + digits[i]
                }
                // Only the selected page is told to show its items here.
                if (i == selectedIndex) {
                    detailFragments[selectedIndex].showItems()
                }
            }
        }
        hideLoading()
    }

    private fun setupTabs(list: List<String>?) {
        // A tab tap stores its position for onSuccess and moves the pager there without animation.
        tabAdapter = TabItemAdapter(activity!!, list ?: ArrayList()) { position ->
            selectedIndex = position
            stcs_content.setCurrentItem(position, false)
        }
        stcs_tab.layoutManager = LinearLayoutManager(activity)
        stcs_tab.adapter = tabAdapter
        stcs_tab.addItemDecoration(ListDividerDecoration(activity, LinearLayoutManager.VERTICAL, R.drawable.recycler_divider_win_where))
        stcs_tab.setPullRefreshEnabled(false)
        stcs_tab.setLoadingMoreEnabled(false)
    }

    // Hides loading and passes the request type to showFragmentLoginExpiredDialog, then toasts the
    // message.
    override fun onError(requestType: RequestType, errorMessage: String) {
        hideLoading()
        showFragmentLoginExpiredDialog(requestType)
        CommonUtils.showToast(errorMessage, activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        requestHelper.dispose()
    }

    // Returns the held detailFragments instances, so updates made in onSuccess reach the pages on
    // screen.
    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(i: Int) = detailFragments[i]
        override fun getCount() = detailFragments.size
    }
}
