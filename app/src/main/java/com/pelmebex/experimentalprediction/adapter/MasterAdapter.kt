/*
 * Fills recommended-master rows with the reason, avatar, name, paid flag, view and purchase
 * counts, and achievement text. Tapping the row group opens the master detail, passing the master
 * id and the default prediction ids from extra. It then logs the master name. addItems and
 * clearItems change the inherited items list and redraw all rows.
 */
package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.core.R
import com.pelmebex.core.view.HeadPortraitView
import com.pelmebex.experimentalprediction.PredictionAnalytics
import com.pelmebex.experimentalprediction.PredictionNavigator
import com.pelmebex.experimentalprediction.module.Master

class MasterAdapter(val lotteryKey:String,val context: Context, private val masters: List<Master>) : ClickListenerAdapter<Master>(context, masters) {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.prediction_child_item
    }

    override fun convert(holder: ItemViewHolder, position: Int, master: Master) {
        holder.setText2(R.id.tv_prechild_dedc, master.recommendReason)
        (holder.getView<View>(R.id.hiv_prechild_header) as HeadPortraitView).loadImage(master.masterIcon, false)
        holder.setText2(R.id.tv_prechild_title, master.masterName)
        // The paid flag icon shows only when isMaster is exactly 1. Any other value hides it.
        holder.setVisible(R.id.iv_prechild_paidfalg, master.isMaster == 1)
        // When extra is null, an empty string is passed as the prediction ids instead of
        // defPreIds.
        holder.setOnClickListener2(R.id.group) { v ->
            PredictionNavigator.startMasterdetailWithPredictId(context,lotteryKey,
                    master.masterId,
                    master.recommendReason, "", "旺彩推荐", if (master.extra == null) "" else master.extra.defPreIds);
            PredictionAnalytics.trackEventWithPairs("首页-彩种-旺彩推荐点击", "专家名称", master.masterName)
        }
        // The counts line is shown when extra exists and at least one of the two counts is
        // non-empty. For example, adminRevNum "12" with a null adminOrdNum shows "查看：12 购买：".
        val hasBuyInfo = master.extra != null &&
                (!TextUtils.isEmpty(master.extra!!.adminRevNum)
                        || !TextUtils.isEmpty(master.extra!!.adminOrdNum))
        holder.setVisible(R.id.master_info, hasBuyInfo)
        if (hasBuyInfo) {
            // The text is set only when visible, so a hidden row keeps its old text.
            holder.setText2(R.id.master_info,
                    "查看：" + (master.extra!!.adminRevNum ?: "")
                            + " 购买：" + (master.extra!!.adminOrdNum ?: ""))
        }
        // Hidden when the achievement is null or empty, but the text is still set, so the row
        // never keeps stale text.
        holder.setVisible(R.id.tv_prechild_masterachievement, !TextUtils.isEmpty(master.betAchievement))
        holder.setText2(R.id.tv_prechild_masterachievement, master.betAchievement)
    }


    fun addItems(list: List<Master>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }
}
