/*
 * Shows a dialog whose seek bar picks a number from 20 to 40 and hands it to a callback, and
 * separately shrinks oversized bitmaps. The bar's raw progress runs from 0 to 20, and both the
 * label and the result add 20 to it. A layout listener places the number label over the thumb once
 * the bar is measured and fills a shared location array. The seek listener then reads that array
 * on each change to keep the label over the thumb. OK passes the value on and dismisses, while
 * cancel only dismisses.
 */
package com.pelmebex.kaijiangqixingcai.util

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.SeekBar
import android.widget.TextView
import com.pelmebex.kaijiangqixingcai.R

object SeekBarDialogHelper {

    /**
     * progress is the raw bar position from 0 to 20, not the displayed value. The returned dialog
     * is already showing.
     */
    fun showSeekBarDialog(context: Context, progress: Int, action: (Int) -> Unit): Dialog {

        val dlg = Dialog(context)
        with(dlg) {
            setContentView(R.layout.changtiao_dialog)

            val seekBar = findViewById<View>(R.id.seekbar_self) as SeekBar
            val textView = findViewById<View>(R.id.draw_num) as TextView

            textView.text = (progress + 20).toString()

            // Shared by both listeners: the layout listener writes the bar's window position here
            // and the change listener reads it, so a change before the first layout reads zeros.
            val location = IntArray(2)

            textView.viewTreeObserver.addOnGlobalLayoutListener(
                    GlobalLayoutListener(textView, seekBar, location, progress)
            )

            // A max of 20 gives the 20 to 40 range once 20 is added.
            seekBar.max = 100 - 80
            seekBar.progress = progress
            seekBar.setOnSeekBarChangeListener(
                    SeekChangeListener(textView, location, seekBar))

            val confirmAction = ConfirmClickListener(action, seekBar, dlg)

            findViewById<View>(R.id.btn_ok)?.setOnClickListener(confirmAction)

            findViewById<View>(R.id.btn_cancel)?.setOnClickListener(DismissClickListener(dlg))

            show()
        }

        return dlg

    }

    // Shrinks bitmaps larger than 2 MB; returns null below API 12
    fun scaleBitmap(bitmap: Bitmap?): Bitmap? {

        val oldBitmap = bitmap ?: return null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (oldBitmap.byteCount > 2097152) {
                // The side factor is the square root of the size ratio, so the pixel count drops
                // to about 2 MB worth. For example, an 8 MB bitmap of 2000x1000 gives factor 2 and
                // becomes 1000x500.
                val scaleMultiple = Math.sqrt(oldBitmap.byteCount.toDouble() / 2097152.toDouble())
                return Bitmap.createScaledBitmap(oldBitmap,
                        (oldBitmap.width / scaleMultiple).toInt(),
                        (oldBitmap.height / scaleMultiple).toInt(),
                        true)
            }
            return oldBitmap
        }

        return null

    }

    class GlobalLayoutListener(private val textView: TextView,
                               private val seekBar: SeekBar,
                               private val location: IntArray,
                               private val progress: Int) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // The listener removes itself first, so the label is positioned only after the first
            // layout pass and not on later ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            } else {
                textView.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }

            seekBar.getLocationInWindow(location)

            // Centres the label at the bar's left position plus its share of the padded track
            // width. With location 100, track 400 and progress 10, x = 100 + 200 - half the label
            // width.
            textView.x = (location[0] +
                    ((seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) *
                            progress / 20f) - textView.width / 2)
        }
    }

    class SeekChangeListener(private val textView: TextView,
                             private val location: IntArray,
                             private val seekBar: SeekBar) : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(changedBar: SeekBar,
                                       progress: Int, fromUser: Boolean) {

            // The position uses the progress passed in and the text uses the bar's current
            // progress. For a change coming from this bar, both are the same value.
            textView.x = (location[0] +
                    ((seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) * progress / 20f) - textView.width / 2)

            textView.text = (seekBar.progress + 20).toString()
        }

        override fun onStartTrackingTouch(bar: SeekBar) {
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
        }
    }

    class DismissClickListener(private val dialog: Dialog) : android.view.View.OnClickListener {
        override fun onClick(view: android.view.View?) {
            dialog.dismiss()
        }
    }

    class ConfirmClickListener(private val action: (Int) -> Unit,
                               private val seekBar: SeekBar,
                               private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Converts raw progress back to the 20 to 40 value before calling the callback, then
            // closes the dialog.
            action(seekBar.progress + 20)
            dialog.dismiss()
        }
    }
}
