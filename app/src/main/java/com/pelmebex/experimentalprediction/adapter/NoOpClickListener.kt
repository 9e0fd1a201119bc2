/*
 * Click listener that ignores clicks, set to clear a recycled row's handler.
 */
package com.pelmebex.experimentalprediction.adapter

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // No Op
    }
}
