/*
 * Shows the Result entries for one issue and digit position in a HotDetailAdapter under a header
 * line, loading lazily when the fragment becomes visible. The caller sets issueNumber and
 * positionName, passes data through updateItems and then calls updateCountText, whose count reads
 * the stored items. onVisibilityChanged calls showItems only while dataLoaded is false, and
 * updateItems clears that flag. So each new non-empty list is drawn once, the next time the
 * fragment is visible.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticshot

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.doubleball.LazyLoadingFragment
import com.pelmebex.experimentalprediction.util.isListNotEmpty
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.R as ViewIds

class StatisticsHotDetailFragment : LazyLoadingFragment(){
    var issueNumber = ""//期号
    var positionName = ""//位置
    private var items: List<Result>? = null
    private var adapter: HotDetailAdapter? = null
    private var countText = ""
    lateinit var title: TextView
    private var dataLoaded = false

    companion object {
        fun newInstance(): StatisticsHotDetailFragment = StatisticsHotDetailFragment()
    }
    fun updateItems(items: List<Result>?) {
        // Null or empty lists are ignored, keeping the previous items and loaded state.
        if (isListNotEmpty(items)) {
            this.items = items
            dataLoaded = false
        }
    }

    fun updateCountText(value: String) {
        // Uses the size of the items stored so far, e.g. 3 items and value "10" give "3/10".
        countText = "${items?.size}/$value"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_stcs_summary_detail, container, false)
        return rootView
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        // Skips reloading when the fragment reappears without new data.
        if (isVisible && !dataLoaded) {
            showItems()
        }
    }

    @SuppressLint("SetTextI18n")
    fun showItems() {
        items?.run {
            dataLoaded = true
            // The first call builds the adapter and the header; later calls only swap the data.
            if (adapter != null) {
                adapter!!.replaceData(this)
            } else {
                initAdapter(this)
            }
            // title is lateinit and assigned in initAdapter, so it is set only after the branch
            // above has run.
            title.text = "第${issueNumber}期 $positionName 被以下长条看好 $countText"
            // Checked in order, first match wins: 千位 → 定头, 百位 → 定百, 十位 → 定十, 个位 → 定尾, and anything
            // else gives an empty prefix.
            adapter?.prefix = when {
                positionName.contains("千位") -> "定头"
                positionName.contains("百位") -> "定百"
                positionName.contains("十位") -> "定十"
                positionName.contains("个位") -> "定尾"
                else -> ""
            }
        }
    }

    private fun initAdapter(items: List<Result>) {
        adapter = HotDetailAdapter(requireActivity(), items)
        requireView().findViewById<XRecyclerView>(ViewIds.id.rc_list).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@StatisticsHotDetailFragment.adapter
            setPullRefreshEnabled(false)
            setLoadingMoreEnabled(false)
            // Inflated with the list as parent for layout params but not attached, since
            // addHeaderView adds it.
            title = LayoutInflater.from(requireContext()).inflate(R.layout.text,
                    requireView().findViewById<XRecyclerView>(ViewIds.id.rc_list), false) as TextView
            addHeaderView(title)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
