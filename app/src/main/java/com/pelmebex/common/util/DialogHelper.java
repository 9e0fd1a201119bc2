/*
 * Builds and shows the app's modal dialogs through static helpers. Each helper inflates a layout
 * into a Dialog styled with common_dialog, wires its buttons and shows it, and some helpers also
 * return it. Most button handlers pass the clicked View to a caller-supplied listener and then
 * dismiss the dialog, so the caller tells buttons apart by view id. The share dialogs write the
 * chosen channel into the caller's ShareInfo, hand the share to ShareHelper, keep response
 * listeners in static fields of ApiPathMap, and send a share report through MangoApi. The ad
 * dialog shares two static flags with AdImageTarget and is shown only from its Glide callbacks.
 */
package com.pelmebex.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.appinfo.ShareHelper;
import com.pelmebex.appinfo.ShareInfo;
import com.pelmebex.appinfo.ShareListener;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.adapter.HonorMoreAdapter;
import com.pelmebex.experimentalprediction.PayFragment;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.common.model.MineInfo;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.datahandler.VolleyErrorUserWithUserVisibleMessage;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.util.apache.IOUtils;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONException;

public class DialogHelper {

    /**
     * Load flags for the ad dialog's two images, shared by every showAdDialog call and every
     * AdImageTarget. showAdDialog resets both to false before it starts loading, and each target
     * sets its own flag when its bitmap arrives.
     */
    private static boolean mainAdImageLoaded = false;
    private static boolean closeAdImageLoaded = false;

    /**
     * Reads the text of the "release" asset and shows it as the body of a CommonDialog, with the
     * update_title string as the heading and "关闭" as the button label.
     */
    public static void showUpdateDialog(Context context) {
        String releaseLog = CommonUtils.readAssetText("release", context);
        String title_text = context.getString(R.string.update_title);
        CommonDialog.show(context, title_text, releaseLog, "关闭", true);
    }

    /**
     * 显示加入QQ群dialog
     */
    public static void showJoinQqGroupDialog(final Context context, String qqGroupNo) {
        // The dialog is not cancelable, so back and outside taps do nothing and the user must pick
        // one of the two buttons. AlertDialog dismisses itself after either button, so the
        // positive branch has no explicit dismiss.
        new AlertDialog.Builder(context)
                .setTitle("加入QQ群 " + qqGroupNo)
                .setMessage("群号已复制到剪贴板，要现在打开QQ加群吗？")
                .setCancelable(false)
                .setPositiveButton("打开QQ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // When the QQ package is not installed, getLaunchIntentForPackage
                            // returns null and startActivity throws. The broad catch turns that,
                            // or any other launch failure, into a toast asking the user to open QQ
                            // by hand.
                            context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showToast("无法打开QQ，请手动打开。", context);
                        }
                    }
                })
                .setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 显示关注微信公众号的dialog
     */
    public static void showFollowWeixinDialog(final Context context, String weixinNo) {
        // Custom-layout counterpart of the QQ group dialog for WeChat. The title shows the given
        // account name, OK tries to launch WeChat, and Cancel only closes the dialog.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_launch_weixin);
        ((TextView) dialog.findViewById(R.id.tv_dialog_launch_weixin_title)).setText("关注微信公众号 " + weixinNo);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast("无法打开微信，请手动打开。", context);
                }
                // Dismiss runs after the try/catch, so the dialog closes whether WeChat launched
                // or a toast was shown.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirms logout and then asks LoginManager to log out. The caller's callback, which may be
     * null, receives the outcome of that request rather than the button click.
     */
    public static void showLogoutDialog(final Context context, final ResultCallback callback) {
        final CommonDialog dialog = new CommonDialog(context, R.style.common_dialog);
        dialog.setTitleText("退出账户");
        dialog.setContent("确定要退出当前账户吗?", 0);
        dialog.setLeftButton("取消", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setRightButton("确定", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local takes the context from the clicked view and shadows the method
                // parameter, so the logout request and the notification lookup use the view's
                // context.
                final Context context = v.getContext();
                User user = User.getCurrent();
                // When there is no current user the confirm button does nothing at all, and the
                // dialog stays open.
                if (user != null) {
                    // 退出
                    String user_id = user.id;
                    LoginManager lm = LoginManager.getInstance();
                    ResultCallback rc = new ResultCallback() {

                        @Override
                        public void onSuccess(int flags, Object result, Object dType) throws UnsupportedEncodingException, InterruptedException, JSONException {
                            // User.clear runs before the caller's callback, which is then always
                            // given flags 1 and null values no matter what the server returned.
                            User.clear(context);
                            if (callback != null) {
                                callback.onSuccess(1, null, null);
                            }
                            // 取消通知
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // After logout succeeds, the notification posted with id -1 is
                            // removed.
                            notificationManager.cancel(-1);
                        }

                        @Override
                        public boolean onError(int flags, Object result, Object dType) {
                            // A request error is passed on unchanged to the caller's onError, and
                            // its return value is returned. With no callback the method returns
                            // false.
                            if (callback != null) {
                                return callback.onError(flags, result, dType);
                            }
                            return false;
                        }
                    };
                    // The request is sent with flags 1, and the dialog closes straight away
                    // without waiting for the result.
                    lm.requestLogout(1, rc, context);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * 分享
     */
    public static void showShareDialog(final Context context, final ShareInfo shareInfo) {
        // With an empty title and subtitle, showShareDialogWithTitle falls back to the "分享" title
        // and hides the subtitle view.
        showShareDialogWithTitle(context, shareInfo, "", "");
    }

    /**
     * 分享
     */
    public static void showShareDialogWithTitle(final Context context, final ShareInfo shareInfo, String title, String subtitle) {
        // Centered share dialog with QQ, QZone, WeChat, WeChat timeline and Weibo targets. The
        // title and subtitle are optional, and the subtitle is rendered as HTML.
        final Dialog shareDialog = new Dialog(context, R.style.common_dialog);
        shareDialog.setContentView(R.layout.dialog_share);
        // The QZone entry is hidden when the QQ_APP_ID manifest meta-data is missing or empty. The
        // WEIXIN_APP_ID lookup on the next line is not used.
        String qqAppId = CommonUtils.getMetaDataValue(context, "QQ_APP_ID", "");
        CommonUtils.getMetaDataValue(context, "WEIXIN_APP_ID", "");
        if (TextUtils.isEmpty(qqAppId)) {
            ((FrameLayout) shareDialog.findViewById(R.id.share_qzone)).setVisibility(View.GONE);
        }

        // One ShareListener, bound to this context, ShareInfo and dialog, is handed to ShareHelper
        // or wrapped in the QQ and WeChat response listeners by every branch below.
        final ShareListener shareListener = new ShareListener(context, shareInfo, shareDialog);

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareHelper shareHelper = ShareHelper.getInstance();
                // Each branch first writes its channel name into the caller's ShareInfo object.
                // The change stays visible to the caller and is read by sendShareReport and the
                // event log.
                int i = v.getId();
                if (i == R.id.share_qq) {
                    shareInfo.channel = "QQ";
                    // The QQ share is launched, reported and the dialog closed only when QQ is
                    // installed. Otherwise a toast appears and the dialog stays open.
                    if (CommonUtils.isQqInstalled(context)) {
                        shareHelper.pendingInfo = shareInfo;
                        // An empty SysInfo.qqAppId selects the app-based path, which first
                        // registers a response listener in ApiPathMap. Otherwise the SDK-style
                        // shareToQq is used.
                        if (TextUtils.isEmpty(SysInfo.qqAppId)) {
                            ApiPathMap.pendingQqListener = new ShareHelper.QqShareListener(shareListener);
                            shareHelper.shareToQqApp(context, shareInfo);
                        } else {
                            // This path casts the context to Activity, so a non-Activity context
                            // throws ClassCastException here.
                            shareHelper.shareToQq((Activity) context, shareInfo);
                        }
                        sendShareReport(shareInfo);
                        shareDialog.dismiss();
                    } else {
                        CommonUtils.showToast("无法打开qq,请先安装qq.", context);
                    }
                } else if (i == R.id.share_qzone) {
                    shareInfo.channel = "QQZone";
                    // Unlike the QQ branch, QZone has no install check. Every click shares,
                    // registers the QQ response listener, closes the dialog and sends the report.
                    shareHelper.shareToQzone2(context, shareListener, shareInfo);
                    ApiPathMap.pendingQqListener = new ShareHelper.QqShareListener(shareListener);
                    shareDialog.dismiss();
                    sendShareReport(shareInfo);
                } else if (i == R.id.share_weixin) {
                    shareInfo.channel = "WeiXin";
                    shareViaWeChat(shareHelper, "weixin");
                } else if (i == R.id.share_weixin_timeline) {
                    shareInfo.channel = "WeiXinTimeLine";
                    shareViaWeChat(shareHelper, "wxtimeline");
                } else if (i == R.id.share_weibo) {
                    shareInfo.channel = "WeiBo";
                    // Weibo receives the dialog itself as well as the ShareInfo. The dialog is
                    // then dismissed and the report sent on every click.
                    shareHelper.shareToWeibo(context, shareDialog, shareInfo);
                    shareDialog.dismiss();
                    sendShareReport(shareInfo);
                }

                // Logging runs after every branch, including the ones where the app was missing
                // and nothing was shared. The extra event fires only for a non-empty extra.
                if (shareInfo.extra != null && shareInfo.extra.length() > 0) {
                    EventLogger.logEventWithValues("SHARE_QIXINGCAI", context, new String[]{"type", shareInfo.extra == null ? "" : shareInfo.extra});
                }
                // The value joins page and channel with a hyphen. For example, page "home" with
                // the WeChat button gives "home-WeiXin".
                EventLogger.logRawEvent("SHARE", "user-clicked-page-type", shareInfo.page + "-" + shareInfo.channel, context);
            }


            // Shared by the two WeChat buttons. The type is "weixin" for a chat and "wxtimeline"
            // for the timeline, and it picks both the ShareHelper call and the string passed on.
            private void shareViaWeChat(ShareHelper shareHelper, String type) {
                if (CommonUtils.isWeixinInstalled(context)) {
                    // With no WeChat app id configured, a chat share sends text when
                    // localImagePath is empty and an image otherwise. A timeline share always
                    // sends an image.
                    if (TextUtils.isEmpty(SysInfo.weixinAppId)) {
                        if ("weixin".equals(type)) {
                            shareHelper.shareToWeChatSession(context, shareInfo, TextUtils.isEmpty(shareInfo.localImagePath) ? ShareHelper.TYPE_TEXT : ShareHelper.TYPE_IMAGE);
                        } else {
                            shareHelper.shareToWeChatTimeline(context, shareInfo, ShareHelper.TYPE_IMAGE);
                        }
                    } else {
                        // With an app id, the response listener is stored in ApiPathMap before
                        // shareToWeChat runs, so the response can reach the ShareListener.
                        ApiPathMap.pendingWxListener = new ShareHelper.WxRespListener(shareListener);
                        shareHelper.shareToWeChat(context, shareInfo, type);
                    }
                    // The dialog closes and the report is sent only when WeChat is installed.
                    // Otherwise the toast below appears and the dialog stays open.
                    shareDialog.dismiss();
                    sendShareReport(shareInfo);
                } else {
                    CommonUtils.showToast("无法打开微信,请先安装微信.", context);
                }
            }
        };
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal clears the pending QQ listener and leaves the pending WeChat
                // listener in place.
                ApiPathMap.pendingQqListener = null;
            }
        });
        shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling (back key or outside tap) clears both pending listeners. Android then
                // also runs the dismiss listener above.
                ApiPathMap.pendingWxListener = null;
                ApiPathMap.pendingQqListener = null;
            }
        });

        int[] ids = {
                R.id.share_qq,
                R.id.share_qzone,
                R.id.share_weixin,
                R.id.share_weixin_timeline,
                R.id.share_weibo
        };
        // Attaches the one click listener to the five share targets found under the root view.
        CommonUtils.setClickListenerAll(shareDialog.findViewById(R.id.root), onClickListener, ids);
        TextView subtitleView = (TextView) shareDialog.findViewById(R.id.subtitle);
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            // The subtitle goes through Html.fromHtml, so callers may pass simple markup, and
            // markup characters in plain text are interpreted.
            subtitleView.setText(Html.fromHtml(subtitle));
            subtitleView.setVisibility(View.VISIBLE);
        }
        // An empty or null title falls back to "分享" before it is applied.
        if (TextUtils.isEmpty(title)) {
            title = "分享";
        }
        CommonUtils.setTextIfNotEmpty(shareDialog.findViewById(R.id.title), title);
        shareDialog.show();
    }

    /**
     * Fire-and-forget GET that reports a share. A null ShareInfo sends nothing.
     */
    private static void sendShareReport(ShareInfo shareInfo) {
        if (shareInfo != null) {
            // The kind and channel are joined into the path as they are. For example, kind 42
            // shared to Weibo gives "v7/information/shareplus?article_id=42&platform=WeiBo".
            String api = "v7/information/shareplus?article_id=" + shareInfo.kind + "&platform=" + shareInfo.channel;
            String url = ApiUrlBuilder.getInstance().secureApiUrl(api);
            RequestSpec rs = new RequestSpec();
            rs.url = url;
            rs.requestMethod = Request.Method.GET;
            // Both callbacks ignore the response. onError returns false and does nothing else.
            rs.responseListener = new ResultCallback() {
                @Override
                public void onSuccess(int flags, Object result, Object dType) {

                }

                @Override
                public boolean onError(int flags, Object result, Object dType) {
                    return false;
                }
            };
            MangoApi.getInstance().execute(rs);
        }
    }


    /**
     * 分享 底部弹出的
     */
    public static void showShareDialogWithListener(final Context context, final ShareInfo shareInfo, String title, final OnDismissListener dismissListener) {
        // Bottom-sheet variant of the share dialog. It has a close button and an optional caller
        // dismiss listener, and it sends no share report and logs no event.
        final Dialog shareDialog = new Dialog(context, R.style.common_dialog);
        shareDialog.setContentView(R.layout.dialog_share2);
        // Gravity BOTTOM, a full-width window, zero decor padding and the share_dialog_anim
        // animation together make the dialog span the screen width and animate up from the bottom
        // edge.
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        Window window = shareDialog.getWindow();
        window.setWindowAnimations(R.style.share_dialog_anim);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final ShareListener shareListener = new ShareListener(context, shareInfo, shareDialog);
        // One-element array so the anonymous listeners can change a flag held in a final local. It
        // records whether a WeChat share registered pendingWxListener during this dialog.
        final boolean[] wxShareStarted = {false};

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareHelper shareHelper = ShareHelper.getInstance();
                int i = v.getId();
                // This variant uses lower-case channel names and skips the install checks. QQ
                // always goes through shareToQqApp without registering a QQ response listener.
                if (i == R.id.share_qq) {
                    shareInfo.channel = "qq";
                    shareHelper.shareToQqApp(context, shareInfo);
                } else if (i == R.id.share_qzone) {
                    shareInfo.channel = "qzone";
                    shareHelper.shareToQzone2(context, shareListener, shareInfo);
                } else if (i == R.id.share_weixin) {
                    shareInfo.channel = "weixin";
                    // The WeChat listener is stored, and the flag is set before the share starts,
                    // so the dismissal that follows keeps the listener in place.
                    ApiPathMap.pendingWxListener = new ShareHelper.WxRespListener(shareListener);
                    wxShareStarted[0] = true;
                    shareHelper.shareToWeChat(context, shareInfo, "weixin");
                } else if (i == R.id.share_weixin_timeline) {
                    shareInfo.channel = "wxtimeline";
                    ApiPathMap.pendingWxListener = new ShareHelper.WxRespListener(shareListener);
                    wxShareStarted[0] = true;
                    shareHelper.shareToWeChat(context, shareInfo, "wxtimeline");
                } else if (i == R.id.share_weibo) {
                    shareInfo.channel = "weibo";
                    shareHelper.shareToWeibo(context, shareDialog, shareInfo);
                } else if (i == R.id.btn_close) {
                    shareDialog.dismiss();
                }
                // Every click, including close and any unmatched id, ends here with a dismissal,
                // so the dialog always closes after one tap.
                shareDialog.dismiss();
            }
        };
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing clears the global WeChat listener unless a WeChat share set it, then
                // forwards to the caller's dismiss listener if one was given.
                if (!wxShareStarted[0]) {
                    ApiPathMap.pendingWxListener = null;
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel always clears the WeChat listener. Android then runs the dismiss
                // listener, which forwards to the caller's listener.
                ApiPathMap.pendingWxListener = null;
            }
        });

        int[] ids = {
                R.id.share_qq,
                R.id.share_qzone,
                R.id.share_weixin,
                R.id.share_weixin_timeline,
                R.id.share_weibo,
                R.id.btn_close
        };
        CommonUtils.setClickListenerAll(shareDialog.findViewById(R.id.root), onClickListener, ids);
        // The title is applied only when non-empty, so an empty title leaves the layout's own
        // text.
        CommonUtils.setTextIfNotEmpty(shareDialog.findViewById(R.id.title), title);
        shareDialog.show();
    }

    /**
     * 显示预测排行榜说明
     */
    public static void showPredictionRules(Context context) {
        // Shows the prediction ranking rules read from the raw prediction resource.
        String context_text = null;
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.prediction);
            // The whole raw resource is read into one string before the dialog is built. Any
            // failure to open or read it is printed and the dialog is simply not shown.
            context_text = IOUtils.toString(in);
            String title_text = "预测排行榜使用说明";
            CommonDialog.showNoticeWithOptions(context, title_text, context_text, true, "确定", true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, whether the read and the dialog succeeded or
            // failed.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * 显示保存、拷贝的简单对话框
     */
    public static void showPopWindow(Context context, boolean isZjt, View.OnClickListener listener) {
        // Save/copy menu with an optional extra entry. All entries pass the clicked view to one
        // listener and then close, so the caller switches on the view id.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.pop_window);
        dialog.findViewById(R.id.tv_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        // The extra entry is visible only when isZjt is true, but it keeps its click handler
        // either way.
        dialog.findViewById(R.id.tv_dna_btn).setVisibility(isZjt ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.tv_dna_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示保存、拷贝、删除的简单对话框
     */
    public static void showNumberSelectionPopWindow(Context context, String lotteryId, boolean isZjt, View.OnClickListener listener) {
        // Save/copy/delete menu for a number selection, with an entry that can be hidden per
        // lottery id.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.number_selection_pop_window);
        // When isZjt is true, lotteryId must be non-null. Any of the ten listed ids hides the
        // entry and every other id shows it. When isZjt is false, the layout's default visibility
        // is left alone.
        if (isZjt) {
            if (lotteryId.equals("qilecai") || lotteryId.equals("huadong_fucai15x5") || lotteryId.equals("fujian_ticai31x7")
                    || lotteryId.equals("fujian_fujian36x7") || lotteryId.equals("heilongjiang_fucai36x7") || lotteryId.equals("shenzhen_shenzhenfengcai")
                    || lotteryId.equals("liaoning_fucai35x7") || lotteryId.equals("xinjiang_xinjiangfengcai35x7") || lotteryId.equals("xinjiang_xinjiangfengcai25x7")
                    || lotteryId.equals("guangdong_fucai36x7")) {
                dialog.findViewById(R.id.tv_dna_number_selection).setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.tv_dna_number_selection).setVisibility(View.VISIBLE);
            }
        }
        // All four entries forward the clicked view to the one listener and then dismiss.
        dialog.findViewById(R.id.tv_save_number_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_dna_number_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_copy_number_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_delete_number_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 打赏显示/隐藏选择
     */
    public static void showRewardShowHideDialog(Context context, boolean isShow, View.OnClickListener listener) {
        // Two-option picker whose current choice is shown through the selected state of the two
        // views.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_reward_show_hide);


        final View show = dialog.findViewById(R.id.radio_show);
        final View hide = dialog.findViewById(R.id.radio_hide);
        // The initial selection mirrors isShow, so exactly one of the two options starts selected.
        if (isShow) {
            show.setSelected(true);
            hide.setSelected(false);
        } else {
            show.setSelected(false);
            hide.setSelected(true);
        }
        OnClickListener hideListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option that is already selected does nothing, and so does any tap
                // when listener is null. The dialog then stays open and only a real change is
                // reported and closes it.
                if (listener != null && !hide.isSelected()) {
                    show.setSelected(false);
                    hide.setSelected(true);
                    listener.onClick(v);
                    dialog.dismiss();
                }
            }
        };
        OnClickListener showListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !show.isSelected()) {
                    show.setSelected(true);
                    hide.setSelected(false);
                    listener.onClick(v);
                    dialog.dismiss();
                }
            }
        };
        hide.setOnClickListener(hideListener);
        show.setOnClickListener(showListener);
        dialog.show();
    }

    /**
     * 打赏对话框
     */
    public static void showRewardDialog(final Activity context, final String masterId) {
        // Reward dialog with six preset amounts and a free-entry field. A valid amount leads to
        // login, when needed, or to the pay screen.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_reward);

        final TextView amount1 = (TextView) dialog.findViewById(R.id.amount1);
        final TextView amount2 = (TextView) dialog.findViewById(R.id.amount2);
        final TextView amount3 = (TextView) dialog.findViewById(R.id.amount3);
        final TextView amount4 = (TextView) dialog.findViewById(R.id.amount4);
        final TextView amount5 = (TextView) dialog.findViewById(R.id.amount5);
        final TextView amount6 = (TextView) dialog.findViewById(R.id.amount6);

        // rewardAmounts must hold at least six entries, one per preset button. A shorter array
        // throws ArrayIndexOutOfBoundsException here.
        String amount1_1 = String.valueOf(AppConfig.getInstance().rewardAmounts[0]);
        String amount2_2 = String.valueOf(AppConfig.getInstance().rewardAmounts[1]);
        String amount3_3 = String.valueOf(AppConfig.getInstance().rewardAmounts[2]);
        String amount4_4 = String.valueOf(AppConfig.getInstance().rewardAmounts[3]);
        String amount5_5 = String.valueOf(AppConfig.getInstance().rewardAmounts[4]);
        String amount6_6 = String.valueOf(AppConfig.getInstance().rewardAmounts[5]);

        amount1.setText(amount1_1 + "元");
        // Each preset keeps its bare number as the tag, without the "元" suffix, so the click
        // handler can parse it directly.
        amount1.setTag(amount1_1);
        amount2.setText(amount2_2 + "元");
        amount2.setTag(amount2_2);
        amount3.setText(amount3_3 + "元");
        amount3.setTag(amount3_3);
        amount4.setText(amount4_4 + "元");
        amount4.setTag(amount4_4);
        amount5.setText(amount5_5 + "元");
        amount5.setTag(amount5_5);
        amount6.setText(amount6_6 + "元");
        amount6.setTag(amount6_6);

        final EditText amount = (EditText) dialog.findViewById(R.id.amount);
        // One listener serves the close button, the six presets and the submit button. Close just
        // dismisses, and every other id goes through the same validation.
        View.OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.btn_close) {
                    dialog.dismiss();
                } else if (i == R.id.amount1 || i == R.id.amount2 || i == R.id.amount3 || i == R.id.amount4
                        || i == R.id.amount5 || i == R.id.amount6 || i == R.id.go_reward) {
                    String amountStr;
                    // A preset supplies its tag, while the submit button uses the trimmed text of
                    // the input field. For example, " 20 " becomes "20".
                    if (v.getId() == R.id.go_reward) {
                        amountStr = amount.getText().toString().trim();
                    } else {
                        amountStr = v.getTag().toString();
                    }
                    // The cap is the last entry of rewardAmounts. For example, if that entry is
                    // 100, then "0" and "101" are rejected and "1" to "100" pass. Integer.parseInt
                    // throws NumberFormatException for text that is not an integer, including
                    // numbers beyond int range, and nothing here catches it.
                    if (TextUtils.isEmpty(amountStr) || Integer.parseInt(amountStr) <= 0 || Integer.parseInt(amountStr) > AppConfig.getInstance().rewardAmounts[AppConfig.getInstance().rewardAmounts.length - 1]) {
                        CommonUtils.showToast("打赏金额必须1的整数倍并且小于" + AppConfig.getInstance().rewardAmounts[AppConfig.getInstance().rewardAmounts.length - 1], context);
                    } else {
                        // A valid amount from a logged-out user opens the login screen. The pay
                        // screen is not opened afterwards, and the amount is not kept.
                        if (!User.isLoggedIn()) {
                            LoginActivity.start((Context) context, (FragmentSpec) null);
                        } else {
                            // The pay screen receives the master id, the validated amount string
                            // and business "reward" in a serializable map, and is launched with
                            // request code 0.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("master_id", masterId);
                            map.put("amount", amountStr);
                            map.put("business", "reward");
                            Bundle args = new Bundle();
                            args.putString("title", "打赏专家");
                            args.putBoolean("hidetaocan", true);
                            args.putSerializable("data", map);
                            FragmentLauncher.launchForResult(context, 0, PayFragment.class, args);
                        }
                        // The dialog closes after either the login or the pay branch. After an
                        // invalid amount it stays open for another try.
                        dialog.dismiss();
                    }
                }
            }
        };
        dialog.findViewById(R.id.btn_close).setOnClickListener(l);
        dialog.findViewById(R.id.go_reward).setOnClickListener(l);
        amount1.setOnClickListener(l);
        amount2.setOnClickListener(l);
        amount3.setOnClickListener(l);
        amount4.setOnClickListener(l);
        amount5.setOnClickListener(l);
        amount6.setOnClickListener(l);
        dialog.show();
    }

    /*
   * 关注，举报
   */
    public static void showFollowReportDialog(Context context, boolean isReport, boolean isAttention, final View.OnClickListener listener) {
        // Follow/report sheet whose labels show the current state, for example "已关注" when
        // isAttention is true. Both buttons forward the view and dismiss.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_report);
        ((TextView) dialog.findViewById(R.id.attend_btn)).setText(isAttention ? "已关注" : "关注");
        ((TextView) dialog.findViewById(R.id.report_btn)).setText(isReport ? "已举报" : "举报");
        View.OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.attend_btn).setOnClickListener(l);
        dialog.findViewById(R.id.report_btn).setOnClickListener(l);
        dialog.show();
    }

    /**
     * 显示我的投注号码操作列表dialog
     */
    public static void showMyNumOperationDialog(Context context, boolean showShouhao, boolean showDna, boolean showShrink, boolean showTrend, View.OnClickListener listener) {
        // Same as the full version with the compile entry shown.
        showMyNumOperationDialogFull(context, showShouhao, showDna, showShrink, showTrend, true, listener);
    }

    /**
     * Operation list for saved bet numbers. Each boolean shows or hides one entry, and every
     * visible entry forwards its view to the listener and then closes.
     */
    public static void showMyNumOperationDialogFull(Context context, boolean showShouhao, boolean showDna, boolean showShrink,
                                                    boolean showTrend, boolean showCompile, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        };
        dialog.setContentView(R.layout.dialog_mynum_operation);
        dialog.findViewById(R.id.btn_shouhao).setVisibility(showShouhao ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.btn_dna).setVisibility(showDna ? View.VISIBLE : View.GONE);

        // Trend and shrink each toggle two views together, the entry and a second view, so both
        // stay in step.
        dialog.findViewById(R.id.tv_look_trend).setVisibility(showTrend ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.view_trend).setVisibility(showTrend ? View.VISIBLE : View.GONE);

        dialog.findViewById(R.id.tv_shrink).setVisibility(showShrink ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.view_shrink).setVisibility(showShrink ? View.VISIBLE : View.GONE);

        dialog.findViewById(R.id.tv_compile_number).setVisibility(showCompile ? View.VISIBLE : View.GONE);

        // Copy and delete have no flag and keep the layout's visibility. Listeners are attached
        // even to hidden entries, which cannot be tapped while GONE.
        dialog.findViewById(R.id.btn_shouhao).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_dna).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_copy).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_delete).setOnClickListener(clickListener);
        dialog.findViewById(R.id.tv_shrink).setOnClickListener(clickListener);
        dialog.findViewById(R.id.tv_compile_number).setOnClickListener(clickListener);
        dialog.findViewById(R.id.tv_look_trend).setOnClickListener(clickListener);
        dialog.show();
    }

    /**
     * 显示确认手机号dialog
     */
    public static Dialog1 showConfirmPhoneDialog(String phoneNum, Context context, DialogInterface.OnClickListener onClickListener) {
        // Returns the shown dialog so the caller can keep it. The confirm listener decides what
        // follows, and the phone number is shown as given on a second line.
        Dialog1 builder = new Dialog1(context, R.style.common_dialog);
        builder.setTitleText("确认手机号码");
        builder.setMessageText("我们将发送验证码短信到这个号码：\n" + phoneNum);
        builder.setOnConfirmListener(onClickListener);
        builder.show();
        return builder;
    }

    /**
     * 显示删除我的投注号码dialog
     */
    public static void showDeleteNumbersDialog(Context context, int nums, final View.OnClickListener clickListener) {
        // Delete confirmation for saved numbers. Both buttons go to the same listener, so the
        // caller must check for btn_delete before deleting.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_mynums_delete);

        TextView contentTv = (TextView) builder.findViewById(R.id.content);
        // The count goes straight into the sentence. For example, nums 3 gives "确认要删除这3注号码吗?".
        contentTv.setText("确认要删除这" + nums + "注号码吗?");

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_delete).setOnClickListener(cl);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
    }

    /**
     * 社区提示
     */
    public static void showSocialNotice(Context context, String notice) {
        // Shows the given notice text with a single OK button that only closes the dialog.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_social_notice);
        TextView tv = (TextView) dialog.findViewById(R.id.content);
        tv.setText(notice);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 被禁言提示
     */
    public static boolean showUserBannedDialog(Context context, Object error) {
        // Shows a dialog only when the error is a VolleyErrorUserWithUserVisibleMessage whose
        // responseJson is present and has status 40002. In every other case it returns false and
        // shows nothing.
        if (error instanceof VolleyErrorUserWithUserVisibleMessage) {
            if (((VolleyErrorUserWithUserVisibleMessage) error).responseJson != null && ((VolleyErrorUserWithUserVisibleMessage) error).responseJson.optInt("status") == 40002) {
                final Dialog dialog = new Dialog(context, R.style.common_dialog);
                dialog.setContentView(R.layout.dialog_social_jinyan);
                // org.json's optLong yields 0 when "time" is missing, and optString yields "" when
                // "msg" is missing, so a sparse response still fills both views.
                long time = ((VolleyErrorUserWithUserVisibleMessage) error).responseJson.optLong("time");
                String msg = ((VolleyErrorUserWithUserVisibleMessage) error).responseJson.optString("msg", "");
                TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
                tvTitle.setText(msg);
                TextView tvTime = (TextView) dialog.findViewById(R.id.time);
                String timeStr = TimeUtil.formatTime(time);
                tvTime.setText(timeStr);
                dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true tells the caller this error has been shown, so it can skip its
                // own error handling. False leaves that to the caller.
                return true;
            }
        }
        return false;
    }

    /**
     * 显示删除筛选条件
     */
    public static void showFilterConditionDeleteDialog(Context context, final View.OnClickListener clickListener) {
        // Delete confirmation for a filter condition. OK and Cancel both forward the view before
        // dismissing.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_filter_condition_delete);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }

                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_delete).setOnClickListener(cl);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
    }

    /**
     * 显示请求发送短信Dialog
     */
    public static void showSureRequestSmsDialog(Context context, String phone, final View.OnClickListener clickListener) {
        // SMS request confirmation. The number is formatted by CommonUtils.formatPhoneNumber and
        // written only when the result is non-empty.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_sure_request_sms);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        CommonUtils.setTextIfNotEmpty(builder.findViewById(R.id.text_phone), CommonUtils.formatPhoneNumber(phone));
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
    }

    /**
     * 显示消息确认对话框
     */
    public static void showMsgAfterDialog(Context context, View.OnClickListener clickListener) {
        // Generic confirm/cancel dialog whose text comes from the layout. Both buttons forward and
        // then close.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_show_msg_after);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
    }

    /**
     * 显示添加筛选条件Dialog
     */
    public static void showAddFilterConditionDialog(Context context, View.OnClickListener clickListener) {
        // Confirm/cancel for adding a filter condition. The caller tells the two buttons apart by
        // view id.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_add_filtercondition);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
    }

    /**
     * 显示清空筛选条件Dialog
     */
    public static void showClearFilterConditionDialog(Context context, View.OnClickListener clickListener) {
        // Confirm/cancel for clearing filter conditions, with the same forward-then-dismiss
        // handling.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_clear_filtercondition);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
    }

    /**
     * 空实现，不显示任何对话框
     */
    public static void showPlaceholderDialog(Context context, View.OnClickListener clickListener) {
    }

    /**
     * 过滤结果的操作列表的对话框
     */
    public static void showFilterResultOperationDialog(Context context, boolean showDna, View.OnClickListener listener) {
        // Save/copy/delete menu for filter results, with an optional extra entry hidden when
        // showDna is false.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        };
        dialog.setContentView(R.layout.dialog_filter_result_operation);
        dialog.findViewById(R.id.btn_dna).setVisibility(showDna ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.btn_save).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_dna).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_copy).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_delete).setOnClickListener(clickListener);
        dialog.show();
    }

    /**
     * 过滤结果的操作列表的对话框
     */
    public static void showFilterResultOperationNoSaveDialog(Context context, View.OnClickListener listener) {
        // Reuses the filter-result layout and hides three entries, so only delete stays visible by
        // default.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        };
        dialog.setContentView(R.layout.dialog_filter_result_operation);
        dialog.findViewById(R.id.btn_dna).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_save).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_copy).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_save).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_dna).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_copy).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_delete).setOnClickListener(clickListener);
        dialog.show();
    }

    /**
     * 显示筛选条件保存
     */
    public static void showFilterConditionSaveDialog(Context context, final View.OnClickListener clickListener) {
        // Asks for a title before saving a filter condition. The text the user entered travels to
        // the caller through the clicked view's tag.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_filtercondition_save);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The tag is set only when a listener exists, and it is set on both OK and
                    // Cancel. An empty field gives "" after trim.
                    EditText editText = (EditText) builder.findViewById(R.id.edit_save_title);
                    String titile = editText.getText().toString().trim();
                    v.setTag(titile);
                    clickListener.onClick(v);
                }

                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
    }

    /**
     * 显示确认下载的Dialog
     */
    public static Dialog showDownloadConfirmDialog(Context context, final View.OnClickListener clickListener, String title, String details) {
        // Download confirmation with caller-supplied title and body text. It returns the shown
        // dialog so the caller can dismiss or inspect it later.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_download_confirm);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        TextView titleTv = (TextView) builder.findViewById(R.id.title);
        titleTv.setText(title);
        TextView details1 = (TextView) builder.findViewById(R.id.content);
        details1.setText(details);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
        return builder;
    }

    /**
     * 显示用户存档的Dialog
     */
    public static Dialog showUserSaveDialog(Context context, final View.OnClickListener clickListener) {
        // Confirm/cancel for a user save. The dialog is returned after show for the caller to
        // hold.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_user_save);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
        return builder;
    }

    /**
     * 显示跳转到登录Dialog
     */
    public static Dialog showGotoLoginDialog(Context context, final View.OnClickListener clickListener) {
        // Prompt to log in. OK and Cancel both forward to the listener, and the returned dialog is
        // already showing.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_goto_login);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
        return builder;
    }

    /**
     * Asks the user to confirm a name and an ID number. The number is shown in groups of five,
     * five, five and three characters.
     */
    public static Dialog showEnsureInfoDialog(Context context, String name, String idcard, final View.OnClickListener clickListener) {
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_ensure_info_layout);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        TextView nameTv = (TextView) builder.findViewById(R.id.name);
        nameTv.setText(name);
        TextView idcardTv = (TextView) builder.findViewById(R.id.idcard);
        // idcard must hold at least 18 characters, or substring throws. For example,
        // "012345678901234567" is shown as "01234 56789 01234 567", and characters after the 18th
        // are dropped.
        idcardTv.setText(idcard.substring(0, 5) + " " + idcard.substring(5, 10) + " " + idcard.substring(10, 15) + " " + idcard.substring(15, 18));
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        // Cancel only closes the dialog and does not notify the listener. Only OK reaches the
        // caller.
        builder.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        // Outside taps do not close this dialog. The back key still can, since the dialog stays
        // cancelable.
        builder.setCanceledOnTouchOutside(false);
        builder.show();
        return builder;
    }

    /**
     * 显示社区操作对话框
     */
    public static void showCommunityDialog(Context context, View.OnClickListener clickListener) {
        // Community action sheet with return, copy, report and cancel entries. All four forward
        // the view and dismiss.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        };
        dialog.setContentView(R.layout.dialog_community);
        dialog.findViewById(R.id.btn_return).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_copy).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_report).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        dialog.show();
    }

    /**
     * 显示用户位置
     */
    public static void showUserLocationDialog(Context context, final View.OnClickListener clickListener) {
        // Location prompt where only OK is forwarded and Cancel just closes.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_user_location);

        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.btn_ok).setOnClickListener(l);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示头像选择
     */
    public static void showHeadIconDialog(Context context, final View.OnClickListener clickListener) {
        // Avatar menu with view, upload and pick entries that forward and close. Cancel closes
        // without notifying.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_head_icon);
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.tv_look_big_icon).setOnClickListener(l);
        dialog.findViewById(R.id.tv_upload_icon).setOnClickListener(l);
        dialog.findViewById(R.id.tv_select_icon).setOnClickListener(l);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示 well / spare 二选一对话框
     *
     * @param wellPub 为 true 时默认选中 well 项
     */
    public static void showFlowDialog(Context context, boolean wellPub, final View.OnClickListener clickListener) {
        // Two-way picker in which a check mark marks the current choice. wellPub selects which
        // mark starts visible.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_flow);
        final ImageView wellRight = (ImageView) dialog.findViewById(R.id.well_right);
        final ImageView spareRight = (ImageView) dialog.findViewById(R.id.spare_right);
        if (wellPub) {
            wellRight.setVisibility(View.VISIBLE);
            spareRight.setVisibility(View.GONE);
        } else {
            wellRight.setVisibility(View.GONE);
            spareRight.setVisibility(View.VISIBLE);
        }
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                // The tapped option's mark is switched on and the other's off before the listener
                // runs. The dialog then closes in the same handler.
                if (i == R.id.well) {
                    wellRight.setVisibility(View.VISIBLE);
                    spareRight.setVisibility(View.GONE);
                } else if (i == R.id.spare) {
                    spareRight.setVisibility(View.VISIBLE);
                    wellRight.setVisibility(View.GONE);
                }

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.well).setOnClickListener(l);
        dialog.findViewById(R.id.spare).setOnClickListener(l);
        dialog.show();
    }

    /**
     * 显示广告
     */
    public static void showAdDialog(final Context context, final AdItem adItem) {
        // Image ad dialog that can only be closed through its two images, since back and outside
        // taps are disabled.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_show_img);
        dialog.setCancelable(false);
        final ImageView showImg = (ImageView) dialog.findViewById(R.id.btn_show_img);
        final ImageView closeImg = (ImageView) dialog.findViewById(R.id.img_show_close);

        // 两张图片都加载完成后才显示对话框
        if (adItem != null) {
            // showAdDialog never calls dialog.show() itself; showing is left to AdImageTarget. If
            // adItem is null no load starts, so the dialog is built but never shown. The
            // calling context is given to Glide, so the loads run under the lifecycle of the
            // calling screen.
            mainAdImageLoaded = false;
            closeAdImageLoaded = false;
            // Index 0 is the main image and index 1 is the close image. The targets use these
            // indices to set the matching static flag.
            Glide.with(context).load(adItem.imageUrl).asBitmap().into(new AdImageTarget(showImg, context, dialog, adItem, 0));
            Glide.with(context).load(adItem.closeImageUrl).asBitmap().into(new AdImageTarget(closeImg, context, dialog, adItem, 1));
        }
        dialog.findViewById(R.id.btn_show_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the main image closes the dialog first and then hands the ad to
                // CommonUtils.handleAdClick. With a null adItem it only closes.
                dialog.dismiss();
                if (adItem != null) {
                    CommonUtils.handleAdClick(context, adItem);
                }

            }
        });
        dialog.findViewById(R.id.img_show_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示绑定手机
     */
    public static void showBindPhoneDialog(Context context, View.OnClickListener clickListener) {
        // Bind-phone prompt where OK forwards to the listener and Cancel only closes.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_bandphone);
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.btn_ok).setOnClickListener(l);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One-button notice that closes on OK and reports nothing to the caller.
     */
    public static void showPredictionFirstDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.predictionfirstdialog);
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.btn_ok).setOnClickListener(l);
        dialog.show();
    }

    /**
     * 显示跳转到登录Dialog
     */
    public static void showGotoLoginWithMessageDialog(Context context, String message, final View.OnClickListener clickListener) {
        // Reuses the login-prompt layout as a one-button message box. The body becomes the given
        // message and the OK label becomes "确认".
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_goto_login);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        ((TextView) builder.findViewById(R.id.content)).setText(message);
        ((TextView) builder.findViewById(R.id.btn_ok)).setText("确认");
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        // Cancel is hidden, so OK is the only visible button. The back key can still close the
        // dialog without reaching the listener.
        builder.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Tip dialog with caller text. OK and Cancel both forward the view and dismiss, and the dialog
     * is returned.
     */
    public static Dialog showWeixinTipDialog(Context context, final View.OnClickListener clickListener, String msg) {
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_weixin_tip);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        TextView msgTv = (TextView) builder.findViewById(R.id.content);
        msgTv.setText(msg);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(cl);
        builder.show();
        return builder;
    }

    /**
     * Lists medals in a scrolling list inside a dialog, with the count in the header.
     */
    public static Dialog showHonorMoreDialog(Context context, List<MineInfo.Medal> data, String awardNum) {
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_honor_more);
        TextView tvHonorNum = (TextView) builder.findViewById(R.id.tv_dialog_honor_more_num);
        // For example, awardNum "5" gives the header "荣耀勋章(5)个".
        tvHonorNum.setText(StringUtil.join("荣耀勋章(", awardNum, ")个"));
        XRecyclerView xrvMore = (XRecyclerView) builder.findViewById(R.id.xrv_honor_more);
        HonorMoreAdapter honorMoreAdapter = new HonorMoreAdapter(context, data);
        xrvMore.setLayoutManager(new LinearLayoutManager(context));
        // Load-more and pull-to-refresh are both switched off, so the list shows exactly the given
        // data.
        xrvMore.setLoadingMoreEnabled(false);
        xrvMore.setPullRefreshEnabled(false);
        xrvMore.setAdapter(honorMoreAdapter);
        builder.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
        return builder;
    }

    /**
     * Shows an expert's avatar, name, award count and recent medals. The avatar is loaded by Glide
     * into the header image.
     */
    public static Dialog showAddHonorDialog(Context context, String headIconUrl, String expertName, String awardNum, List<MineInfo.MedalIssue> data, int more) {
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.dialog_add_honor);
        ImageView ivHead = (ImageView) builder.findViewById(R.id.iv_honor_more_head);
        TextView tvExpertName = (TextView) builder.findViewById(R.id.tv_item_current_forecast_name);
        TextView tvAwardNum = (TextView) builder.findViewById(R.id.tv_item_current_forecast_num);
        TextView tvContent = (TextView) builder.findViewById(R.id.tv_item_item_honor_content);
        TextView tvMore = (TextView) builder.findViewById(R.id.tv_item_item_honor_more);
        Glide.with(context).load(headIconUrl).into(ivHead);
        tvExpertName.setText(expertName);
        tvAwardNum.setText(awardNum);
        StringBuilder sb = new StringBuilder();
        // Each item gives "issue   title", with three spaces, and items are joined by newlines
        // with none at the end. For example, issues A1 and A2 with titles T1 and T2 give "A1
        // T1\nA2   T2". data must be non-null.
        for (int i = 0; i < data.size(); i++) {
            sb.append(data.get(i).issue + "   " + data.get(i).title + (i < data.size() - 1 ? "\n" : ""));
        }
        // The "more" view is made visible when more is 4 or above. Below that its layout
        // visibility is left alone.
        if (more >= 4) {
            tvMore.setVisibility(View.VISIBLE);
        }
        tvContent.setText(sb.toString());
        builder.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
        return builder;
    }


    /**
     * 显示报错对话框
     */
    public static Dialog showErrorTipDialog(Context context, final View.OnClickListener clickListener, String msg) {
        // Single-button error dialog that shows msg. OK forwards to the listener and closes.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.error_tip_dialog);

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        builder.findViewById(R.id.btn_ok).setOnClickListener(cl);
        TextView msgTv = (TextView) builder.findViewById(R.id.content);
        msgTv.setText(msg);
        builder.show();
        return builder;
    }

    /**
     * 显示拍照对话框
     */
    public static Dialog showPersonPictureDialog(Context context, int type, final View.OnClickListener clickListener) {
        // Photo instructions for identity verification, where type selects the hint text and
        // sample image.
        final Dialog builder = new Dialog(context, R.style.common_dialog);
        builder.setContentView(R.layout.popupwindow_person_picture);

        ImageView ivPersonPicture = (ImageView) builder.findViewById(R.id.iv_person_picture);
        TextView tvTextHint = (TextView) builder.findViewById(R.id.tv_text_hint);
        ImageView closeImg = (ImageView) builder.findViewById(R.id.dismiss);

        // 1 selects the front-side hint and image, 2 the reverse side, and 3 the hand-held photo.
        // Any other value leaves the layout's defaults.
        if (type == 1) {
            tvTextHint.setText("* 确保能清晰的看本人出身份证正面的文字。");
            ivPersonPicture.setImageDrawable(context.getResources().getDrawable(R.drawable.infront));
        } else if (type == 3) {
            tvTextHint.setText("* 请双手手持身份证，确保能清晰的看出本人身份证头像和真人头像。 ");
            ivPersonPicture.setImageDrawable(context.getResources().getDrawable(R.drawable.inhand));
        } else if (type == 2) {
            tvTextHint.setText("* 确保能清晰的看出本人身份证反面的文字。");
            ivPersonPicture.setImageDrawable(context.getResources().getDrawable(R.drawable.reverse));
        }

        View.OnClickListener cl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                builder.dismiss();
            }
        };
        Button btn_takepicture = (Button) builder.findViewById(R.id.btn_take_picture);
        btn_takepicture.setOnClickListener(cl);

        // The close icon only dismisses. Only the take-picture button reaches the listener.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        builder.setCanceledOnTouchOutside(false);
        builder.show();
        return builder;
    }

    /**
     * 显示预测引导对话框
     */
    public static Dialog showPredictionLeadDialog(Context context, final View.OnClickListener clickListener) {
        // First step of a guide: "next" forwards and closes, while the delete icon just closes.
        // Outside taps are ignored.
        final Dialog dialog = new Dialog(context, R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_prediction_lead_first_layout);
        ImageView ivDelete = (ImageView) dialog.findViewById(R.id.iv_prediction_lead_delete);
        TextView tvNext = (TextView) dialog.findViewById(R.id.tv_prediction_lead_next);

        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dialog.dismiss();
            }
        };

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvNext.setOnClickListener(listener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * 显示更新窗口
     */
    public static Dialog showUpdateVersionDialog(final Context context, boolean forceUpdate, String title, String description,
                                                 String buttonText, final View.OnClickListener listener, final OnDismissListener dismissListener) {
        // Update prompt with a caller-defined headline, description and button label. The dialog
        // is returned so the caller can control it.
        final Dialog dialog = new Dialog(context, R.style.common_bg_dialog);
        dialog.setContentView(R.layout.dialog_update_version);
        LinearLayout llClose = (LinearLayout) dialog.findViewById(R.id.ll_close);
        TextView tvUpdate = (TextView) dialog.findViewById(R.id.btn_update);
        TextView tvVersion = (TextView) dialog.findViewById(R.id.version);
        TextView tvDescription = (TextView) dialog.findViewById(R.id.description);

        tvUpdate.setText(buttonText);
        // An empty title falls back to the generic "发现新版本啦" headline.
        tvVersion.setText(TextUtils.isEmpty(title) ? "发现新版本啦" : title);
        tvDescription.setText(description);

        // A forced update hides the close row. Because the dialog is also neither cancelable nor
        // closable by outside taps, it can then only be closed by the caller.
        if (forceUpdate) {
            llClose.setVisibility(View.GONE);
        } else {
            llClose.setVisibility(View.VISIBLE);
        }
        // The update button forwards to the listener but does not dismiss, so closing after an
        // update click is left to the caller.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        // Closing logs CLOSE_NEXT and stores a closed flag plus the current time in milliseconds
        // before dismissing.
        llClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("CLOSE_NEXT", context);
                // 记录用户关闭及关闭时间
                PrefsManager.getInstance().putBoolean("_is_user_close_", true);
                PrefsManager.getInstance().putLong("_data_user_close_", System.currentTimeMillis());
                dialog.dismiss();
            }
        });
        tvUpdate.setOnClickListener(onClickListener);
        dialog.setCanceledOnTouchOutside(false);
        // The caller's dismiss listener is attached to the dialog, so it runs on the close-row
        // path and whenever the caller dismisses.
        dialog.setOnDismissListener(dismissListener);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }


    /**
     * Glide bitmap target for one ad image. It sizes the image view, sets its static load flag and
     * shows the dialog once both images are in.
     */
    static class AdImageTarget extends SimpleTarget<Bitmap> {
        ImageView imageView;
        Context context;
        Dialog dialog;
        AdItem adItem;
        int imageIndex;

        public AdImageTarget(ImageView imageView, Context context, Dialog dialog, AdItem adItem, int imageIndex) {
            this.imageView = imageView;
            this.context = context;
            this.dialog = dialog;
            this.adItem = adItem;
            this.imageIndex = imageIndex;
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // The bitmap is shown first. ImageScaleUtil.compute is then called with it before its
            // scaled width and height are read and applied to the view's layout params.
            imageView.setImageBitmap(resource);
            ImageScaleUtil.compute(context, resource);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = ImageScaleUtil.getScaledWidth();
            layoutParams.height = ImageScaleUtil.getScaledHeight();
            imageView.setLayoutParams(layoutParams);
            // imageIndex picks which static flag to set, 0 for the main image and 1 for the close
            // image. Any other value sets neither.
            if (imageIndex == 0) {
                mainAdImageLoaded = true;
            } else if (imageIndex == 1) {
                closeAdImageLoaded = true;
            }
            // Both flags are static; each call of showAdDialog clears them. The dialog is shown
            // the first time both are true, so nothing shows until the main image and the close
            // image have each loaded.
            if (mainAdImageLoaded && closeAdImageLoaded) {
                dialog.show();
            }
        }
    }
}
