/*
 * Binds each StaticsGroupEntity into a ranked row and opens StatisticsGroupListActivity when the
 * row is tapped. convert resets the four position cells, fills the ones named by each prediction,
 * builds a highlighted multi-line summary and a comma-joined name list, and picks an icon from
 * allRight. appendData and setAllChecked change the inherited items list and redraw it.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticscombination

import android.app.Activity
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.experimentalprediction.DensityUtil
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsUtils

/**
 * period appears in each row's text and is passed on as the issue extra; method becomes the
 * combine extra of the launched screen.
 */
class StatisticsGroupDetailAdapter(val context: Activity, list: List<StaticsGroupEntity>, var period: Int, val method: String) : ClickListenerAdapter<StaticsGroupEntity>(context, list) {

    /**
     * When true, the next appendData empties the list before adding, so the new data replaces the
     * old; the flag is then reset.
     */
    public var clearPending: Boolean = false

    override fun getLayoutId(i: Int): Int {
        return R.layout.item_statistics_group_detail
    }

    override fun convert(holder: ItemViewHolder, i: Int, item: StaticsGroupEntity) {
        holder.setText2(R.id.num, "" + (i + 1))
        // Positions 0 to 2 (ranks 1 to 3) are drawn red, all later rows dark gray.
        holder.setTextColor2(R.id.num, if (i < 3) Color.parseColor("#d91d36") else Color.parseColor("#333333"))
        // For period 10 and count "6" this reads 近期10中6.
        holder.setText2(R.id.content, "近期" + period + "中" + item.count)
        // mode, set per row or by setAllChecked, shows or hides the detail group and its divider
        // together.
        holder.setVisible(R.id.group, item.mode)
        holder.setVisible(R.id.line, item.mode)
        holder.setText2(R.id.title, "第" + item.issue + "期")
        val spannableStringBuilder = SpannableStringBuilder()
        // Rows are recycled, so all four cells are reset to a blank 20dp gray cell before the ones
        // this item uses are filled.
        bindEmptyCell(holder, R.id.A)
        bindEmptyCell(holder, R.id.B)
        bindEmptyCell(holder, R.id.C)
        bindEmptyCell(holder, R.id.D)
        val sb = StringBuilder()
        val predicts = item.predict
        if (predicts != null) {
            var i2 = 0
            while (i2 < predicts.size) {
                val predict = predicts[i2]

                val alphabit = predict.alphabit
                if (alphabit != null) {
                    when (alphabit) {
                    "A" -> bindDigitCell(holder, predict, R.id.A)
                    "B" -> bindDigitCell(holder, predict, R.id.B)
                    "C" -> bindDigitCell(holder, predict, R.id.C)
                    "D" -> bindDigitCell(holder, predict, R.id.D)
                    }
                }

                sb.append(predict.name)
                // Each prediction becomes one line such as "name"千位: followed by its predict
                // digits with hit highlighted. A to D map to thousands, hundreds, tens and units;
                // any other alphabit gives an empty label.
                spannableStringBuilder.append("\"${predict.name}\"").append("${when (predict.alphabit) {
                            "A" -> "千位"
                            "B" -> "百位"
                            "C" -> "十位"
                            "D" -> "个位"
                            else -> ""
                        }}:")

                        .append(StatisticsUtils.highlightMatch("" + predict.predict, predict.hit ?: ""))

                // Separators go only between entries, so two names give "a,b" and the summary has
                // no trailing newline.
                if (i2 < predicts.size - 1) {
                    spannableStringBuilder.append("\n")
                    sb.append(",")
                }
                i2++

            }
        }
        holder.getView<TextView>(R.id.result).setText(spannableStringBuilder)
        // allRight 1 shows the win icon and 0 the lose icon; null or any other value shows the
        // unknown icon.
        holder.getView<ImageView>(R.id.state).setImageResource(when (item.allRight) {
            0 -> R.drawable.changtiao_lose
            1 -> R.drawable.changtiao_win
            else -> R.drawable.changtiao_unknow
        })

        // The listener is replaced on every bind, so a recycled row launches with this item's
        // names rather than an earlier item's.
        holder.getRootView().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                context.startActivity(StatisticsGroupListActivity.IntentLauncher.createIntent(context, method, sb.toString(), period.toString()))
            }
        })
    }

    /**
     * Shows the prediction's name in a widened 33dp cell with the highlighted background.
     */
    private fun bindDigitCell(itemViewHolder: ItemViewHolder, predict: Predict, viewId: Int) {
        itemViewHolder.getView<TextView>(viewId).setText(predict.name)
        StatisticsUtils.setViewWidth(itemViewHolder.getView<TextView>(viewId), DensityUtil.dpToPx(33F))
        itemViewHolder.getView<TextView>(viewId).setBackgroundResource(R.drawable.stcs_detal_detal_item_bg)
    }

    private fun bindEmptyCell(itemViewHolder: ItemViewHolder, viewId: Int) {
        itemViewHolder.getView<TextView>(viewId).setText("")
        StatisticsUtils.setViewWidth(itemViewHolder.getView<TextView>(viewId), DensityUtil.dpToPx(20F))
        itemViewHolder.getView<TextView>(viewId).setBackgroundColor(Color.parseColor("#f6f6f6"))
    }

    fun appendData(list: List<StaticsGroupEntity>) {
        //如果是清除了新数据就老数据清空
        if (clearPending) {
            items.clear()
            clearPending = false
        }
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Applies the same mode to every row and redraws the whole list.
     */
    fun setAllChecked(checked: Boolean) {
        for (item in items) {
            item.mode = checked
        }
        notifyDataSetChanged()
    }
}
