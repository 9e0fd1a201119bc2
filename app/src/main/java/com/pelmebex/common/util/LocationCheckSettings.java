package com.pelmebex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the publish page still asks to check the location (on until the user has picked one).
 */
public class LocationCheckSettings {
    private static final String PREFS = "location_check";
    private static final String KEY_ENABLED = "enabled";
    private static final LocationCheckSettings INSTANCE = new LocationCheckSettings();

    public static LocationCheckSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
