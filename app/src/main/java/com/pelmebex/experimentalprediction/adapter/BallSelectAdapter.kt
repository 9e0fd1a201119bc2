/*
 * Single-choice list where a row shows its check mark only when its item's isSelected flag is set.
 * A tap clears the flag on every item, sets it on the tapped one, stores the row position and
 * redraws. selectedValue and selectedLabel then read the id and name at that stored position.
 */
package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import android.view.View
import com.pelmebex.common.util.BaseListAdapter
import com.pelmebex.common.util.ViewHolder
import com.pelmebex.core.R
import com.pelmebex.experimentalprediction.module.PredictItem

class BallSelectAdapter(context: Context, items: List<PredictItem>, layoutResId: Int) : BaseListAdapter<PredictItem>(context, items, layoutResId) {
    private var selectedPosition = 0
    private var label = ""
    private var hint = ""
    public override fun bindViewHolder(helper: ViewHolder, item: PredictItem) {
        helper.setVisibility(R.id.check, if (item.isSelected) View.VISIBLE else View.GONE)
        helper.setText(R.id.text, item.name)
        helper.getItemView().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                for (other in items) {
                    other.isSelected = false
                }
                item.isSelected = true
                selectedPosition = helper.getPosition()
                notifyDataSetChanged()
            }
        })
    }

    /**
     * Only moves the stored position; the isSelected flags, and so the check marks, stay as they
     * were.
     */
    fun setSelectedIndex(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    val selectedValue: String
        get() {
            // On an empty list get(0) throws IndexOutOfBoundsException.
            val item: PredictItem? = items.get(selectedPosition)
            return item?.id ?: ""
        }

    val selectedLabel: String
        get() {
            val item: PredictItem? = items.get(selectedPosition)
            return item?.name ?: ""
        }

    fun setItems(items: List<PredictItem>?) {
        if (items != null) {
            this.items = items
            // A null list is ignored; a new list resets the position to 0 but keeps whatever
            // isSelected flags its items carry.
            selectedPosition = 0
            notifyDataSetChanged()
        }
    }

    fun clearSelection() {
        for (item in items) {
            item.isSelected = false
        }
        // first() throws NoSuchElementException on an empty list.
        val item: PredictItem? = items.first()
        if (item != null) {
            item.isSelected = true
        }
        selectedPosition = 0
        notifyDataSetChanged()
    }

}
