/*
 * Holds the app's remotely delivered configuration as one eagerly created singleton and turns a
 * downloaded JSON object into typed fields. The constructor seeds the settings map from the
 * defaultSettings triples. init starts a repeating timer and then calls the inherited load.
 * parseConfig replaces each section (channel settings, lottery pages, banners, push channel and
 * reporting, snatch items, toolbox entries) in its own try block, so one bad section does not stop
 * the others. updateIfNeeded is a static gate: when the cached "opentimer" flag is on, it
 * throttles refreshes through a timestamp kept in the default shared preferences.
 */
package com.pelmebex.core.datahandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelmebex.core.datahandler.config.BannerConfig;
import com.pelmebex.core.datahandler.config.LotteryPageConfig;
import com.pelmebex.core.domain.SnatchConfig;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigManager extends SettingsLoader {

    /**
     * Returns false and changes nothing only when the cached openTimer flag is on and the 15000L
     * interval has not yet passed since the timestamp under the fixed preference key. Otherwise it
     * clears the force-update flag and returns true. When openTimer is off, the timestamp is
     * neither checked nor written.
     */
    public static boolean updateIfNeeded(Context context) {
        boolean needUpdate = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Re-read from the cache on every call, so a change to the cached value takes effect on
        // the next check.
        openTimer = CacheUtils.getCacheBoolean(context, openTimerKey);

        if (openTimer) {
            // Only refresh once the throttle interval since the last update has passed
            if (TimeUtil.isExpired(sharedPreferences, "__kosut_o0012__", 15000L)) {
                Logger.debug("setting", "Going to update online setting from server.");
                getInstance().setForceUpdate(Boolean.valueOf(false));
                // Recording the time here sends the next call within the interval into the else
                // branch.
                TimeUtil.markUpdated(sharedPreferences, "__kosut_o0012__");
            } else {
                Logger.debug("setting", "Not going to update online setting from server, time not expired since last update.");
                needUpdate = false;
            }
        } else {
            Logger.debug("setting", "Going to update online setting from server.");
            getInstance().setForceUpdate(Boolean.valueOf(false));
        }

        return needUpdate;
    }

    /**
     * Built when the class is initialised, so it binds to that thread's Looper; the class must
     * first be touched on a thread that has one, or new Handler() throws.
     */
    public static Handler handler = new Handler();

    private static String openTimerKey = "opentimer";

    private static boolean openTimer;

    /**
     * Created during class initialisation, so getInstance needs no null check.
     */
    private static OnlineConfigManager instance = new OnlineConfigManager();

    // Clears the refresh flag every 30 minutes and reschedules itself
    private static void scheduleRefresh() {
        // postDelayed counts in milliseconds. Each run posts the next one, so the chain lasts for
        // the life of the process, and every call to init starts another chain.
        handler.postDelayed(new Runnable() {
            public void run() {
                refreshScheduled = false;
                OnlineConfigManager.scheduleRefresh();
            }
        }, 1800000);
    }

    /**
     * Only the timer writes this field in this file, and it only ever sets it to false.
     */
    public static boolean refreshScheduled = false;

    /**
     * Each entry is a triple {key, value type, default}. The constructor copies the defaults into
     * settings, and parseConfig uses the key and type to read the server value, so a new setting
     * needs one triple here.
     */
    Object[] defaultSettings = { new Object[] { "duobaoEnabled", Boolean.class, Boolean.valueOf(false) }, new Object[] { "splashAd", String.class, "tencent" }, new Object[] { "socialAd", String.class, "tencent" } };

    public static OnlineConfigManager getInstance() {
        return instance;
    }

    public String lotteryBaseUrl = "http://cdn.example/static/lottery";

    public String reportUrl = "";

    public String reportAdvertisementUrl = "http://report.example/dbcoll/v1/advertisement";

    public String reportPredictPayUrl = "http://report.example/dbcoll/v1/predictpay";

    public String reportPredictBaseUrl = "http://report.example/dbcoll/v1/";

    public boolean reportEnabled = false;

    public int reportInterval = 5;

    public ArrayList<String> reportChannels = new ArrayList<>();

    public String updateConfig = "";

    /**
     * parseConfig builds a local map first and only then swaps it in with clear and putAll, so a
     * failure while reading leaves the previous values untouched.
     */
    public HashMap<String, Object> settings = new HashMap<>();

    public ArrayList<LotteryPageConfig> lotteryPages = new ArrayList<>();

    public HashMap<String, ArrayList<BannerConfig>> bannerMap = new HashMap<>();

    public String pushChannel = "default";

    public ArrayList<SnatchConfig> snatchItems = new ArrayList<>();


    /**
     * Instance field initialisers run after super() and before this loop, so defaultSettings and
     * settings already exist here. For example, the splashAd triple puts "tencent" under
     * "splashAd" until a parse replaces it.
     */
    private OnlineConfigManager() {
        super();
        for (int i = 0; i < defaultSettings.length; ++i) {
            if (defaultSettings instanceof Object[]) {
                Object value = defaultSettings[i];
                Object[] valueArray = ((Object[]) value);
                settings.put((String) valueArray[0], valueArray[2]);
            }
        }
    }

    /**
     * appContext is assigned before super.load(), so it is already set when loading runs.
     */
    public void init(Context context) {
        scheduleRefresh();
        appContext = context;
        super.load();
    }

    /**
     * Most sections below build into a local collection before replacing the field, so a malformed
     * section keeps that field's earlier contents while later sections still parse. The report and
     * snatch sections write straight into their fields.
     */
    @Override
    void parseConfig(JSONObject jsonObject) {
        try {
            HashMap<String, Object> settings = new HashMap<>();
            updateConfig = getStringOr(jsonObject.optJSONObject("updateConfig_1"), "android", "");
            // json holds the "default" channel's settings and json1 those for this install's
            // channel. putTypedSetting reads from json1 and passes the default channel's value as
            // the fallback.
            JSONObject json = getJsonObject(jsonObject.optJSONObject("channelConfig_1"), "default");
            JSONObject json1 = getJsonObject(jsonObject.optJSONObject("channelConfig_1"), SysInfo.installChannelDefault);
            for (int i = 0; i < defaultSettings.length; ++i) {
                if (defaultSettings instanceof Object[]) {
                    Object[] array = (Object[]) defaultSettings[i];
                    this.putTypedSetting(settings, (String) array[0], (Class) array[1], json1, json);
                }
            }
            this.settings.clear();
            this.settings.putAll(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ArrayList<LotteryPageConfig> pages = new ArrayList<LotteryPageConfig>();
            JSONArray array = this.getJsonArray(jsonObject, "lotteryPageConfig_1");
            // A missing array counts as empty, so the page list is cleared rather than kept.
            int length = array == null ? 0 : array.length();
            for (int i = 0; i < length; ++i) {
                LotteryPageConfig config = new LotteryPageConfig();
                ArrayList<String> array2 = new ArrayList<String>();
                JSONObject json3 = array.getJSONObject(i);
                config.setTitle(this.getStringOr(json3, "title", ""));
                config.setDescription(this.getStringOr(json3, "description", ""));
                config.setImage(this.getStringOr(json3, "image", ""));
                config.setUrl(this.getStringOr(json3, "url", ""));
                config.setEnabled(this.getBooleanOr(json3, "enabled", false));
                // -1 is used when a page gives no position.
                config.setPosition(this.getIntOr(json3, "position", -1));
                config.setType(this.getStringOr(json3, "type", "default"));
                JSONArray json4 = this.getJsonArray(json3, "show");
                // A page without a "show" array gets an empty list rather than null.
                for (int i2 = 0; json4 != null && i2 < json4.length(); ++i2) {
                    array2.add(json4.getString(i2));
                }
                config.setShow(array2);
                pages.add(config);
            }
            this.lotteryPages.clear();
            this.lotteryPages.addAll(pages);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            JSONObject json5 = getJsonObject(jsonObject, "banner_1");
            // If banner_1 is absent, the previous banner map is kept.
            if (json5 != null) {
                HashMap<String, ArrayList<BannerConfig>> map = new HashMap<String, ArrayList<BannerConfig>>();
                Iterator<String> keys = json5.keys();
                while (keys.hasNext()) {
                    ArrayList<BannerConfig> array3 = new ArrayList<>();
                    String next = keys.next();
                    JSONArray jsonArray = this.getJsonArray(json5, next);
                    for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                        BannerConfig bannerConfig = new BannerConfig();
                        JSONObject obj = jsonArray.getJSONObject(j);
                        bannerConfig.title = getStringOr(obj, "title", "");
                        bannerConfig.image = getStringOr(obj, "image", "");
                        bannerConfig.url = getStringOr(obj, "url", "");
                        bannerConfig.target = getStringOr(obj, "target", "");
                        bannerConfig.apk = getBooleanOr(obj, "apk", false);
                        // Banners default to enabled, unlike lottery pages, which default to
                        // disabled.
                        bannerConfig.enabled = getBooleanOr(obj, "enabled", true);
                        bannerConfig.type = getStringOr(obj, "type", "default");
                        array3.add(bannerConfig);
                    }
                    // Every key under banner_1 becomes a map entry; if getJsonArray gives null for
                    // it, the key maps to an empty list.
                    map.put(next, array3);
                }
                bannerMap.clear();
                bannerMap.putAll(map);
            }
        } catch (JSONException e6) {
            e6.printStackTrace();
        }

        try {
            pushChannel = this.getStringOr(jsonObject, "pushChannelConfig", "default");
            // The push channel is also persisted through PrefsManager, under the same key as the
            // JSON field.
            PrefsManager.getInstance().putString("pushChannelConfig", pushChannel);

            // These fields are assigned one by one, so a failure part way through leaves the
            // earlier ones updated and the later ones at their old values.
            JSONObject config = this.getJsonObject(jsonObject, "reportStaticsConfig");
            reportUrl = this.getStringOr(config, "reportUrl", "");
            reportAdvertisementUrl = this.getStringOr(config, "reportAdvertisementUrl", "http://report.example/dbcoll/v1/advertisement");
            reportPredictPayUrl = this.getStringOr(config, "reportPredictPayUrl", "http://report.example/dbcoll/v1/predictpay");
            reportPredictBaseUrl = this.getStringOr(config, "reportPredictBaseUrl", "http://report.example/dbcoll/v1/");
            reportEnabled = this.getBooleanOr(config, "reportEnabled", false);
            reportInterval = this.getIntOr(config, "interval", 5);

            JSONArray json6 = this.getJsonArray(config, "channel");
            // The list is emptied before the loop. If getJsonArray gives null, the length call
            // throws, the catch runs, and reportChannels stays empty.
            reportChannels.clear();
            for (int k = 0; k < json6.length(); ++k) {
                String string = json6.getString(k);
                // Empty entries are skipped.
                if (!TextUtils.isEmpty(string)) {
                    reportChannels.add(string);
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        try {
            // Cleared up front, so a missing array empties the list. A non-object entry makes
            // optJSONObject return null, which ends the loop with only the earlier items kept.
            snatchItems.clear();

            JSONArray array = this.getJsonArray(jsonObject, "snatchConfig_1");
            int len = array == null ? 0 : array.length();
            for (int i = 0; i < len; ++i) {
                JSONObject json = array.optJSONObject(i);

                SnatchConfig config =new SnatchConfig(json.optString("name"),json.optString("version_code"),json.optBoolean("closed"));

                snatchItems.add(config);
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // The pocket toolbox's entries: [{title, description, icon, link, extra}]; absent leaves them as they were.
            JSONArray array = this.getJsonArray(jsonObject, "toolboxConfig_1");
            if (array != null) {
                ArrayList<ItemConfig> items = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject json = array.getJSONObject(i);
                    items.add(new ItemConfig(getStringOr(json, "title", ""), getStringOr(json, "description", ""),
                            getStringOr(json, "icon", ""), getStringOr(json, "link", ""), getStringOr(json, "extra", "")));
                }
                // The list held by AppConfig is replaced only after every entry has parsed, so one
                // bad entry keeps the previous toolbox.
                AppConfig.getInstance().itemConfigs = items;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reads key from json with json2's value as the fallback, boxing it according to type, which
     * is compared by class name. Types other than Boolean, Integer and String put nothing, so such
     * a key is absent after the next parse. json2 must not be null, because its opt call runs
     * before any lookup in json.
     */
    private void putTypedSetting(HashMap<String,Object> map, String key, Class type, JSONObject json, JSONObject json2) {
        if (type.getName().equals(Boolean.class.getName())) {
            Object value = this.getBooleanOr(json, key, json2.optBoolean(key));
            map.put(key, value);
        } else if (type.getName().equals(Integer.class.getName())) {
            Object value = this.getIntOr(json, key, json2.optInt(key));
            map.put(key, value);
        } else if (type.getName().equals(String.class.getName())) {
            Object string = this.getStringOr(json, key, json2.optString(key));
            map.put(key, string);
        }
    }

}
