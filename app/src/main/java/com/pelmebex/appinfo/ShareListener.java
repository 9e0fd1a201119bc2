/*
 * Receives share result callbacks through the Tencent IUiListener interface and records each
 * outcome as an event pair plus a verbose log line, keyed by page and channel. A success also
 * dismisses the given dialog. Errors and cancels are both counted as failures and leave the dialog
 * open. The notify methods let callers report an outcome directly by routing into the same
 * callbacks with a null argument.
 */
package com.pelmebex.appinfo;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;

import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.util.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 分享结果回调。
 */
public class ShareListener implements IUiListener {
    private Application application;
    private ShareInfo info;

    public ShareListener(Context appContext, ShareInfo info, Dialog dialog) {
        // Keeping the application context, not appContext itself, means the listener does not hold
        // on to a passed-in activity.
        application = (Application) appContext.getApplicationContext();
        this.info = info;
        this.dialog = dialog;
    }

    /**
     * 分享成功后的回调
     */
    @Override
    public void onComplete(Object o) {
        recordSuccess(info, application);
    }

    @Override
    public void onError(UiError uiError) {
        // The UiError is never read, so the null passed by notifyFailure is harmless.
        recordFailure(info, application);
    }

    @Override
    public void onCancel() {
        // A cancel is logged exactly like an error, under "fail-page-type".
        recordFailure(info, application);
    }

    public void notifyFailure() {
        onError(null);
    }

    private Dialog dialog;

    public void notifySuccess() {
        onComplete(null);
    }

    /**
     * Takes the same path as notifySuccess, with no QQ-specific handling.
     */
    public void notifyQqSuccess() {
        onComplete(null);
    }

    private void recordSuccess(ShareInfo info, Context appContext) {
        // For page "detail" and channel "wechat", the logged value is "detail-wechat".
        EventLogger.logEventPair("SHARE", "ok-page-type", info.page + "-" + info.channel, appContext);
        Logger.verbose("share", "Share ok - type:" + info.channel + ", page:" + info.page);

        if (dialog != null)
            dialog.dismiss();
        // Clearing the reference means a later success report skips the dismiss.
        dialog = null;
    }

    private void recordFailure(ShareInfo info, Context appContext) {
        EventLogger.logEventPair("SHARE", "fail-page-type", info.page + "-" + info.channel, appContext);
        Logger.verbose("share", "Share failed - type:" + info.channel + ", page:" + info.page);
    }

}
