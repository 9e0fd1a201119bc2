// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (with its UMAnalyticsConfig).
// It sends nothing; the events logged are kept in `events` ("id" or "id {k=v}") where a test can read them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** The events logged through onEvent, oldest first. */
    public static final List<String> events = new ArrayList<String>();

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        events.add(eventId + " " + values);
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Obfuscated switch of the SDK's own crash catching (called with false in developer mode). */
    public static void a(boolean enabled) {
    }

    /** Obfuscated switch of the SDK's automatic page tracking (called with false at start). */
    public static void b(boolean enabled) {
    }

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channel) {
        }
    }
}
