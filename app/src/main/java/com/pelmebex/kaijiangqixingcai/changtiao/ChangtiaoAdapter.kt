/*
 * Binds ChangtiaoItem entries into rows showing an image, a name and a usage count, and opens
 * ChangtiaoDetailActivity with the item's id when a row is tapped.
 */
package com.pelmebex.kaijiangqixingcai.changtiao

import android.annotation.SuppressLint
import android.app.Activity
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.experimentalprediction.util.startIntent
import com.pelmebex.kaijiangqixingcai.R

class ChangtiaoAdapter(val activity: Activity, list: List<ChangtiaoItem>) : ClickListenerAdapter<ChangtiaoItem>(activity, list) {

    override fun getLayoutId(position: Int): Int {
        return R.layout.item_changtiao
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: ItemViewHolder, position: Int, item: ChangtiaoItem) {
        holder.setImageRes(R.id.changtiao_img, item.resId)
        holder.setText2(R.id.changtiao_title, item.name)
        holder.setText2(R.id.changtiao_content, item.count + "次使用")

        holder.rootView.setOnClickListener {
            activity.startIntent(ChangtiaoDetailActivity.Launcher.createIntent(activity, item.id))
        }
    }

    /**
     * Adds the new entries after the adapter's existing items and redraws every row with
     * notifyDataSetChanged, so the list grows instead of being replaced.
     */
    fun appendItems(list: List<ChangtiaoItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }
}
