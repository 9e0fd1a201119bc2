/*
 * Binds one row per StaticsGroupEntity: the issue label, the drawn result with its leading
 * characters tinted, one inflated text line per prediction, and a state icon. Each bind rebuilds
 * the row's prediction lines from scratch. addItems appends to the inherited item list and then
 * redraws the whole list.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticscombination

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.experimentalprediction.util.setColorSpan
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsUtils

class StatisticsGroupAdapter(private val context: Context, private val list: List<StaticsGroupEntity>) : ClickListenerAdapter<StaticsGroupEntity>(context, list) {
    override fun getLayoutId(itemType: Int) = R.layout.statistics_group_list_item
    override fun convert(holder: ItemViewHolder, position: Int, item: StaticsGroupEntity) {
        holder.setText2(R.id.issue, "第${item.issue}期")
        // Resets the colour to the default grey first, so a holder last bound to an undrawn row
        // does not keep the red colour.
        holder.setTextColor2(R.id.tv_result_stcs, Color.parseColor("#333333"))
        // An empty or null result shows the red not-yet-drawn label. Otherwise the end index
        // passed to setColorSpan is 4 when the result has more than four characters and 0
        // otherwise: a length of 5 gives 4, and a length of 4 gives 0.
        if (TextUtils.isEmpty(item.result)) {
            holder.setTextColor2(R.id.tv_result_stcs, Color.parseColor("#d91d36"))
            holder.setText2(R.id.tv_result_stcs, "未开奖")
        } else {
            (holder.getView(R.id.tv_result_stcs) as TextView).text =
                SpannableString(item.result!!).setColorSpan(0, if (item.result?.length ?: 0 > 4) 4 else 0, Color.parseColor("#d91d36"))

        }
        val rootView = holder.getView(R.id.content_group) as LinearLayout
        // Clears the lines from the previous bind; without this, each rebind would add the
        // predictions a second time.
        rootView.removeAllViews()
        // A null predict list leaves the group empty. A null hit is passed to highlightMatch as an
        // empty string.
        item.predict?.forEach { predict ->
            val textView: View = LayoutInflater.from(context).inflate(R.layout.content_text, rootView, false)
            // Letters A to D map to the four digit-position labels. Any other value gives an empty
            // label, so the line starts with the colon.
            val pos = predict.alphabit.let {
                when (it) {
                    "A" -> "千位"
                    "B" -> "百位"
                    "C" -> "十位"
                    "D" -> "个位"
                    else -> ""
                }
            }
            (textView.findViewById<TextView>(R.id.text))?.text =
                SpannableStringBuilder().append("\"${predict.name}\"")
                    .append(StatisticsUtils.highlightMatch("${pos}:${predict.predict}", predict.hit ?: ""))
            rootView.addView(textView)
        }
        (holder.getView(R.id.state) as ImageView).setImageResource(when (item.allRight) {
            // allRight 0 shows the lose icon and 1 shows the win icon; any other value shows the
            // unknown icon.
            0 -> R.drawable.changtiao_lose
            1 -> R.drawable.changtiao_win
            else -> R.drawable.changtiao_unknow
        })
    }

    /**
     * Sends a full data-set change rather than a ranged insert, so every row is bound again.
     */
    fun addItems(items: List<StaticsGroupEntity>) {
        this.items.addAll(items)
        this.notifyDataSetChanged()
    }
}
