/*
 * Small UI helpers. They style a fixed four-character clickable range or a colored range in a
 * SpannableString, load a circular avatar through Glide, cut a mutable list to a length in place,
 * and test lists for being null or empty.
 */
package com.pelmebex.experimentalprediction.util

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.target.Target
import com.pelmebex.common.DoubleBallApplication
import com.pelmebex.common.util.StringUtil
import com.pelmebex.core.R
import com.pelmebex.core.base.glidemodule.CircleCropTransformation
import com.pelmebex.core.base.glidemodule.GlideUrlWrapper

/**
 * Always covers exactly four characters from start. start + 4 must not exceed the text length, or
 * setSpan throws.
 */
fun SpannableString.setClickableSpan(
    context: Context,
    start: Int,
    click: (view: View) -> Unit
): SpannableString {

    //设置字号为初始字号的1.1倍
    this.setSpan(
        RelativeSizeSpan(1.1f), start, start + 4,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    this.setSpan(
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                click(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Clickable text is drawn blue without an underline, overriding the default link
                // style.
                ds.color = Color.rgb(42, 148, 237);
                ds.isUnderlineText = false; //去掉下划线
            }
        },
        start,
        start + 4,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return this
}

fun SpannableString.setColorSpan(start: Int, end: Int, color: Int): SpannableString {
    this.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}


/**
 * An empty url or the literal text "null" loads an empty string, so Glide shows the icon_1 error
 * image. The request is tied to the application, not to the screen, and context is used only by
 * the circle transformation.
 */
fun loadImage(context: Context, view: ImageView, url: String): Target<GlideDrawable> {
    return Glide.with(DoubleBallApplication.getInstance()).load(
        if (StringUtil.isEmpty(url) || "null" == url)
            ""
        else
            GlideUrlWrapper(url)
    ).centerCrop()
        .placeholder(R.drawable.icon_1)
        .error(R.drawable.icon_1)
        .dontAnimate()
        .bitmapTransform(
            CircleCropTransformation(context, false)
        ).into(view)
}

/**
 * Removes every element at index count or higher. For example, with size 5 and count 3, index 3 is
 * removed twice and the loop stops at length 3. A count at or above size changes nothing.
 */
fun <T> MutableList<T>.truncateList(count : Int) {
    if (size > count) {
        //移除下标不小于count的元素
        var length = size
        var index = 0
        while (index < length) {
            if (index >= count) {
                // Stepping index back after a removal re-checks the element that just shifted into
                // this slot.
                removeAt(index)
                length--
                index--
            }
            index++
        }
    }
}

/**
 * A null list counts as empty.
 */
fun <E> isListEmpty(list: List<E>?): Boolean {
    return list?.isEmpty() ?: true
}

fun <E> isListNotEmpty(list: List<E>?): Boolean {
    return !isListEmpty(list)
}
