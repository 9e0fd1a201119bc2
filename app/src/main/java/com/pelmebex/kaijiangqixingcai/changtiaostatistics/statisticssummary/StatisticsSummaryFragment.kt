/*
 * Shows a summary screen of server-named tabs, each backed by a detail fragment in a pager and
 * filtered by an issue count picked from three preset buttons or a numeric field. The first time
 * the fragment becomes visible it fetches the summary, and the success callback builds the tabs,
 * creates one detail fragment per name and installs the pager adapter. Picking another count
 * through selectIssue hands the new limit to every detail fragment and reloads only the page at
 * currentPage. detailFragments is shared by the pager, the tab taps and selectIssue, and stays
 * empty until the first successful fetch.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticssummary

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.pelmebex.core.util.CommonUtils
import com.pelmebex.core.util.NumberRangeInputFilter
import com.pelmebex.core.view.ListDividerDecoration
import com.pelmebex.doubleball.LazyLoadingFragment
import com.pelmebex.experimentalprediction.util.isListNotEmpty
import com.pelmebex.experimentalprediction.util.showFragmentLoginExpiredDialog
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsApi
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.TabItemAdapter
import com.ui.viewutils.deselect
import com.ui.viewutils.select
import kotlinx.android.synthetic.main.fragment_stcs_summary.*

class StatisticsSummaryFragment : LazyLoadingFragment(), View.OnClickListener, ResultListener {
    // Set before the request starts and cleared in onError, so a failed load is retried the next
    // time the fragment becomes visible.
    private var dataLoaded = false
    private var tabAdapter: TabItemAdapter? = null
    // Empty until the first successful fetch, which sets it to the first returned name, or leaves
    // it empty if there are none.
    var selectedTab = ""
    // One entry per tab name in tab order, so a tab position, currentPage and a pager position all
    // index the same fragment.
    val detailFragments = mutableListOf<StatisticsSummaryDetailFragment>()
    var currentPage: Int = 0
    var issueLimit: Int = 5
        private set
    private val requestExecutor: RequestExecutor = RequestExecutor()

    // Each preset button applies its count only when it differs from the current limit, so tapping
    // the highlighted button again triggers no reload.
    override fun onClick(v: View) {
        when (v) {
            issue_5 -> {
                if (issueLimit != 5) {
                    selectIssue(5, issue_5)
                }
            }
            issue_10 -> {
                if (issueLimit != 10) {
                    selectIssue(10, issue_10)
                }
            }
            issue_100 -> {
                if (issueLimit != 100) {
                    selectIssue(100, issue_100)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_stcs_summary, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        et_issue.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    et_issue.hint = "期数"
                } else {
                    et_issue.hint = "1-100"
                }
            }
        }
        et_issue.filters = arrayOf<InputFilter>(NumberRangeInputFilter(100.0, 0))
        et_issue.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Handles the keyboard Go action or an Enter key and consumes the event. Empty or
                // non-numeric text makes parseInt throw, which is caught, so the selection stays
                // as it was. Typing 20 and pressing Go calls selectIssue(20, et_issue), which
                // highlights the field itself.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                    (event?.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    //点击前往的时候隐藏软键盘
                    hideKeyboard()
                    try {
                        val issue = Integer.parseInt(et_issue.text.toString())
                        if (issueLimit != issue) {
                            selectIssue(issue, et_issue)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }
                return false
            }
        })
        issue_5.setOnClickListener(this)
        issue_10.setOnClickListener(this)
        issue_100.setOnClickListener(this)
        // Restores the highlight for the current limit when the view is rebuilt: 10 highlights
        // issue_10, while a typed value such as 37 highlights the text field. Before the first
        // fetch detailFragments is empty, so this only sets the highlight.
        val issue = issueLimit
        selectIssue(
            issue, issue.let {
                when (it) {
                    5 -> issue_5
                    10 -> issue_10
                    100 -> issue_100
                    else -> et_issue
                }
            }
        )
    }

    fun hideKeyboard() {
        CommonUtils.toggleSoftKeyboard(et_issue, true)
    }

    fun selectIssue(issueCount: Int, targetView: TextView) {
        // Requests focus for group, then resets all four controls to unselected grey and selects
        // only targetView in white, so exactly one control looks active.
        group.requestFocus()
        issue_5.deselect()
        issue_5.setTextColor(Color.parseColor("#333333"))
        issue_10.deselect()
        issue_10.setTextColor(Color.parseColor("#333333"))
        issue_100.deselect()
        issue_100.setTextColor(Color.parseColor("#333333"))
        et_issue.deselect()
        et_issue.setTextColor(Color.parseColor("#333333"))
        targetView.select()
        targetView.setTextColor(Color.WHITE)
        this.issueLimit = issueCount
        if (isListNotEmpty(detailFragments)) {
            detailFragments.forEach { it.setIssue(issueLimit) }
            // Every detail fragment stores the new limit, but only the one at currentPage is
            // marked requested and reloads now. currentPage must be a valid index into
            // detailFragments.
            detailFragments[currentPage].setRequested(true)
            detailFragments[currentPage].requestData()
        }
    }

    // Loads on first visibility (again after a failed load) and hides the keyboard whenever the
    // fragment is hidden.
    override fun onVisibilityChanged(visible: Boolean) {
        if (!dataLoaded && visible) {
            dataLoaded = true
            requestSummary()
        } else if (!visible) {
            hideKeyboard()
        }
    }

    // Fetches with the current selectedTab and issueLimit, and on the first load selectedTab is
    // still empty. The result reaches successCallback or onError, with this fragment as the
    // listener.
    private fun requestSummary() {
        showLoading()
        val requestFlowable =
            PredictClient.retrofit.create(StatisticsApi::class.java)
                .fetchSummary(selectedTab, issueLimit)
        requestExecutor.requestFlowable(requestFlowable, RequestType.TYPE_NONE, this, successCallback)
    }

    private fun setupTabs(names: List<String>?) {
        // Tab taps record the position as currentPage and jump the pager there without animation.
        // activity!! throws if the fragment is not attached.
        tabAdapter = TabItemAdapter(activity!!, names ?: mutableListOf(), { pos ->
            currentPage = pos
            stcs_content.setCurrentItem(pos, false)
        })
        stcs_tab.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = tabAdapter
            addItemDecoration(ListDividerDecoration(activity, LinearLayoutManager.VERTICAL,
                R.drawable.recycler_divider_win_where))
            setPullRefreshEnabled(false)
            setLoadingMoreEnabled(false)
        }
    }

    // Clears dataLoaded after showing the message, so the summary is requested again on the next
    // visibility change.
    override fun onError(requestType: RequestType, errorMessage: String) {
        showFragmentLoginExpiredDialog(requestType)
        CommonUtils.showToast(errorMessage, activity)
        hideLoading()
        dataLoaded = false
    }

    // The tab list is built only while no adapter exists. Only the tab matching selectedTab gets
    // the fetched rets, and every other detail fragment starts with null. With names A, B, C and
    // no selected tab yet, A becomes selected and receives rets, while B and C receive null.
    private val successCallback: (StaticsSummaryEntity) -> Unit = { entity ->
        val names = entity.names
        val rets = entity.rets
        if (tabAdapter == null) {
            setupTabs(names)
        }
        if (selectedTab.isEmpty()) {
            selectedTab = names?.firstOrNull() ?: ""
        }
        names?.toList()?.forEach {
            detailFragments.add(
                StatisticsSummaryDetailFragment.newInstance(
                    it, if (it == selectedTab) rets else null, issueLimit
                )
            )
        }
        stcs_content.adapter = PagerAdapter(childFragmentManager)
        stcs_content.offscreenPageLimit = detailFragments.size
        hideLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        requestExecutor.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = StatisticsSummaryFragment()
    }

    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Reads detailFragments at call time, so pager positions match tab positions.
         */
        override fun getItem(position: Int): Fragment {
            return detailFragments[position]
        }

        override fun getCount(): Int = detailFragments.size
    }
}
