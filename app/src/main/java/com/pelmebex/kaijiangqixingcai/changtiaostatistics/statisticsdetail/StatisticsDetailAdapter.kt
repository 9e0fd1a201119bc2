/*
 * Binds each StaticsDetailEntity to one row showing its rank, name, hit and streak counts, the
 * latest prediction with its matched part highlighted, and a state icon. The issue and method
 * passed to the constructor apply to every row. Clicking a row opens StatisticsListActivity for
 * that row's name. setItems replaces the data and setMode flips the extra views on all rows, and
 * both redraw the whole list.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.experimentalprediction.util.startIntent
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsUtils

class StatisticsDetailAdapter(val context: Activity, list: List<StaticsDetailEntity>, var issue: Int, val method: String)
    : ClickListenerAdapter<StaticsDetailEntity>(context, list) {
    override fun getLayoutId(position: Int): Int {
        return R.layout.item_statistics_detail_detail
    }

    override fun convert(holder: ItemViewHolder, position: Int, item: StaticsDetailEntity) {
        // Rank is one-based, so position 0 shows 1.
        holder.setText2(R.id.num, "" + (position + 1))
        // A null name is concatenated as the text null.
        holder.setText2(R.id.author, "" + item.name)
        holder.setText2(R.id.hit_count, "近期" + issue + "中" + item.hitCount)
        holder.setText2(R.id.serials_count, "最高" + item.serialsCount + "连")
        holder.setVisible(R.id.group, item.mode)
        holder.setVisible(R.id.line, item.mode)
        holder.setText2(R.id.title, "第" + item.predict?.issue + "期 " + StatisticsUtils.getLabelText(method))
        val resultTv :TextView = holder.getView(R.id.result)
        // If predict or its fields are missing, empty strings are used before highlighting.
        val desc = item.predict?.predict?:""
        val result = item.predict?.hit?:""
        resultTv.text = StatisticsUtils.highlightMatch(desc, result)
        val state : ImageView = holder.getView(R.id.state)
        // A null right, which comes from a missing predict, falls to the unknown icon.
        when(item.predict?.right) {
            0 -> state.setImageResource(R.drawable.changtiao_lose)
            1 -> state.setImageResource(R.drawable.changtiao_win)
            else -> state.setImageResource(R.drawable.changtiao_unknow)
        }
        
        holder.rootView.setOnClickListener(View.OnClickListener {
            // Rows with a null name ignore clicks.
            val name = item.name?:return@OnClickListener
            // issue is passed as a String because the activity reads that extra back as a String.
            val intent = StatisticsListActivity.newIntent(context, name, method, issue.toString())
            context.startIntent(intent)
        })
    }

    fun setItems(list: List<StaticsDetailEntity>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * This changes the entity objects themselves, so the flag stays with them and not only with
     * the views.
     */
    fun setMode(mode: Boolean) {
        items.forEach {
            it.mode = mode
        }
        notifyDataSetChanged()
    }
}
