/*
 * Lists prediction hits per issue: each row has an issue title and a group holding one child view
 * per result entry, showing the award and the number of people who hit it. Tapping a child opens
 * PredictionHitDetailActivity with the lottery key, the row's issue, and that entry's award key
 * and name.
 */
package com.pelmebex.experimentalprediction.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.core.R
import com.pelmebex.experimentalprediction.model.PredictHit
import com.pelmebex.experimentalprediction.screen.PredictionHitDetailActivity

class PredictionHitAdapter(val lotteryKey: String, val context: Context, private val list: List<PredictHit>) :
    ClickListenerAdapter<PredictHit>(context, list) {

    public override fun getLayoutId(viewType: Int): Int {
        return R.layout.prediction_hit_item
    }

    @SuppressLint("SetTextI18n")
    public override fun convert(helper: ItemViewHolder, position: Int, item: PredictHit) {
        helper.setText2(R.id.pridicthitcount_title, "第" + item.issue + "期")

        val group = helper.getView(R.id.pridicthitcount_group) as LinearLayout
        // Emptied on every bind, since a recycled row would otherwise keep the children added for
        // an earlier issue; a null result leaves the group empty.
        group.removeAllViews()

        item.result?.let {
            for (hitCount in it) {

                val inflater = LayoutInflater.from(context)
                // Inflated with the group as parent but not attached, so the addView below adds it
                // exactly once.
                val itemLayout = inflater.inflate(R.layout.predictioncount_group_child, group, false)

                val award = itemLayout.findViewById<TextView>(R.id.award)!!
                award.text = hitCount.awards ?: ""

                val count = itemLayout.findViewById<TextView>(R.id.count)!!
                // A missing count shows as 0人.
                count.text = (hitCount.masterNums ?: "0") + "人"

                // Null keys and names become empty strings before being captured for the click.
                val awardsKey = hitCount.awardsKey ?: ""
                val awards = hitCount.awards ?: ""

                itemLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context.startActivity(PredictionHitDetailActivity
                            .newIntent(context, lotteryKey, item.issue ?: "", awardsKey, awards))
                    }
                })

                group.addView(itemLayout)
            }
        }
    }

    fun appendItems(items: List<PredictHit>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }
}
