/*
 * Renders each statistics summary row. The title line joins the issue with the draw result spaced
 * out, or with "未开奖" when there is none. The group container is then refilled with one inflated
 * view per prediction. Each prediction view shows a method label and the prediction text, with hit
 * numbers coloured red when hits exist. setData swaps the items shown and redraws.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticssummary

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.experimentalprediction.util.setColorSpan
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsUtils

class StatisticsSummaryAdapter(context: Activity, list: List<StaticsSummaryRet>) :
    ClickListenerAdapter<StaticsSummaryRet>(context, list) {

    /**
     * Kept for LayoutInflater.from when group views are inflated in convert.
     */
    private val activity = context

    override fun getLayoutId(position: Int): Int = R.layout.item_statistics_sumary_detail

    override fun convert(viewHolder: ItemViewHolder, position: Int, item: StaticsSummaryRet) {
        // For issue 123 this gives "123期开奖号码：".
        val title = "${item.issue}期开奖号码："
        // 在每个字符之间插入空格
        val result = if (item.result.isNullOrEmpty()) "未开奖" else item.result?.let { Regex("").replace(it, " ") }
        viewHolder.setText2(
            R.id.stcs_detail_item_title, "$title$result"
        )
        val groupContainer = viewHolder.getView(R.id.stcs_detail_item_group) as LinearLayout
        // Rows are recycled, so old group views must be removed before the predictions are
        // inflated again.
        groupContainer.removeAllViews()
        // Null predicts leave the container empty after the removal above.
        item.predicts?.forEach { p ->
            val itemView = LayoutInflater.from(activity)
                .inflate(R.layout.item_statistics_sumary_group, groupContainer, false)
            // A null method is passed to getLabelText as an empty string.
            itemView.findViewById<TextView>(R.id.stcs_content_title).text = StatisticsUtils.getLabelText(p.method ?: "")
            val content = itemView.findViewById<TextView>(R.id.stcs_content_detail)
            // Commas become dots, e.g. "1,2,3" shows as "1.2.3".
            val predictText = p.predict?.replace(",", ".")
            val hitText = p.hit
            // With no hits the plain text is set and no span is built.
            if (hitText.isNullOrEmpty()) {
                content.text = predictText
            } else {
                val ss = SpannableString(predictText)
                // hit is comma-separated. indexOf colours only the first occurrence of each hit
                // within predictText.
                hitText?.split(",")?.forEach { t ->
                    predictText?.let { if (it.contains(t)) {
                        // For predictText "1.2.3" and hit "2", start is 2 and the span covers 2 to
                        // 3.
                        val start = it.indexOf(t)
                        ss.setColorSpan(start, start + t.length, Color.parseColor("#d91d36"))
                    } }
                }
                content.text = ss
            }
            groupContainer.addView(itemView)
        }
    }

    /**
     * Replaces the backing items in place and redraws every row.
     */
    fun setData(list: List<StaticsSummaryRet>) {
        items.apply {
            clear()
            addAll(list)
            notifyDataSetChanged()
        }
    }
}
