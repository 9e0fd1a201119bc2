/*
 * Shows a list of strings as tabs and highlights the selected one. Tapping a tab records its
 * position, redraws every row so the highlight moves, then passes the position to itemClick.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics

import android.app.Activity
import android.graphics.Color
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.kaijiangqixingcai.R

class TabItemAdapter(
        private val activity: Activity,
        list: List<String>,
        val itemClick: (position: Int) -> Unit
) : ClickListenerAdapter<String>(activity, list) {

    /**
     * Starts at 0, so the first tab is highlighted before any tap.
     */
    private var selectedPosition = 0

    /**
     * This only stores the value, so callers outside the click handler must refresh the adapter
     * themselves.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getLayoutId(position: Int): Int = R.layout.tab_item

    override fun convert(holder: ItemViewHolder, position: Int, item: String) {
        if (selectedPosition == position) {
            holder.setTextColor2(R.id.item_content, Color.parseColor("#d91d36"))
            holder.rootView.setBackgroundColor(Color.parseColor("#f6f6f6"))
        } else {
            holder.setTextColor2(R.id.item_content, Color.parseColor("#333333"))
            holder.rootView.setBackgroundColor(Color.parseColor("#ffffff"))
        }
        holder.setText2(R.id.item_content, item)
        holder.rootView.setOnClickListener {
            setSelectedPosition(position)
            // A full refresh is needed because the previously selected row must also be rebound to
            // the plain colors.
            this.notifyDataSetChanged()
            itemClick.invoke(position)
        }
    }
}
