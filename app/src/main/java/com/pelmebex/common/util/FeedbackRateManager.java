/*
 * Decides when to show a rating prompt dialog and shows it, keeping its state in shared
 * preferences under keys suffixed with the package name. The eagerly created singleton's
 * constructor stores a first-seen time once. showFeedbackDialog bails out on a one-shot skip flag,
 * missing network or a false shouldShowPrompt. shouldShowPrompt needs at most one earlier dismiss
 * and 14 days since the stored time, and moves that time forward when it says yes. Each dialog
 * button logs an event and dismisses; only the dismiss button bumps the counter that can stop
 * future prompts.
 */
package com.pelmebex.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelmebex.common.fragment.more.FeedbackItem;
import com.pelmebex.common.fragment.more.MarketItem;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.TimeUtil;

public class FeedbackRateManager {


    /**
     * Minimum gap between prompts, measured from the stored time in the init-time key.
     */
    private final static long feedbackIntervalMs = 14L * TimeUtil.DAY;

    private static FeedbackRateManager instance = new FeedbackRateManager();

    /**
     * One-shot flag: suppresses just the next showFeedbackDialog call.
     */
    private boolean skipNextPrompt;

    private FeedbackRateManager() {
        skipNextPrompt = false;
        // Written only when absent, so the first stored time survives later launches.
        final String key = "feedback_rate_init_time" + SysInfo.packageName;
        if (!PrefsManager.getInstance().getPreferences().contains(key)) {
            PrefsManager.getInstance().putLong(key, System.currentTimeMillis());
        }
    }

    public static FeedbackRateManager getInstance() {
        return instance;
    }


    public void skipNextPrompt() {
        skipNextPrompt = true;
    }


    public void showFeedbackDialog(final Context aContext) {
        if (aContext == null)
            return;

        if (skipNextPrompt || !CommonUtils.isNetworkAvailable(aContext) || !shouldShowPrompt()) {
            // Cleared on every early exit here, so the flag is consumed even when the network or
            // timing check was what failed.
            skipNextPrompt = false;
            return;
        }


        final Dialog dialog = new Dialog(aContext, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_feedback_rate);
        // Not cancelable, so the dialog closes only through one of the three buttons.
        dialog.setCancelable(false);


        dialog.findViewById(R.id.not_tip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("WOXIANGJINGJING", aContext);//差评统计

                // Persisted counter; only this button increments it, so the other two buttons
                // never stop future prompts.
                int show_feedback_count = PrefsManager.getInstance().getInt("show_feedback_count" + SysInfo.packageName);
                PrefsManager.getInstance().putInt("show_feedback_count" + SysInfo.packageName, show_feedback_count + 1);

                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.feedback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("WOYAOTUCAO", aContext);//中评统计
                FeedbackItem.openFeedback(v.getContext());
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.praise_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketItem.openMarket(aContext);
                EventLogger.logEvent("WUXINGHAOPING", aContext);//好评统计
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 判断是否显示评价框
     */
    private boolean shouldShowPrompt() {
        int show_feedback_count = PrefsManager.getInstance().getInt("show_feedback_count" + SysInfo.packageName, 0);
        // 点过两次“不再提示”后不再弹出
        if (show_feedback_count > 1) {
            return false;
        }

        final String key = "feedback_rate_init_time" + SysInfo.packageName;

        // Covers the key being cleared after construction: the call then only restarts the clock
        // and returns false.
        if (!PrefsManager.getInstance().getPreferences().contains(key)) {

            PrefsManager.getInstance().putLong(key, System.currentTimeMillis());
            return false;

        } else if (System.currentTimeMillis() - PrefsManager.getInstance().getLong(key) >= feedbackIntervalMs) {

            // Restarting the clock spaces prompts out, e.g. stored at day 0 and checked at day 15
            // gives true, and the next true comes no earlier than day 29.
            PrefsManager.getInstance().putLong(key, System.currentTimeMillis());

            return true;
        }

        return false;
    }


}
