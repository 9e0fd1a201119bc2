/*
 * Extension functions toggling visibility, selection and enabled button styling on views, using
 * drawables from the core module's R.
 */
package com.ui.viewutils

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.pelmebex.core.R

/**
 * GONE also frees the view's layout space, so siblings move into it.
 */
fun View.hide() {
    this.visibility = View.GONE
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.setVisible(visible: Boolean) {
    if (visible) {
        this.visibility = View.VISIBLE
    } else {
        this.visibility = View.GONE
    }
}

fun View.select() {
    this.isSelected = true
}

fun View.deselect() {
    this.isSelected = false
}

fun TextView.enableButton() {
    isEnabled = true
    setBackgroundResource(R.drawable.enable)
    setTextColor(Color.WHITE)
}

fun TextView.disableButton() {
    isEnabled = false
    setBackgroundResource(R.drawable.disable)
    setTextColor(Color.WHITE)
}

/**
 * Text colour here is parsed from a hex string on each call, not white.
 */
fun TextView.enableRoundButton() {
    isEnabled = true
    setBackgroundResource(R.drawable.enable_round)
    setTextColor(Color.parseColor("#d91d36"))
}
