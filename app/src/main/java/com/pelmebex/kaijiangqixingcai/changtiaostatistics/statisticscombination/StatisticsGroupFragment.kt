/*
 * Hosts a vertical tab list of combination keys next to a pager that holds one
 * StatisticsGroupDetailFragment per key, plus issue-count buttons (5/10/15/20) and a mode toggle.
 * Tapping a tab stores selectedIndex and switches the pager page, so the tab index and the page
 * index always match. An issue button pushes the new count to every detail fragment and fetches
 * only for the current one. The others reload when they next become visible. The mode toggle marks
 * every detail fragment as needing a mode update and applies it right away on the current one.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticscombination

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelmebex.core.view.ListDividerDecoration
import com.pelmebex.doubleball.LazyLoadingFragment
import com.pelmebex.experimentalprediction.util.isListNotEmpty
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsUtils
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.TabItemAdapter
import com.ui.viewutils.deselect
import com.ui.viewutils.select
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_stcs_group.*

class StatisticsGroupFragment : LazyLoadingFragment(), View.OnClickListener, ResultListener {
    private var simpleMode = false
    private var tabAdapter: TabItemAdapter? = null
    private var selectedIndex = 0
    private val tabNames: List<String> = StatisticsUtils.comboKeys
    // Starts at 5, which matches the detail fragment's default, and is used as the issue count for
    // newly created detail fragments.
    private var selectedIssue = 5
    var detailFragments: MutableList<StatisticsGroupDetailFragment> = ArrayList()
        private set

    companion object {
        fun newInstance(): StatisticsGroupFragment {
            return StatisticsGroupFragment() }
    }

    // Clearing modeApplied makes each detail fragment apply the new mode the next time it becomes
    // visible.
    fun setSimpleMode(simple_mode: Boolean) {
        this.simpleMode = simple_mode
        tv_mode?.setText(if (simple_mode) "简约" else "懒人")
        for (fragment in detailFragments) {
            fragment.setModeApplied(false)
            fragment.simple = simple_mode
        }
    }

    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_stcs_group, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        issue_5.setOnClickListener(
                this)
        issue_10.setOnClickListener(this)
        issue_15.setOnClickListener(this)
        issue_20.setOnClickListener(this)
        tv_mode.setOnClickListener(this)

        // Values other than 5, 10, 15 or 20 highlight the 5 button. On the first creation
        // detailFragments is still empty, so this only paints the buttons. On a later re-creation
        // it also resets every detail fragment and refetches the current one.
        selectIssue(selectedIssue, when (selectedIssue) {
            5 -> issue_5
            10 -> issue_10
            15 -> issue_15
            20 -> issue_20
            else -> issue_5
        })

        if (tabAdapter == null || stcs_tab.adapter == null) {
            setupTabs(tabNames)
        }
        if (detailFragments.isEmpty()) {
            for (name in tabNames) {
                // One detail fragment is created per tab name, in tab order, which is what
                // PagerAdapter relies on for position lookup.
                detailFragments.add(StatisticsGroupDetailFragment.newInstance(name, selectedIssue))
            }
        }
        stcs_content.adapter = PagerAdapter(childFragmentManager)
        // Keeping every page alive preserves each detail fragment's loaded data and paging state
        // while the user switches tabs.
        stcs_content.offscreenPageLimit = detailFragments.size

        // Every view creation resets to the non-simple mode.
        setSimpleMode(false)
    }

    override fun onClick(v: View) {
        when {
            // Clicking the already selected count is ignored, so it does not reset paging and
            // refetch.
            v == issue_5 -> if (selectedIssue != 5) {
                selectIssue(5, issue_5)
            }
            v == issue_10 -> if (selectedIssue != 10) {
                selectIssue(10, issue_10)
            }
            v == issue_15 -> if (selectedIssue != 15) {
                selectIssue(15, issue_15)
            }
            v == issue_20 -> if (selectedIssue != 20) {
                selectIssue(20, issue_20)
            }
            v == tv_mode -> {
                setSimpleMode(!simpleMode)
                if (detailFragments.size > 0) {
                    // The current page is already visible, so onVisibilityChanged will not fire
                    // for it. Its mode therefore has to be applied here.
                    detailFragments[selectedIndex].applyMode()
                }
            }
        }
    }

    // Resets all four buttons to the unselected look, then highlights v and records its issue
    // count.
    fun selectIssue(issue: Int, v: TextView) {
        group.requestFocus()
        issue_5.deselect()
        issue_5.setTextColor(Color.parseColor("#333333"))
        issue_10.deselect()
        issue_10.setTextColor(Color.parseColor("#333333"))
        issue_15.deselect()
        issue_15.setTextColor(Color.parseColor("#333333"))
        issue_20.deselect()
        issue_20.setTextColor(Color.parseColor("#333333"))

        v.select()
        v.setTextColor(Color.WHITE)
        selectedIssue = issue

        if (isListNotEmpty(detailFragments)) {
            for (fragment in detailFragments) {
                fragment.setIssueCount(selectedIssue)
            }
            if (detailFragments.size > 0) {
                // Only the visible page fetches now. The other pages have loaded set to false and
                // fetch when they next become visible.
                detailFragments[selectedIndex].fetchPage()
            }
        }
    }

    private fun setupTabs(list: List<String>?) {
        // A null list produces an empty tab list. A tap updates selectedIndex and jumps to the
        // matching page without a scroll animation.
        tabAdapter = TabItemAdapter(activity!!, list
                ?: ArrayList()) { index ->
            setSelectedIndex(index)
            stcs_content.setCurrentItem(index, false)
        }
        stcs_tab.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = tabAdapter
            addItemDecoration(ListDividerDecoration(activity, LinearLayoutManager.VERTICAL, R.drawable.recycler_divider_win_where))
            setPullRefreshEnabled(false)
            setLoadingMoreEnabled(false)
        }
    }

    // Returns the existing instances from detailFragments instead of creating new ones.
    // FragmentPagerAdapter calls getItem only for a position that has no fragment yet.
    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return detailFragments[position]
        }

        override fun getCount(): Int {
            return detailFragments.size
        }

    }
}
