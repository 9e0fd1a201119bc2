/*
 * Extension functions that route Activity and Fragment calls: starting intents, showing toasts
 * through CommonUtils, reading string resources, and showing a login prompt whose confirm button
 * opens LoginActivity.
 */
package com.pelmebex.experimentalprediction.util

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.core.view.CommonDialog
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.login.LoginActivity

fun Activity.startIntent(intent: Intent) {
    startActivity(intent)
}

/**
 * The requestCode comes back to this activity's onActivityResult to identify the reply.
 */
fun Activity.startIntentForResult(intent: Intent,requestCode:Int) {
    startActivityForResult(intent,requestCode)
}

fun Activity.showToast(api: String) {
    CommonUtils.showToast(api, this)
}

/**
 * Does nothing while the activity is finishing, or for any request type other than TYPE_LOGIN_OUT.
 */
fun Activity.showLoginExpiredDialog(requestType: RequestType) {
    if (!isFinishing) {
        if (requestType == RequestType.TYPE_LOGIN_OUT) {
            CommonDialog.show(this, "出错了", "请登录", "确定", true) {
                // The labelled this names the activity receiver, so the login screen starts from
                // it.
                LoginActivity.start(this@showLoginExpiredDialog, null)
            }
        }
    }
}

/**
 * Same rules as showLoginExpiredDialog, checked against the fragment's host activity.
 */
fun Fragment.showFragmentLoginExpiredDialog(requestType: RequestType) {
    // When the fragment has no activity the safe call yields null, which is not false, so nothing
    // is shown.
    if (activity?.isFinishing == false) {
        if (requestType == RequestType.TYPE_LOGIN_OUT) {
            CommonDialog.show(activity, "出错了", "请登录", "确定", true) {
                LoginActivity.start(activity, null)
            }
        }
    }
}

fun Activity.getStringResource(resId : Int) : String {
    return resources.getString(resId)
}
