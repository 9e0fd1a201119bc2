package com.pelmebex.activity;

import com.pelmebex.core.util.SysInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer-service page; it carries the app's identity (flag, platform, version) in the
 * request headers.
 */
public class CommonFeedBackWebViewActivity extends WebViewActivity {

    @Override
    protected Map<String, String> getExtraHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("n", SysInfo.appFlag);
        headers.put("p", "android");
        headers.put("v", SysInfo.versionName);
        return headers;
    }
}
