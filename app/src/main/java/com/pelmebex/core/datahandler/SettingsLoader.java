/*
 * Keeps online settings in two steps: load() feeds the JSON string cached in preferences to the
 * subclass's parseConfig, and fetch() sends a GET whose answer comes back to this same object
 * through onSuccess or onError. onSuccess parses the response's data object and then stores its
 * text under the same cache key, so the next load() replays the last server copy that arrived. The
 * getXOr helpers let parseConfig read fields from a possibly null object with defaults.
 */
package com.pelmebex.core.datahandler;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线配置的载入: load()解析缓存的配置; setForceUpdate()从服务器获取(GET v6/config/settings, 配置在data中),
 * 成功后解析并缓存
 */
public abstract class SettingsLoader implements ResultCallback {
    /**
     * Preferences key shared by load() and onSuccess; changing it makes load() miss any cache
     * written under the old key.
     */
    private static final String CACHE_KEY = "online_settings_cache";

    protected Context appContext;

    /** 解析一份配置, 由子类实现 */
    abstract void parseConfig(JSONObject jsonObject);

    /** 解析缓存的配置(应用启动时网络队列尚未建立, 服务器上的配置由setForceUpdate获取) */
    public void load() {
        String cached = PrefsManager.getInstance().getString(CACHE_KEY);
        // An empty or absent cache means parseConfig is not called at all, so subclasses must
        // start from their own defaults.
        if (!TextUtils.isEmpty(cached)) {
            try {
                parseConfig(new JSONObject(cached));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** 请求服务器上的配置 */
    public void setForceUpdate(Boolean forceUpdate) {
        fetch();
    }

    private void fetch() {
        RequestSpec spec = new RequestSpec();
        spec.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/config/settings");
        // This object is the callback, so the result arrives in onSuccess or onError below.
        spec.responseListener = this;
        new RequestDispatcher().execute(spec);
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) throws JSONException {
        JSONObject data = ((JSONObject) result).optJSONObject("data");
        // A response without a data object leaves both the parsed settings and the cache
        // untouched.
        if (data != null) {
            parseConfig(data);
            // Stored only after parseConfig returns, so a config whose parsing throws a runtime
            // exception is not cached.
            PrefsManager.getInstance().putString(CACHE_KEY, data.toString());
        }
    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        Logger.error("setting", "Failed to update online setting: " + error);
        // Returning true marks the error as handled once it has been logged.
        return true;
    }

    /**
     * A null json yields defValue, and optString also returns defValue when the key is missing.
     */
    public String getStringOr(JSONObject json, String key, String defValue) {
        return json == null ? defValue : json.optString(key, defValue);
    }

    public int getIntOr(JSONObject json, String key, int defValue) {
        return json == null ? defValue : json.optInt(key, defValue);
    }

    public boolean getBooleanOr(JSONObject json, String key, boolean defValue) {
        return json == null ? defValue : json.optBoolean(key, defValue);
    }

    public JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }
}
