package com.pelmebex.core.util;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信SDK回调(登录授权/分享)的接收者
 */
public interface WxRespHandler {
	void onResp(BaseResp resp);
}
