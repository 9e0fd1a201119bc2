/*
 * Binds each PredictHitDetail to a row that shows an avatar and a name. Tapping a row logs an
 * analytics event and opens that user's prediction, using the lottery key and issue fixed when the
 * adapter was built. addItems and clearItems edit the inherited items list and then redraw every
 * row.
 */
package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import android.view.View
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.core.R
import com.pelmebex.core.view.HeadPortraitView
import com.pelmebex.experimentalprediction.PredictionAnalytics
import com.pelmebex.experimentalprediction.PredictionNavigator
import com.pelmebex.experimentalprediction.model.PredictHitDetail

internal class HitDetailAdapter(val lotteryKey:String,val context: Context, private val data: List<PredictHitDetail>,val issue: String) : ClickListenerAdapter<PredictHitDetail>(context, data) {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.prediction_hitdetail_item
    }

    override fun convert(holder: ItemViewHolder, position: Int, item: PredictHitDetail) {
        (holder.getView<View>(R.id.hiv_prechild_header) as HeadPortraitView).loadImage(item.icon, false)
        // A null name is shown as an empty string, so a recycled row does not keep the previous
        // user's name.
        holder.setText2(R.id.content, item.name ?: "")
        // The listener captures this item. Because a new listener replaces the old one on each
        // bind, a recycled row opens the user it now shows.
        holder.getRootView().setOnClickListener { v ->
            PredictionAnalytics.trackEvent("命中明细查看专家预测")
            PredictionNavigator.openPredictionInfo(context, lotteryKey, item.userID, issue)
        }
    }

    fun addItems(list: List<PredictHitDetail>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

}
