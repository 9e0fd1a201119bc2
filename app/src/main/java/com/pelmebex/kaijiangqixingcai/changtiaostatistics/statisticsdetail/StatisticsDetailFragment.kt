/*
 * Hosts the detail screen: an issue selector (preset 5, 10 and 100 buttons or a typed number), a
 * mode toggle, a vertical tab list, and a pager with one StatisticsDetailDetailFragment per key in
 * tabNames. selectIssue restyles the selector and pushes the issue to every child. It then asks
 * the child at selectedIndex to fetch at once, while the others fetch when they next become
 * visible. The mode toggle relabels tv_mode, resets every child's modeApplied and applies the mode
 * to the current child. Tab clicks set selectedIndex and switch the pager page.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail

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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ui.viewutils.deselect
import com.ui.viewutils.select
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.core.util.NumberRangeInputFilter
import com.pelmebex.core.view.ListDividerDecoration
import com.pelmebex.doubleball.LazyLoadingFragment
import com.pelmebex.experimentalprediction.util.isListNotEmpty
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.ForbidScrollViewpager
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsUtils
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.TabItemAdapter

class StatisticsDetailFragment : LazyLoadingFragment(), View.OnClickListener, ResultListener {
    override fun onStart(requestType: RequestType) {
        super<ResultListener>.onStart(requestType)
    }

    companion object Factory {
        fun create() = StatisticsDetailFragment()
    }

    private var simpleMode = false
    fun setSimpleMode(simple: Boolean) {
        simpleMode = simple
        // The label changes only while a view exists, but the children still receive the new mode.
        view?.findViewById<TextView>(R.id.tv_mode)?.text = if (simple) "简约" else "懒人"
        // Resetting modeApplied makes each child apply the new mode the next time it becomes
        // visible.
        for (fragment in detailFragments) {
            fragment.setModeApplied(false)
            fragment.setSimpleMode(simple)
        }
    }

    /**
     * Each key names one child fragment and, through getLabelText, one tab label.
     */
    private val tabNames = StatisticsUtils.numberKeys
    fun getIssue() = issue
    fun getDetailFragments() = detailFragments
    /**
     * Set from the tab callback. selectIssue and the mode toggle use this value to choose which
     * child acts at once, so it must stay within the indices of detailFragments.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    private var selectedIndex = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_stcs_detail, container, false)
        return rootView
    }

    override fun onError(type: RequestType, message: String) {
        super<ResultListener>.onError(type, message)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.et_issue).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    requireView().findViewById<EditText>(R.id.et_issue).setHint("期数")
                } else {
                    requireView().findViewById<EditText>(R.id.et_issue).setHint("1-100")
                }
            }
        requireView().findViewById<EditText>(R.id.et_issue).filters = arrayOf<InputFilter>(NumberRangeInputFilter(100.0, 0))
        // Handles the GO action or an Enter key event by hiding the keyboard and parsing the text.
        // Empty or non-numeric text throws from toInt; the exception is caught and printed, and
        // the issue stays unchanged. Typing 30 while the issue is 5 selects 30 and highlights the
        // field; typing 5 again does nothing. Returning true consumes the action, and any other
        // action returns false.
        requireView().findViewById<EditText>(R.id.et_issue)
            .setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_GO || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideIssueKeyboard()
                    try {
                        val issue =
                            requireView().findViewById<EditText>(R.id.et_issue).text.toString().toInt()
                        if (getIssue() != issue) {
                            selectIssue(issue, requireView().findViewById<EditText>(R.id.et_issue))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return@setOnEditorActionListener true
                }
                false
            }
        requireView().findViewById<TextView>(R.id.issue_5).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.issue_10).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.issue_100).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mode).setOnClickListener(this)
        // Restores the highlight for the current issue: 5, 10 and 100 mark their own button, and
        // any other value marks the text field. On the first view creation detailFragments is
        // still empty, so this call only restyles. When the view is created again, the children
        // already exist, receive the issue, and the selected child fetches.
        selectIssue(
            issue, when (issue) {
                5 -> {
                    requireView().findViewById<TextView>(R.id.issue_5)
                }
                10 -> {
                    requireView().findViewById<TextView>(R.id.issue_10)
                }
                100 -> {
                    requireView().findViewById<TextView>(R.id.issue_100)
                }
                else -> {
                    requireView().findViewById<EditText>(R.id.et_issue)
                }
            }
        )
        // Tabs are built again whenever the current view's tab list has no adapter yet.
        if (tabAdapter == null || requireView().findViewById<XRecyclerView>(R.id.stcs_tab).adapter == null) {
            setupTabs(tabNames.map { StatisticsUtils.getLabelText(it) })
        }
        // One child per tab key, in tab order, so a tab index is also a pager index. The children
        // are created once per fragment instance and reused when the view is created again.
        if (detailFragments.isEmpty()) {
            for (name in tabNames) {
                detailFragments.add(StatisticsDetailDetailFragment.newInstance(name, issue))
            }
        }
        // Pages come from detailFragments through getDetailFragments, so page i is the child for
        // tabNames[i].
        requireView().findViewById<ForbidScrollViewpager>(R.id.stcs_content)
            .setAdapter(PagerAdapter(childFragmentManager))
        // A limit equal to the page count keeps every child page alive, so switching tabs does not
        // discard a child's loaded list.
        requireView().findViewById<ForbidScrollViewpager>(R.id.stcs_content)
            .setOffscreenPageLimit(detailFragments.size)
        // Each view creation starts in the non-simple mode. This runs after the children exist, so
        // their modeApplied flags are reset too.
        setSimpleMode(false)
    }

    /**
     * Starts at 5, the same default the children use, so the issue_5 button is highlighted first.
     */
    private var issue: Int = 5
    private val detailFragments: MutableList<StatisticsDetailDetailFragment> =
        mutableListOf()

    fun hideIssueKeyboard() {
        CommonUtils.toggleSoftKeyboard(requireView().findViewById(R.id.et_issue), true)
    }

    override fun onClick(v: View) {
        if (v == requireView().findViewById<TextView>(R.id.issue_5)) {
            // A preset button ignores a click on the issue already chosen, so the fetch is not
            // repeated.
            if (issue != 5) {
                selectIssue(5, requireView().findViewById(R.id.issue_5))
            }
        } else if (v == requireView().findViewById<TextView>(R.id.issue_10)) {
            if (issue != 10) {
                selectIssue(10, requireView().findViewById(R.id.issue_10))
            }
        } else if (v == requireView().findViewById<TextView>(R.id.issue_100)) {
            if (issue != 100) {
                selectIssue(100, requireView().findViewById(R.id.issue_100))
            }
        } else if (v == requireView().findViewById<TextView>(R.id.tv_mode)) {
            // The current child is already visible and gets no visibility change, so the mode is
            // applied to it directly; the other children apply it when they are shown. The size
            // check avoids indexing an empty list.
            setSimpleMode(!simpleMode)
            if (detailFragments.size > 0) {
                detailFragments[selectedIndex].applyMode()
            }
        }
    }

    fun selectIssue(issue: Int, v: TextView) {
        // Requests focus on the group first. All four controls are then cleared and restyled, so
        // only v is highlighted, in white.
        requireView().findViewById<LinearLayout>(R.id.group).requestFocus()
        requireView().findViewById<View>(R.id.issue_5).deselect()
        requireView().findViewById<TextView>(R.id.issue_5).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<View>(R.id.issue_10).deselect()
        requireView().findViewById<TextView>(R.id.issue_10).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<View>(R.id.issue_100).deselect()
        requireView().findViewById<TextView>(R.id.issue_100).setTextColor(Color.parseColor("#333333"))
        requireView().findViewById<View>(R.id.et_issue).deselect()
        requireView().findViewById<TextView>(R.id.et_issue).setTextColor(Color.parseColor("#333333"))
        v.select()
        v.setTextColor(Color.WHITE)
        // Each child's setIssue clears its request flag, but only the child at selectedIndex
        // fetches now. For example, pressing issue_10 on tab 2 sets 10 in all children, and the
        // tab 2 child requests its data.
        this.issue = issue
        if (isListNotEmpty(detailFragments)) {
            for (fragment in detailFragments) {
                fragment.setIssue(this.issue)
            }
            if (detailFragments.size > 0) {
                detailFragments[selectedIndex].requestData()
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (!visible) {
            // Hides the keyboard whenever the screen stops being visible.
            hideIssueKeyboard()
        }
    }

    private var tabAdapter: TabItemAdapter? = null
    private fun setupTabs(tabs: List<String>?) {
        // A tab click updates selectedIndex and moves the pager to that page without a smooth
        // scroll. A null list gives no tabs.
        tabAdapter = TabItemAdapter(activity!!, tabs ?: listOf()) {
            setSelectedIndex(it)
            requireView().findViewById<ForbidScrollViewpager>(R.id.stcs_content).setCurrentItem(it, false)
        }
        val recyclerView: XRecyclerView = requireView().findViewById(R.id.stcs_tab)
        recyclerView.layoutManager = LinearLayoutManager(activity!!)
        recyclerView.adapter = tabAdapter
        recyclerView.addItemDecoration(
            ListDividerDecoration(
                activity!!,
                LinearLayoutManager.VERTICAL,
                R.drawable.recycler_divider_win_where
            )
        )
        // The tab list is fixed, so pull refresh and load-more are turned off.
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(false)
    }

    /**
     * Reads detailFragments on each call, so its count follows the list filled in onViewCreated.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(i: Int): Fragment {
            return getDetailFragments()[i]
        }

        override fun getCount(): Int {
            return getDetailFragments().size
        }
    }
}
