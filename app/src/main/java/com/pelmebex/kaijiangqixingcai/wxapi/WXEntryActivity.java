package com.pelmebex.kaijiangqixingcai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.WxRespHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers a share or a login by starting this activity of the app's package; the answer goes to
 * the listener that the share or login left in ApiPathMap.pendingWxListener.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SysInfo.weixinAppId);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WxRespHandler listener = ApiPathMap.pendingWxListener;
        if (listener != null) {
            listener.onResp(resp);
        }
    }
}
