/*
 * Wraps com.orhanobut.logger.Logger for debug, formatted and error output, with each call gated by
 * the static enabled flag.
 */
package com.pelmebex.common.util;

public class LogUtil {
    static private boolean enabled = true;

    /**
     * String.format runs only when enabled, so disabled logging skips the formatting work.
     */
    public static void logFormat(String format, Object... args) {
        if (enabled) {
            log(String.format(format, args));
        }
    }

    public static void log(String info) {
        if (enabled) {
            com.orhanobut.logger.Logger.d(info);
        }
    }

    public static void logRaw(String info) {
        if (enabled) {
            com.orhanobut.logger.Logger.d(info, new Object[0]);
        }
    }

    public static void logError(String url, Throwable ex) {
        if (enabled) com.orhanobut.logger.Logger.e(ex, url, new Object[0]);
    }
}
