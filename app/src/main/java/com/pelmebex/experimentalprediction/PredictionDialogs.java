/*
 * Builds three modal dialogs: a bottom sheet that shares content to QQ, Qzone or WeChat, a list of
 * a user's honor badges, and a summary of a newly earned honor. The share dialog relies on the
 * static sharing flag. A channel click sets the flag before dismissing, so the dismiss and cancel
 * listeners post a ShareResultEvent(0) and clear ApiPathMap.pendingWxListener only when the dialog
 * closed without starting a share. WeChat results arrive later through the handler stored in
 * ApiPathMap.pendingWxListener and are forwarded to ShareHelper's QQ listener. The two honor
 * dialogs fill their views, wire a cancel button, show themselves and return the Dialog.
 */
package com.pelmebex.experimentalprediction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.util.StringUtil;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.WxRespHandler;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.module.Master;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.List;

public class PredictionDialogs {

    // 已发起分享时，关闭对话框不视为取消
    private static boolean sharing = false;

    /**
     * Does nothing if the activity is finishing. Resets sharing to false so a flag left over from
     * an earlier dialog cannot hide this dialog's close event. contentObject is changed in place:
     * its channel field records the chosen channel.
     */
    public static void showShareDialog(final Activity activity, final ShareContent contentObject, String defaultTitle) {
        if (!activity.isFinishing()) {
            sharing = false;
            final Dialog dialog = new Dialog(activity, R.style.common_dialog);
            dialog.setContentView(R.layout.dialog_share3);
            // Together with the following window settings, this anchors the dialog at the bottom
            // with full width, wrapped height and no decor padding, so it appears as a sheet
            // across the screen.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.share_dialog_anim);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            // ApiPathMap.pendingWxListener is a single static slot, and each new share dialog
            // overwrites it. WeChat responses are relayed to the QQ listener so every channel
            // reports the same way. Error codes other than these three are ignored.
            ApiPathMap.pendingWxListener = new WxRespHandler() {
                @Override
                public void onResp(BaseResp baseResp) {
                    sharing = false;
                    switch (baseResp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            ShareHelper.getInstance().getQqListener().onComplete(null);
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            ShareHelper.getInstance().getQqListener().onCancel();
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            ShareHelper.getInstance().getQqListener().onError(null);
                            break;
                    }
                }
            };

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper shareHelper = ShareHelper.getInstance();
                    int id = v.getId();

                    // Each channel branch sets ShareHelper.shareTag and contentObject.channel to
                    // the same tag and starts the share. It sets sharing to true before dismiss(),
                    // so the dismiss listener sees the flag and does not report a cancelled share.
                    if (id == R.id.share_qq) {
                        ShareHelper.shareTag = "qq";
                        contentObject.channel = "qq";
                        shareHelper.shareToQq(activity, contentObject.title, contentObject.summary, contentObject.targetUrl, contentObject.imageUrl);
                        sharing = true;
                        dialog.dismiss();

                    } else if (id == R.id.share_qzone) {
                        ShareHelper.shareTag = "qzone";
                        contentObject.channel = "qzone";
                        shareHelper.shareToQzone3(activity, contentObject.title, contentObject.summary, contentObject.targetUrl, contentObject.imageUrl);
                        sharing = true;
                        dialog.dismiss();

                    } else if (id == R.id.share_weixin) {  //微信好友

                        ShareHelper.shareTag = "weixin";
                        contentObject.channel = "weixin";
                        // The WeChat branches pass the application context instead of the activity
                        // and a null image. They also set ShareHelper.sharing, which is a separate
                        // flag from this class's own sharing field.
                        shareHelper.shareToSession(DoubleBallApplication.getInstance(), contentObject.title, contentObject.summary, contentObject.targetUrl, null);
                        sharing = true;
                        dialog.dismiss();
                        ShareHelper.sharing = true;

                    } else if (id == R.id.share_weixin_timeline) {

                        ShareHelper.shareTag = "wxtimeline";
                        contentObject.channel = "wxtimeline";
                        shareHelper.shareToTimeline(DoubleBallApplication.getInstance(), contentObject.title, contentObject.summary, contentObject.targetUrl, null);
                        sharing = true;
                        dialog.dismiss();
                        ShareHelper.sharing = true;

                    } else if (id == R.id.btn_close) {
                        dialog.dismiss();
                    }

                    // Runs after a click on any registered view, including the close button,
                    // whenever eventType is non-empty.
                    if (contentObject.eventType != null && contentObject.eventType.length() > 0) {
                        EventLogger.logEventWithValues("SHARE_QIXINGCAI", activity,
                                new String[]{"type", contentObject.eventType == null ? "" : contentObject.eventType});
                    }
                }
            };

            // If no share was started, this drops the pending WeChat handler so a later WeChat
            // reply does not reach it, and broadcasts result 0 on RxBus.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!sharing) {
                        ApiPathMap.pendingWxListener = null;
                        RxBus.getInstance().post(new ShareResultEvent(0));
                    }
                }
            });

            // Does the same work as the dismiss listener and covers cancellation by the back key
            // or a touch outside the dialog.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!sharing) {
                        ApiPathMap.pendingWxListener = null;
                        RxBus.getInstance().post(new ShareResultEvent(0));
                    }
                }
            });

            // One listener serves all six child ids under the root view; onClick tells them apart
            // by view id.
            CommonUtils.setClickListenerAll(dialog.findViewById(R.id.root), listener, new int[]{
                    R.id.share_qq, R.id.share_qzone, R.id.share_weixin,
                    R.id.share_weixin_timeline, R.id.share_weibo, R.id.btn_close
            });

            CommonUtils.setTextIfNotEmpty(dialog.findViewById(R.id.title), defaultTitle);

            dialog.show();
        }
    }

    /**
     * Shows the honor list in an XRecyclerView with pull-to-refresh and load-more turned off, so
     * the list stays fixed. The header wraps num in the badge-count label. Unlike the share
     * dialog, it does not check whether the activity is finishing. The returned Dialog is already
     * showing.
     */
    public static Dialog showHonorMoreDialog(final Context context, List<Master.Honor> honorList, String num) {
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_honor_more);
        TextView tvDialogHonorMoreNum = (TextView) dialog.findViewById(R.id.tv_dialog_honor_more_num);
        tvDialogHonorMoreNum.setText(StringUtil.join("荣耀勋章(", num, ")个"));
        XRecyclerView xrvHonorMore = (XRecyclerView) dialog.findViewById(R.id.xrv_honor_more);
        HonorMoreAdapter honorMoreAdapter = new HonorMoreAdapter(context, honorList);
        xrvHonorMore.setLayoutManager(new LinearLayoutManager(context));
        xrvHonorMore.setLoadingMoreEnabled(false);
        xrvHonorMore.setPullRefreshEnabled(false);
        xrvHonorMore.setAdapter(honorMoreAdapter);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Fills the head image, name and honor name, then lists every issue entry. list must not be
     * null. num controls the "more" label on its own and does not depend on list.size().
     */
    public static Dialog showAddHonorDialog(final Context context, String icon, String name, String honorname, List<Master.Honor.HonorIssue> list, int num) {
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_add_honor);
        ImageView ivHead = (ImageView) dialog.findViewById(R.id.iv_honor_more_head);
        TextView titleName = (TextView) dialog.findViewById(R.id.tv_item_current_forecast_name);
        TextView nameNum = (TextView) dialog.findViewById(R.id.tv_item_current_forecast_num);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_item_item_honor_content);
        TextView tvMore = (TextView) dialog.findViewById(R.id.tv_item_item_honor_more);
        Glide.with(context).load(icon).into(ivHead);
        titleName.setText(name);
        nameNum.setText(honorname);

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // Each entry becomes "predictName   issue", with a newline between entries and none
            // after the last; for example, two entries give "A   1\nB   2".
            stringBuilder.append(list.get(i).predictName + "   " + list.get(i).issue + (i < list.size() - 1 ? "\n" : ""));
        }
        // The label is only ever made visible here; when num is below 4 it keeps the visibility
        // set in the layout.
        if (num >= 4) {
            tvMore.setVisibility(View.VISIBLE);
        }
        tvContent.setText(stringBuilder.toString());
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
