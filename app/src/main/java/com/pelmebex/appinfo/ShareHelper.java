/*
 * Sends share content to WeChat, QQ, Qzone, Weibo or the system chooser through one shared
 * instance. Each channel picks link or text mode when ShareInfo.localImagePath is empty and image
 * mode otherwise. Most share methods store their ShareInfo in pendingInfo so that the QQ listener
 * and WxRespListener can log a success event for the last share started. The WeChat and Tencent
 * SDK clients are created on first use and then reused, and local files become URIs through
 * toContentUri before going onto an intent.
 */
package com.pelmebex.appinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.WxRespHandler;
import com.pelmebex.kotlin.stats.Analytics;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享帮助类：
 * 1. 微信、朋友圈
 * 2. 新浪微博、QQ好友、QQ空间
 * 3. 系统分享
 */
public class ShareHelper {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static ShareHelper instance = new ShareHelper();

    public static ShareHelper getInstance() {
        return instance;
    }

    private ShareHelper() {
    }

    //
    // 微信
    private IWXAPI wxApi = null;

    public IWXAPI getWxApi(Context context) {
        // Built and registered with the WeChat app id only on the first call, using that first
        // context; later contexts are ignored.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, SysInfo.weixinAppId);
            wxApi.registerApp(SysInfo.weixinAppId);
        }

        return wxApi;
    }

    //
    // QQ
    private Tencent tencent = null;

    public Tencent getTencent(Context context) {
        if (tencent == null) {
            // Uses the application context so the cached client does not hold on to the calling
            // activity.
            tencent = Tencent.createInstance(SysInfo.qqAppId, context.getApplicationContext());
        }

        return tencent;
    }

    /**
     * Shared result listener for shareToQq and both Qzone shares; a success event is logged only
     * when pendingInfo is set.
     */
    private IUiListener qqListener = new IUiListener() {

        @Override
        public void onComplete(Object arg0) {
            Toast.makeText(DoubleBallApplication.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
            if (pendingInfo != null) {
                Analytics.INSTANCE.trackEvent("", "", "分享成功",
                        new String[]{"分享途径", pendingInfo.channel,
                        "文章名称", pendingInfo.title,
                        "文章来源", pendingInfo.source});
            }
        }

        @Override
        public void onError(UiError arg0) {
            Toast.makeText(DoubleBallApplication.getInstance(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(DoubleBallApplication.getInstance(), "取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 分享信息
     */
    public ShareInfo pendingInfo;

    public IUiListener getQqListener() {
        return qqListener;
    }

    /**
     * 微博分享
     *
     * @param context
     * @param shareDialog
     * @param info
     */
    public void shareToWeibo(Context context, Dialog shareDialog, ShareInfo info) {
        // Without the Weibo app installed, only a toast is shown and nothing is launched.
        if (ShareAppChecker.isWeiboInstalled(context)) {
            try {
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                String desc;
                if (TextUtils.isEmpty(info.localImagePath)) {
                    intent.setType("text/plain"); // 纯文本
                    // Text mode joins title, two spaces, summary and URL, with no separator
                    // between summary and URL.
                    desc = "#旺彩" + context.getString(R.string.app_name) + "#" + info.title + "  " + info.summary + info.targetUrl;
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
                } else {
                    intent.setType("image/*");
                    // toContentUri returns null for a missing file, and the intent then carries no
                    // usable stream.
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, toContentUri(info.localImagePath));
                }

                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

                // Sending straight to the Weibo package skips the chooser; if no matching activity
                // exists, startActivity throws and the catch shows a toast.
                intent.setPackage("com.sina.weibo");
                context.startActivity(intent);

                // 记录分享成功的统计数据
                EventLogger.logEventPair("SHARE", "ok-page-type", info.page + "-" + info.channel, context);

                // Dismissed only after a successful launch, so the dialog stays open when the
                // share fails.
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            } catch (Exception e) {
                CommonUtils.showToast("对不起,无法用微博分享.", context);
            }
        } else {
            CommonUtils.showToast("无法打开微博,请先安装微博.", context);
        }
    }

    public void shareToQqApp(Context context, ShareInfo info) {
        // pendingInfo is set before the install check, so it changes even when nothing is shared.
        pendingInfo = info;
        if (ShareAppChecker.isQqInstalled(context)) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                if (TextUtils.isEmpty(info.localImagePath)) {
                    intent.setType("text/plain");
                    String desc = "#旺彩" + context.getString(R.string.app_name) + "#" + info.title + "  " + info.summary + info.targetUrl;
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
                } else {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, toContentUri(info.localImagePath));
                }

                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                // Targets QQ's share entry activity explicitly; the event is logged once the
                // activity starts, not when QQ confirms the share.
                intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                context.startActivity(intent);

                // 记录分享统计数据
                EventLogger.logEventPair("SHARE", "ok-page-type", info.page + "-" + info.channel, context);
            } catch (Exception e) {
                CommonUtils.showToast("对不起,无法用qq分享.", context);
            }
        } else {
            CommonUtils.showToast(ResourceUtil.getString(R.string.no_open_qq), context);
        }
    }

    public void shareToQq(Activity context, ShareInfo info) {
        pendingInfo = info;
        // 分享内容
        Bundle params = new Bundle();
        // Goes through the Tencent SDK: req_type 1 sends a link card with title, summary, URL and
        // the app icon, while req_type 5 sends a local image; the result arrives in qqListener.
        if (TextUtils.isEmpty(info.localImagePath)) {
            params.putInt("req_type", 1);
            params.putString("title", info.title);
            params.putString("summary", info.summary);
            params.putString("targetUrl", info.targetUrl);
            params.putString("imageUrl", "https://p.shareicons.example/app-icon/" + SysInfo.packageName + ".png");
        } else {
            // 分享图片，参数是本地图片路径
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", info.localImagePath);
        }

        // Needs an Activity because the SDK launches QQ from it.
        getTencent(context).shareToQQ(context, params, qqListener);
    }

    public void shareToQzone2(Context context, ShareListener listener, ShareInfo info) {
        pendingInfo = info;
        // The context is cast to Activity in both branches, so callers must pass an Activity.
        if (CommonUtils.isQqInstalled(context)) {
            // 分享参数
            Bundle params = new Bundle();
            ArrayList<String> imagesUrls = new ArrayList<String>();
            if (TextUtils.isEmpty(info.localImagePath)) {
                // Link mode posts through shareToQzone with the getLotteryLogoUrl image as its
                // only picture; image mode uses publishToQzone with req_type 3 and the local path.
                params.putInt("req_type", 1);
                params.putString("title", info.title);
                params.putString("summary", info.summary);
                params.putString("targetUrl", info.targetUrl);
                imagesUrls.add(CommonUtils.getLotteryLogoUrl(context.getPackageName()));
                params.putStringArrayList("imageUrl", imagesUrls);
                getTencent(context).shareToQzone((Activity) context, params, qqListener);
            } else {
                // 分享图片，参数是本地图片路径
                params.putInt("req_type", 3);
                imagesUrls.add(info.localImagePath);
                params.putStringArrayList("imageUrl", imagesUrls);
                getTencent(context).publishToQzone((Activity) context, params, qqListener);
            }

            // Shown after the SDK call returns, whichever branch was taken.
            CommonUtils.showToast("正在为您打开QQ，请稍候。", context);
        } else {
            CommonUtils.showToast("无法打开qq,请先安装qq.", context);
        }
    }

    /**
     * 微信分享
     *
     * @param context
     * @param info
     * @param type
     */
    public boolean shareToWeChat(Context context, ShareInfo info, String type) {//type wxtimeline  朋友圈
        pendingInfo = info;
        WXMediaMessage msg = null;
        // Link mode sends a web page with the app icon as thumbnail; image mode decodes
        // cachedImagePath when it is set and localImagePath otherwise.
        if (TextUtils.isEmpty(info.localImagePath)) {
            WXWebpageObject wxObj = new WXWebpageObject();
            wxObj.webpageUrl = info.targetUrl;
            msg = new WXMediaMessage(wxObj);
            msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        } else {
            // 有小图路径时优先使用小图
            WXImageObject wxObj = new WXImageObject(BitmapFactory.decodeFile(TextUtils.isEmpty(info.cachedImagePath) ? info.localImagePath : info.cachedImagePath));
            msg = new WXMediaMessage(wxObj);
        }

        msg.title = info.title;
        msg.description = info.summary;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds labels the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // Only the exact string "wxtimeline" posts to the timeline; any other value, null
        // included, sends to a chat.
        if ("wxtimeline".equals(type)) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        // 如果没装微信，那么，肯定没打开
        boolean bSuccessOpen = true;
        IWXAPI api = getWxApi(context);
        // Returns false only when WeChat is missing; true means the request was handed over, and
        // the outcome arrives later through WxRespListener.
        if (!api.isWXAppInstalled()) {
            CommonUtils.showToast("无法打开微信，请先安装微信。", context);
            bSuccessOpen = false;
        } else {
            CommonUtils.showToast("正在为您打开微信，请稍候。", context);
            api.sendReq(req);
        }

        return bSuccessOpen;
    }

    /**
     * 通过系统分享 Intent 分享，contentType 为 TYPE_TEXT（文字）或 TYPE_IMAGE（图片）
     *
     * @param toPkName
     * @param toClassName
     * @param info
     * @param contentType
     */
    private void startShareIntent(Context context, String toPkName, String toClassName, ShareInfo info, int contentType) {
        // Called only by the WeChat session and timeline helpers. A contentType that is neither
        // TYPE_TEXT nor TYPE_IMAGE leaves the MIME type unset and adds only subject and text.
        pendingInfo = info;
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        if (contentType == TYPE_TEXT) {
            intent.setType("text/plain"); // 纯文本
        } else if (contentType == TYPE_IMAGE) {
            intent.setType("image/*");

            Uri shareImageUri = null;
            if (TextUtils.isEmpty(info.localImagePath)) {
                // With no local image, the app icon is written into MediaStore to get a shareable
                // URI; insertImage may return null, and the stream extra is then null.
                Bitmap bitmap = ((BitmapDrawable) (context.getResources().getDrawable(R.drawable.icon))).getBitmap();
                String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
                shareImageUri = path == null ? null : Uri.parse(path);
            } else {
                shareImageUri = toContentUri(info.localImagePath);
            }

            intent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            // Image mode also adds a "Kdescription" extra holding the title and URL.
            intent.putExtra("Kdescription", info.title + "  " + info.targetUrl);
        }

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, info.title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, info.title + "  " + info.targetUrl);
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        // A package name sends the intent to the named component; an empty one opens the system
        // chooser titled with info.title.
        if (!TextUtils.isEmpty(toPkName)) {
            intent.setComponent(new ComponentName(toPkName, toClassName));
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, info.title));
        }
    }

    private Uri toContentUri(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            // API 24 and later get a FileProvider URI under the authority packageName +
            // ".provider"; older versions get a plain file URI. A missing path or a directory
            // gives null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                return FileProvider.getUriForFile(DoubleBallApplication.getInstance(), SysInfo.packageName + ".provider", file);
            }

            return Uri.fromFile(file);
        } else {
            return null;
        }
    }

    /**
     * Accepted contentType values for startShareIntent.
     */
    public static int TYPE_TEXT = 0;
    public static int TYPE_IMAGE = 1;

    public void shareToWeChatSession(Context context, ShareInfo info, int contentType) {
        // Hands the intent to WeChat's chat share screen; contentType should be TYPE_TEXT or
        // TYPE_IMAGE.
        startShareIntent(context, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", info, contentType);
    }

    public void shareToWeChatTimeline(Context context, ShareInfo info, int contentType) {
        // Same as the session helper but targets WeChat's timeline share screen.
        startShareIntent(context, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", info, contentType);
    }

    /**
     * Turns a WeChat response into ShareListener calls and toasts.
     */
    public static class WxRespListener implements WxRespHandler {
        private ShareListener listener;

        public WxRespListener(ShareListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResp(BaseResp resp) {
            // Success logs analytics for pendingInfo and calls notifySuccess, while cancel and
            // auth denied both call notifyFailure. Any other code does nothing here but still
            // clears the pending listener below.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ShareInfo info = ShareHelper.getInstance().pendingInfo;
                    if (info != null) {
                        Analytics.INSTANCE.trackEvent("", "", "分享成功",
                                new String[]{"分享途径", info.channel,
                                "文章名称", info.title,
                                "文章来源", info.source});
                    }

                    listener.notifySuccess();
                    Toast.makeText(DoubleBallApplication.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Logger.debug("share", "WXEntryActivity onResp cancel");
                    listener.notifyFailure();
                    Toast.makeText(DoubleBallApplication.getInstance(), "取消分享", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Logger.debug("share", "WXEntryActivity onResp auth denied");
                    listener.notifyFailure();
                    Toast.makeText(DoubleBallApplication.getInstance(), "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            // Cleared after every response, whatever its code.
            ApiPathMap.pendingWxListener = null;
        }
    }

    /**
     * Forwards only completion to the ShareListener; errors and cancels are ignored.
     */
    public static class QqShareListener implements IUiListener {
        private ShareListener listener;

        public QqShareListener(ShareListener listener) {
            this.listener = listener;
        }

        @Override
        public void onComplete(Object arg0) {
            listener.notifyQqSuccess();
        }

        @Override
        public void onError(UiError arg0) {
        }

        @Override
        public void onCancel() {
        }
    }

    public static void shareText(Context context, String desc) {
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context must be an Activity; the intent has no
        // explicit target.
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain"); // 纯文本
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);

        context.startActivity(intent);
    }
}
