/*
 * Binds the list of PK games: each row shows the user, the PK name, a return-rate line with the
 * multiplier in red, a progress label and bar, and an action button set by the game's status.
 * Tapping a row opens GameDetailActivity for status 0 and CompleteCameDetailActivity for status 1;
 * other statuses do nothing. appendItems and clearItems change the base adapter's list and redraw
 * every row.
 */
package com.pelmebex.experimentalprediction.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.core.R
import com.pelmebex.core.view.HeadPortraitView
import com.pelmebex.experimentalprediction.model.PkData
import com.pelmebex.experimentalprediction.screen.CompleteCameDetailActivity
import com.pelmebex.experimentalprediction.screen.GameDetailActivity
import com.pelmebex.experimentalprediction.util.setColorSpan
import com.pelmebex.experimentalprediction.util.startIntent
import com.ui.viewutils.disableButton
import com.ui.viewutils.enableButton
import com.ui.viewutils.enableRoundButton

class PkGameAdapter(val activity: Activity, list: List<PkData>) :
        ClickListenerAdapter<PkData>(activity, list) {

    public override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_game_list
    }

    @SuppressLint("SetTextI18n")
    public override fun convert(helper: ItemViewHolder?, position: Int, item: PkData?) {
        if (helper != null) {
            val headPortraitView = helper.getView<HeadPortraitView>(R.id.hiv_prechild_header)

            val headerUrl = item?.getUser()?.getUserIcon()
            headPortraitView.loadImage(headerUrl, false)

            helper.setText2(R.id.username, item?.getUser()?.getUserName())
            helper.setText2(R.id.pkname, item?.getPkName())

            val rateText = "PK胜利返${item?.getRate()}倍"
            val word = "PK胜利返"
            val rateView = helper.getView<TextView>(R.id.cent)
            val style = SpannableString(rateText)
            // The span starts after the prefix word and covers the rate text: with rate 1.8 the
            // text is PK胜利返1.8倍, characters 5 to 8 are colored and 倍 stays plain. A null rate
            // gives an empty span.
            rateView.text = style.setColorSpan(word.length, word.length + (item?.getRate()?.length
                    ?: 0), Color.parseColor("#d91d36"))

            val progress = item?.getProgress()
            // With a null progress the label is cleared and the bar is reset, so a recycled view
            // does not keep the values it last showed.
            if (progress != null) {
                helper.setText2(R.id.title_progress, "PK进度：$progress%")
                helper.getView<ProgressBar>(R.id.progress).setProgress(progress)
            } else {
                helper.setText2(R.id.title_progress, "")
                helper.getView<ProgressBar>(R.id.progress).setProgress(0)
            }
            val textView = helper.getView<TextView>(R.id.btn)
            setActionText(item, textView)

            // Missing ids become empty strings; both are captured now, while the status is read
            // when the row is tapped.
            val id = item?.getPkId() ?: ""
            val detailId = item?.getDetailId() ?: ""
            helper.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    when (item?.getStatus()) {
                        0 -> {
                            // 进行中
                            activity.startIntent(GameDetailActivity.newIntent(activity, id))
                        }
                        1 -> {
                            // 已结束
                            activity.startIntent(CompleteCameDetailActivity.newIntent(activity, detailId))
                        }
                    }
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setActionText(item: PkData?, textView: TextView) {
        // Null and any status other than 0 or 1 show the full-quota text with the button disabled,
        // so a recycled row never keeps an earlier enabled state.
        when (item?.getStatus()) {
        // 0 进行中，1 已结束
            0 -> {
                textView.text = "立即PK"
                textView.enableButton()
            }
            1 -> {
                textView.text = "已PK"
                textView.enableRoundButton()
            }
            else -> {
                textView.text = "PK额度已满"
                textView.disableButton()
            }
        }
    }

    fun appendItems(items: List<PkData>) {
        // Adds to the end of the current list; rows already shown are kept.
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        // Empties the same list appendItems fills, then redraws.
        items.clear()
        notifyDataSetChanged()
    }
}
