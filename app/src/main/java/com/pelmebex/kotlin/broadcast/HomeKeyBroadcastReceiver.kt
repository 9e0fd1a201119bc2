/*
 * Turns the system's close-system-dialogs broadcast into a home-key callback: onReceive checks the
 * action and the "reason" extra, and when the reason equals "homekey" it calls the listener that
 * setListener last stored.
 */
package com.pelmebex.kotlin.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HomeKeyBroadcastReceiver : BroadcastReceiver() {

    interface OnHomeKeyListener {
        fun onHomeKeyPressed()
    }

    private var listener: OnHomeKeyListener? = null

    companion object {
        private const val homeKey = "homekey"
        private const val reasonKey = "reason"
        private val homeKeyName: String
            get() = HomeKeyBroadcastReceiver.homeKey
        private val reasonKeyName: String
            get() = HomeKeyBroadcastReceiver.reasonKey
    }

    fun setListener(listener: OnHomeKeyListener?) {
        this.listener = listener
    }

    /**
     * Broadcasts with another action, no reason extra or any other reason are ignored, and with no
     * listener set a match is dropped.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            val reason: String? = intent.getStringExtra(reasonKeyName)
            if (reason != null && reason == homeKeyName) {
                listener?.onHomeKeyPressed()
            }
        }
    }
}
