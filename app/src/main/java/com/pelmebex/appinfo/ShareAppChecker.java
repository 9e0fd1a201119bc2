/*
 * Checks by package name whether the Weibo or QQ app is installed; ShareHelper calls these before
 * it launches those apps.
 */
package com.pelmebex.appinfo;

import android.content.Context;

import com.pelmebex.core.util.CommonUtils;

/**
 * 检查分享目标应用是否已安装。
 */
public class ShareAppChecker {

    public static boolean isWeiboInstalled(Context context) {
        return CommonUtils.isPackageInstalled("com.sina.weibo", context);
    }

    public static boolean isQqInstalled(Context context) {
        return CommonUtils.isPackageInstalled("com.tencent.mobileqq", context);
    }
}
