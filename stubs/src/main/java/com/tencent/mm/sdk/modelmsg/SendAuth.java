// Stand-in for the old WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.SendAuth: the WeChat login request and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** The auth code the app trades for a login on its server. */
        public String code;
        public String state;
    }
}
