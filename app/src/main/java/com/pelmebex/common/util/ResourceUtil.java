/*
 * Lets code with no Context of its own read colors and strings, resolving both against the
 * DoubleBallApplication instance.
 */
package com.pelmebex.common.util;

import android.support.v4.content.ContextCompat;

import com.pelmebex.common.DoubleBallApplication;

/**
 * Reads resources through the application context.
 */
public class ResourceUtil {

    public static int getColor(int resId) {
        return ContextCompat.getColor(DoubleBallApplication.getInstance(), resId);
    }

    public static String getString(int resId) {
        return DoubleBallApplication.getInstance().getString(resId);
    }
}
