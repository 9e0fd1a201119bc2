// Stand-in for the old WeChat SDK (libammsdk) interface com.tencent.mm.sdk.openapi.IWXAPI: the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request to WeChat. The stand-in records it in WXAPIFactory.requests; no answer comes by itself. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that starts the app's wxapi.WXEntryActivity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
