// Stand-in for the old WeChat SDK (libammsdk) class com.tencent.mm.sdk.openapi.WXAPIFactory, with the WeChat app itself played by the test:
// requests handed over are recorded in `requests`, `installed` is what the install check answers (true unless a test sets it),
// and an answer reaches the app only through respIntent(...), the intent WeChat would start <package>.wxapi.WXEntryActivity with.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
    private static final String KEY_TYPE = "_wxapi_command_type";
    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String KEY_AUTH_CODE = "_wxapi_sendauth_resp_token";
    private static final int TYPE_AUTH = 1;
    private static final int TYPE_SEND = 2;

    /** What isWXAppInstalled answers. */
    public static boolean installed = true;

    /** Every request handed to sendReq, oldest first. */
    public static final List<Request> requests = new ArrayList<Request>();

    /** One request as WeChat received it. */
    public static class Request {
        /** "session", "timeline" or "auth". */
        public String type;
        public String title;
        public String description;
        public String url;
        /** The thumbnail of a web page, or the shared image. */
        public Bitmap image;
        public String appId;
        public BaseReq req;
    }

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(appId);
    }

    /** The intent WeChat starts the app's wxapi.WXEntryActivity with to deliver resp (a SendMessageToWX.Resp or SendAuth.Resp). */
    public static Intent respIntent(Context context, BaseResp resp) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtra(KEY_TYPE, resp instanceof SendAuth.Resp ? TYPE_AUTH : TYPE_SEND);
        intent.putExtra(KEY_ERR_CODE, resp.errCode);
        intent.putExtra(KEY_ERR_STR, resp.errStr);
        intent.putExtra(KEY_TRANSACTION, resp.transaction);
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra(KEY_AUTH_CODE, ((SendAuth.Resp) resp).code);
        }
        return intent;
    }

    private static class Api implements IWXAPI {
        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Request r = new Request();
            r.appId = appId;
            r.req = req;
            if (req instanceof SendAuth.Req) {
                r.type = "auth";
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                r.type = send.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session";
                if (send.message != null) {
                    r.title = send.message.title;
                    r.description = send.message.description;
                    r.image = send.message.thumbImage;
                    if (send.message.mediaObject instanceof WXWebpageObject) {
                        r.url = ((WXWebpageObject) send.message.mediaObject).webpageUrl;
                    } else if (send.message.mediaObject instanceof WXImageObject) {
                        r.image = ((WXImageObject) send.message.mediaObject).bitmap;
                    }
                }
            }
            requests.add(r);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(KEY_TYPE) || handler == null) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(KEY_TYPE, 0) == TYPE_AUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(KEY_AUTH_CODE);
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(KEY_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(KEY_ERR_STR);
            resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
