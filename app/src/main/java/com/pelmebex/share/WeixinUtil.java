package com.pelmebex.share;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * WeChat helpers that need no SDK.
 */
public class WeixinUtil {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /** Whether WeChat is installed on the device. */
    public static boolean isAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
