/*
 * Binds finished PK records: each row shows the user's avatar and name, an issue and PK name line,
 * and a colored result label. A row whose record has a detail id opens CompleteCameDetailActivity
 * for that record when tapped. appendItems and clearItems change the list held by the base adapter
 * and redraw every row.
 */
package com.pelmebex.experimentalprediction.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.view.View
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.core.R
import com.pelmebex.core.view.HeadPortraitView
import com.pelmebex.experimentalprediction.model.PkDetail
import com.pelmebex.experimentalprediction.screen.CompleteCameDetailActivity
import com.pelmebex.experimentalprediction.util.startIntent

class CompleteGameAdapter(val activity: FragmentActivity?, list: List<PkDetail>) :
        ClickListenerAdapter<PkDetail>(activity, list) {

    public override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_complete_game_list
    }

    @SuppressLint("SetTextI18n")
    public override fun convert(helper: ItemViewHolder?, position: Int, item: PkDetail?) {
        if (helper != null) {
            val headPortraitView = helper.getView<HeadPortraitView>(R.id.hiv_prechild_header)

            val headerUrl = item?.getUser()?.getUserIcon()
            headPortraitView.loadImage(headerUrl, false)

            helper.setText2(R.id.username, item?.getUser()?.getUserName())
            // A null issue or PK name appears as the text null, since the string template prints
            // it as is.
            helper.setText2(R.id.dedc, "${item?.getIssue()}期 ${item?.getPkName()}")

            // 状态 -1 待开奖 0 失败 1 胜利
            helper.setVisible(R.id.status, true)
            // A null or unknown status, such as 2, falls to the else branch and hides the label.
            when (item?.getStatus()) {
                -1 -> {
                    helper.setText2(R.id.status, "待开奖").setTextColor2(R.id.status, Color.parseColor("#222222"))
                }
                0 -> {
                    helper.setText2(R.id.status, "PK失败").setTextColor2(R.id.status, Color.parseColor("#539512"))
                }
                1 -> {
                    helper.setText2(R.id.status, "PK胜利").setTextColor2(R.id.status, Color.parseColor("#db5858"))
                }
                else -> {
                    helper.setVisible(R.id.status, false)
                }
            }

            // Resets the click handler first, so a recycled row whose record has no detail id does
            // not keep the handler of the record it showed before.
            helper.rootView.setOnClickListener(NoOpClickListener)

            val detailId = item?.getDetailId()
            if (detailId != null) {
                helper.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        activity?.let {
                            it.startIntent(CompleteCameDetailActivity.newIntent(it, detailId))
                        }
                    }
                })
            }
        }
    }

    fun appendItems(items: List<PkDetail>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }
}
