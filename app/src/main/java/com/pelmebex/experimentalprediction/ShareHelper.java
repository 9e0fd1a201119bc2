/*
 * Sends a web page link to a WeChat chat, WeChat moments, QQ or Qzone through one shared instance.
 * The WeChat and QQ SDK objects are created on first use and then reused for the rest of the
 * process. The WeChat methods return whether the request was sent. The QQ methods report through
 * one listener, which shows a toast with the result, posts a ShareResultEvent on RxBus and logs an
 * analytics event labelled with shareTag.
 */
package com.pelmebex.experimentalprediction;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.doubleball.RxBus;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享协助程序,用于封装微信和QQ分享操作
 * 
 */
public class ShareHelper
{
    public static boolean sharing = false;
    /**
     * The channel label written into the QQ listener's analytics events; it is read when a
     * callback arrives, so each event carries whatever value the field holds at that moment.
     */
    public static String shareTag = "";
    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static ShareHelper instance = new ShareHelper();
    
    public static ShareHelper getInstance()
    {
        return instance;
    }
    
    private ShareHelper()
    {
        
    }
    
    private IWXAPI wxApi = null;
    
    private Tencent tencent = null;
    
    /**
     * Creates the WeChat API and registers the app id with it on the first call; later calls
     * return the same object and ignore the context they pass.
     */
    public IWXAPI getWxApi(Context context)
    {
        if (wxApi == null)
        {
            wxApi = WXAPIFactory.createWXAPI(context, SysInfo.weixinAppId);
            wxApi.registerApp(SysInfo.weixinAppId);
        }
        return wxApi;
    }
    
    /**
     * Built from the application context, so the cached instance holds the application rather than
     * the first caller's activity.
     */
    public Tencent getTencent(Context context)
    {
        if (tencent == null)
        {
            tencent = Tencent.createInstance(SysInfo.qqAppId, context.getApplicationContext());
        }
        return tencent;
    }
    /**
     * @param context
     * @param title
     *            分享消息标题
     * @param desp
     *            分享消息描述
     * @param url
     *            链接URL
     * @param imgPath
     *            图片路径
     * @return 微信已安装并已发送请求时返回 true
     */
    public boolean shareToSession(Context context, String title, String desp, String url, String imgPath)
    {
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        localWXWebpageObject.webpageUrl = url;
        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
        localWXMediaMessage.title = title;
        localWXMediaMessage.description = desp;
        // A non-empty imgPath is decoded from a file on disk; an empty or null one falls back to
        // the app's icon drawable for the thumbnail.
        if (!TextUtils.isEmpty(imgPath))
        {
            localWXMediaMessage.setThumbImage(BitmapFactory.decodeFile(imgPath));
        }
        else
        {
            localWXMediaMessage.setThumbImage(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon));
        }
        
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the request's transaction id.
        localReq.transaction = String.valueOf(System.currentTimeMillis());
        localReq.message = localWXMediaMessage;
        // WXSceneSession sends the link to a chat; shareToTimeline builds the same request and
        // differs only in its scene.
        localReq.scene = SendMessageToWX.Req.WXSceneSession;
        
        IWXAPI wxApi = getWxApi(context);
        // The request is built first but sent only when WeChat is installed; without WeChat a
        // toast asks the user to install it and the method returns false.
        if (!wxApi.isWXAppInstalled())
        {
            CommonUtils.showToast("无法打开微信，请先安装微信。", context);
            return false;
        }
        else
        {
            CommonUtils.showToast("正在为您打开微信，请稍候。", context);
            wxApi.sendReq(localReq);
        }
        return true;
    }
    
    /**
     * @param context
     * @param title
     *            分享消息标题
     * @param desp
     *            分享消息描述
     * @param url
     *            链接URL
     * @param imgPath
     *            图片路径
     * @return 微信已安装并已发送请求时返回 true
     */
    public boolean shareToTimeline(Context context, String title, String desp, String url, String imgPath)
    {
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        localWXWebpageObject.webpageUrl = url;
        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
        localWXMediaMessage.title = title;
        localWXMediaMessage.description = desp;
        if (!TextUtils.isEmpty(imgPath))
        {
            localWXMediaMessage.setThumbImage(BitmapFactory.decodeFile(imgPath));
        }
        else
        {
            localWXMediaMessage.setThumbImage(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon));
        }
        
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        localReq.transaction = String.valueOf(System.currentTimeMillis());
        localReq.message = localWXMediaMessage;
        // The timeline scene posts to moments; every other step matches shareToSession.
        localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
        
        IWXAPI wxApi = getWxApi(context);
        if (!wxApi.isWXAppInstalled())
        {
            CommonUtils.showToast("无法打开微信，请先安装微信。", context);
            return false;
        }
        else
        {
            CommonUtils.showToast("正在为您打开微信，请稍候。", context);
            wxApi.sendReq(localReq);
        }
        
        return true;
    }
    
    /**
     * Returns the listener that shareToQq and shareToQzone3 hand to the SDK.
     */
    public IUiListener getQqListener() {
    	return qqListener;
    }
    
    /**
     * One listener serves both QQ and Qzone shares and posts -1 on failure, 1 on cancel and 2 on
     * success. Its toasts use the application instance, so they need no activity.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onError(UiError e)
        {
            Toast.makeText(DoubleBallApplication.getInstance(), "分享失败", Toast.LENGTH_SHORT).show();
            RxBus.getInstance().post(new ShareResultEvent(-1));
            PredictionAnalytics.trackEventWithPairs("分享", "分享方式", shareTag, "分享结果", "失败");
        }
        
        @Override
        public void onComplete(Object arg0)
        {
        	// Only a completed share resets the view quota.
        	ViewQuotaManager.getInstance().resetQuota();
            Toast.makeText(DoubleBallApplication.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
            RxBus.getInstance().post(new ShareResultEvent(2));
            PredictionAnalytics.trackEventWithPairs("分享", "分享方式", shareTag, "分享结果", "成功");
        }
        
        @Override
        public void onCancel()
        {
            Toast.makeText(DoubleBallApplication.getInstance(), "取消分享", Toast.LENGTH_SHORT).show();
            RxBus.getInstance().post(new ShareResultEvent(1));
            PredictionAnalytics.trackEventWithPairs("分享", "分享方式", shareTag, "分享结果", "取消");
        }
    };
    
    /**
     * 分享到QQ
     * @param activity
     * @param title
     * @param desp
     * @param url
     * @param imageUrl
     */
    public void shareToQq(final Activity activity, String title, String desp, String url, String imageUrl) {
        Bundle bundle = new Bundle();
        // The remaining keys carry the title, the summary, the target link and the single image
        // URL.
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", desp);
        bundle.putString("targetUrl", url);
        bundle.putString("imageUrl", imageUrl);
        getTencent(activity).shareToQQ(activity, bundle, getQqListener());
    }
    
    /**
     * 分享到QQ空间
     * @param activity
     * @param title
     * @param desp
     * @param url
     * @param imageUrl
     */
    public void shareToQzone3(final Activity activity, String title, String desp, String url, String imageUrl) {
         Bundle params = new Bundle();
         params.putString("title", title);
         params.putString("summary", desp);
         params.putString("targetUrl", url);
         // Qzone takes its images as a list, which here holds only the one imageUrl.
         ArrayList<String> imageUrls = new ArrayList<String>();
         imageUrls.add(imageUrl);
         params.putStringArrayList("imageUrl", imageUrls);
         getTencent(activity).shareToQzone(activity, params, getQqListener());
    }
}
