/*
 * Hosts four statistics fragments in a pager whose page is chosen by four tab labels, while a back
 * button closes the screen. The fragment list is built once for each activity instance and served
 * by an inner adapter. onCreate wires up the tabs and then selects the first one. selectTab resets
 * every tab to unselected black text, then highlights the chosen tab in white and jumps to its
 * page without animation.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View
import android.widget.TextView

import com.pelmebex.core.base.ActivityBase
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticscombination.StatisticsGroupFragment
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail.StatisticsDetailFragment
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticshot.StatisticsHotFragment
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticssummary.StatisticsSummaryFragment
import kotlinx.android.synthetic.main.activity_changtiao_statistics.*

class ChangtiaoStatisticsActivity : ActivityBase(), View.OnClickListener {

    companion object {
        /**
         * Builds an explicit intent that starts this screen; it carries no extras.
         */
        fun createIntent(context: Context)
                = Intent(context, ChangtiaoStatisticsActivity::class.java)
    }

    // Order matters: each index is the page number passed to selectTab, so summary is page 0 and
    // group is page 3.
    val fragments: List<Fragment> = listOf(StatisticsSummaryFragment.newInstance(), StatisticsDetailFragment.create(), StatisticsHotFragment.create(), StatisticsGroupFragment.newInstance())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changtiao_statistics)

        back_btn.setOnClickListener { finish() }
        ctst_pager.adapter = PagerAdapter(supportFragmentManager)
        // Setting the limit to the list size keeps all four pages alive, so switching tabs does
        // not recreate fragment views.
        ctst_pager.offscreenPageLimit = fragments.size
        summary.setOnClickListener(this)
        detail.setOnClickListener(this)
        hot.setOnClickListener(this)
        group.setOnClickListener(this)

        selectTab(summary, 0)
    }

    override fun onClick(v: View) {
        if (v == summary) {
            selectTab(summary, 0)
        } else if (v == detail) {
            selectTab(detail, 1)
        } else if (v == hot) {
            selectTab(hot, 2)
        } else if (v == group) {
            selectTab(group, 3)
        }
    }

    fun selectTab(v: TextView, i: Int) {
        summary.isSelected = false
        summary.setTextColor(Color.BLACK)
        detail.isSelected = false
        detail.setTextColor(Color.BLACK)
        hot.isSelected = false
        hot.setTextColor(Color.BLACK)
        group.isSelected = false
        group.setTextColor(Color.BLACK)

        v.isSelected = true
        v.setTextColor(Color.WHITE)

        // Passing false turns off the smooth scroll animation, so the page switches at once.
        ctst_pager.setCurrentItem(i, false)
    }

    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(i: Int) = fragments[i]
        override fun getCount() = fragments.size
    }

}
