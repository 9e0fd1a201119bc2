/*
 * Binds ranked Result rows to list items showing a 1-based rank, the name and the prefix-joined
 * prediction. Tapping a row opens StatisticsPredictActivity.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticshot

import android.app.Activity
import android.graphics.Color

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.StatisticsPredictActivity

class HotDetailAdapter(val activity: Activity, list: List<Result>)
    : ClickListenerAdapter<Result>(activity, list) {
    var prefix: String = ""

    override fun getLayoutId(position: Int) = R.layout.item_statistics_hot_detail

    override fun convert(holder: ItemViewHolder, position: Int, item: Result) {
        // Positions 0 to 2, shown as ranks 1 to 3, get the red color and the rest get dark grey.
        holder.setTextColor2(R.id.num, if (position < 3) Color.parseColor("#d91d36") else Color.parseColor("#333333"))
        holder.setText2(R.id.num, "" + (position + 1))
        holder.setText2(R.id.author, "" + item.name)
        // With prefix "A" and predict "5", the text is "A:5".
        holder.setText2(R.id.result, prefix + ":" + item.predict)
        holder.rootView.setOnClickListener {
            // A tap on a row whose id is null does nothing, and a null name is passed as "".
            if (item.id != null) {
                activity.startActivity(StatisticsPredictActivity.createIntent(activity, item.id, item.name ?: ""))
            }
        }
    }

    /**
     * Clears and refills the inherited items list in place, then redraws every row.
     */
    fun replaceData(list: List<Result>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
