/*
 * Binds each DetailList into a row of the statistics detail list. A row shows the issue label and
 * the draw result, or a red 未开奖 when there is none. It also shows the method name followed by the
 * highlighted content, and a win, lose or unknown icon. Tapping a row opens
 * StatisticsPredictActivity with the row's predictId and this adapter's name, and appendItems
 * grows the current list instead of replacing it.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.experimentalprediction.util.setColorSpan
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsPredictActivity
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsUtils

class StatisticsDetailAdapter2(private val method: String, val name: String,
            val context: Context, list: List<DetailList>)
    : ClickListenerAdapter<DetailList>(context, list) {
    override fun getLayoutId(position: Int) = R.layout.statistics_detal_list_item

    @SuppressLint("SetTextI18n")
    override fun convert(holder: ItemViewHolder, position: Int, item: DetailList) {
        holder.setText2(R.id.issue, "第${item.issue}期")
        // Reset to dark grey on every bind so that only the empty-result branch below leaves this
        // text red, even when a row's views are reused.
        holder.setTextColor2(R.id.tv_result_stcs, Color.parseColor("#333333"))
        if (TextUtils.isEmpty(item.drawResult)) {
            holder.setTextColor2(R.id.tv_result_stcs, Color.parseColor("#d91d36"))
            holder.setText2(R.id.tv_result_stcs, "未开奖")
        } else {
            // Only results longer than 4 characters get their first 4 painted red, e.g. "12345"
            // gives red "1234"; otherwise end 0 leaves an empty range.
            holder.getView<TextView>(R.id.tv_result_stcs).text = SpannableString(item.drawResult)
                    .setColorSpan(start = 0,
                            end = if (item.drawResult?.length ?: 0 > 4) 4 else 0,
                            color = Color.parseColor("#d91d36"))
        }
        if (TextUtils.isEmpty(item.content)) {
            holder.getView<TextView>(R.id.content).text = "$method:暂无数据"
        } else {
            // Content follows "method:"; prepending "" turns a nullable content into a String, and
            // a null highlight is passed as an empty string.
            holder.getView<TextView>(R.id.content).text = SpannableStringBuilder()
                    .append("$method:")
                    .append(StatisticsUtils.highlightMatch("" + item.content, item.highlight ?: ""))
        }
        // State 0 shows the lose icon, 1 the win icon, and any other value the unknown icon.
        holder.getView<ImageView>(R.id.state).setImageResource(when (item.state) {
            0 -> R.drawable.changtiao_lose
            1 -> R.drawable.changtiao_win
            else -> R.drawable.changtiao_unknow
        })
        holder.rootView.setOnClickListener {
            // Rows without a predictId ignore taps; inside run, this is the predictId, so the
            // adapter's name needs the qualified this.
            item.predictId?.run {
                context.startActivity(StatisticsPredictActivity.createIntent(context, this,
                        this@StatisticsDetailAdapter2.name))
            }
        }
    }

    /**
     * Appends to the current items and redraws the whole list rather than only the inserted range.
     */
    fun appendItems(list: List<DetailList>) {
        this.items.addAll(list)
        notifyDataSetChanged()
    }
}
