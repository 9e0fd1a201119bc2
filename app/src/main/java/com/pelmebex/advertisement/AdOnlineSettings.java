/*
 * Singleton holding the ad configuration as a map from slot key to a list of AdItem. The map is
 * filled from a JSON string in preferences by loadCache or replaced by setAdCache, which marks it
 * changed. requestAds asks MangoApi for the configuration, using this object as the default
 * callback, and onSuccess then notifies registered RefreshListeners once per change. getAdItems
 * and getAdCache return null while the current version name appears in the disabled channel string
 * or the IS_NEED_AD meta-data is not true.
 */
package com.pelmebex.advertisement;

import android.text.TextUtils;

import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.callback.RefreshListener;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdOnlineSettings implements ResultCallback {
    private static AdOnlineSettings instance;
    private HashMap<String, ArrayList<AdItem>> adCache;
    public static String PREVIOUS_SHOW_LOTTERY_KEY = "previous_show_lottery";

    private AdOnlineSettings() {
        adCache = new HashMap<>();
    }

    public static AdOnlineSettings getInstance() {
        if (instance == null) {
            synchronized (AdOnlineSettings.class) {
                if (instance == null) {
                    instance = new AdOnlineSettings();
                }
            }
        }
        return instance;
    }

    /**
     * An empty or missing preference leaves the map as it is, as does a parse failure; a
     * successful parse replaces the whole map but does not set dataChanged, so listeners are not
     * told.
     */
    public void loadCache() {
        String jsonString = PrefsManager.getInstance().getString("ad_online_config_cache");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonCache = new JSONObject(jsonString);
                adCache = AdJsonParser.parseAdConfig(jsonCache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads only the stored preference flag and ignores the channel and meta-data checks used by
     * getAdItems.
     */
    public boolean isNeedAd() {
        return PrefsManager.getInstance().getBoolean(SysInfo.keyPreviousShowAd);
    }

    /**
     * Comma or other separators are not parsed; isChannelAllowed treats this string as text to
     * search.
     */
    private String disabledChannels = "";


    public HashMap<String, ArrayList<AdItem>> getAdCache() {
        return isChannelAllowed() && AdHelper.isAdNeeded(DoubleBallApplication.getInstance()) ? adCache : null;
    }


    public void setChannel(String disabledChannels) {
        this.disabledChannels = disabledChannels;
    }

    /**
     * A substring test: with disabledChannels "1.2.10,2.0" and versionName "1.2.1", contains
     * matches and ads are disallowed; an empty string allows every version.
     */
    public boolean isChannelAllowed() {
        if (TextUtils.isEmpty(disabledChannels) || !disabledChannels.contains(SysInfo.versionName)) {
            return true;
        }
        return false;
    }

    /**
     * addListener keeps entries distinct by equals and rejects null.
     */
    private ArrayList<RefreshListener> listeners = new ArrayList<RefreshListener>();

    /**
     * Set by setAdCache and reset by onSuccess after notifying, so listeners hear about a
     * replacement only once the next successful response reaches this object.
     */
    private boolean dataChanged;

    /**
     * A null callback means this object receives the result, which is what triggers listener
     * notification; the request time is stamped when the request is issued, not when it is
     * answered.
     */
    public void requestAds(ResultCallback callback, long delay) {
        boolean shouldActive = CacheUtils.getCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(),
                "AD_INTERFACE_KEY");
        if (callback == null) {
            callback = this;
        }
        MangoApi.getInstance().getAdConfig(0, callback, shouldActive, delay);
        lastRequestTime = System.currentTimeMillis();
    }

    public void setAdCache(HashMap<String, ArrayList<AdItem>> adCache) {
        dataChanged = true;
        this.adCache = adCache;
    }

    public boolean addListener(RefreshListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        }
        return false;
    }

    public boolean removeListener(RefreshListener listener) {
        return listeners.remove(listener);
    }

    /**
     * The arguments are ignored; only the dataChanged flag decides whether listeners are called.
     */
    @Override
    public void onSuccess(int func, Object data, Object data2) {
        if (dataChanged) {
            for(RefreshListener listener: listeners) {
                if (listener != null) {
                    listener.onAdSettingsChanged();
                }
            }
            dataChanged = false;
        }
    }

    @Override
    public boolean onError(int result, Object data, Object data2) {
        return false;
    }

    /**
     * Returns null when the map is null, the version is disabled, ads are not needed or the key
     * has no entry; the two prefix types append key, so LOTTERY_DETAIL_ with "ssq" looks up
     * "lottery_detail_ssq" and a null key looks up "lottery_detail_null".
     */
    public ArrayList<AdItem> getAdItems(ADTypeEnum type, String key) {
        ArrayList<AdItem> items = null;
        if (adCache != null && isChannelAllowed() && AdHelper.isAdNeeded(DoubleBallApplication.getInstance())) {
            switch (type) {
                case LOTTERY_DETAIL:
                    items = adCache.get(ADTypeEnum.LOTTERY_DETAIL.getType());
                    break;
                case RESULT_LIST:
                    items = adCache.get(ADTypeEnum.RESULT_LIST.getType());
                    break;
                case INFORMATION_FLOW:
                    items = adCache.get(ADTypeEnum.INFORMATION_FLOW.getType());
                    break;
                case PREDICTION_LIST:
                    items = adCache.get(ADTypeEnum.PREDICTION_LIST.getType());
                    break;
                case PERSONAL_CENTER:
                    items = adCache.get(ADTypeEnum.PERSONAL_CENTER.getType());
                    break;
                case POP_ADS:
                    items = adCache.get(ADTypeEnum.POP_ADS.getType());
                    break;
                case SPLASH:
                    items = adCache.get(ADTypeEnum.SPLASH.getType());
                    break;
                case LOTTERY_DETAIL_:
                    items = adCache.get(ADTypeEnum.LOTTERY_DETAIL_.getType() + key);
                    break;
                case WANGCAI_WALLET:
                    items = adCache.get(ADTypeEnum.WANGCAI_WALLET.getType());
                    break;
                case NUM_RECOMMEND:
                    items = adCache.get(ADTypeEnum.NUM_RECOMMEND.getType());
                    break;
                case ATTEND:
                    items = adCache.get(ADTypeEnum.ATTEND.getType());
                    break;
                case NEWS_DETAIL:
                    items = adCache.get(ADTypeEnum.NEWS_DETAIL.getType());
                    break;
                case SOCIAL_BANNER:
                    items = adCache.get(ADTypeEnum.SOCIAL_BANNER.getType());
                    break;
                case RESULT_LIST_ITEM:
                    items = adCache.get(ADTypeEnum.RESULT_LIST_ITEM.getType());
                    break;
                case RESULT_DETAIL:
                    items = adCache.get(ADTypeEnum.RESULT_DETAIL.getType());
                    break;
                case RESULT_LIST_:
                    items = adCache.get(ADTypeEnum.RESULT_LIST_.getType() + key);
                    break;
                case RUN_CHART_BOTTOM:
                    items = adCache.get(ADTypeEnum.RUN_CHART_BOTTOM.getType());
                    break;
                case SOCIAL_COMMENT:
                    items = adCache.get(ADTypeEnum.SOCIAL_COMMENT.getType());
                    break;
                case HISTORY_RESULT_BANNER:
                    items = adCache.get(ADTypeEnum.HISTORY_RESULT_BANNER.getType());
                    break;
                default:
                    break;
            }
        }
        return items;
    }

    /**
     * Each constant's type string is the map key used by getAdItems; the members ending in an
     * underscore are prefixes completed by a caller's key.
     */
    public enum ADTypeEnum {
        LOTTERY_DETAIL("lottery_detail"),
        RESULT_LIST("result_list"),
        INFORMATION_FLOW("information_flow"),
        PREDICTION_LIST("prediction_list"),
        PERSONAL_CENTER("personal_center"),
        POP_ADS("pop_ads"),
        //启动页
        SPLASH("splash"),
        // 动态key
        LOTTERY_DETAIL_("lottery_detail_"),
        WANGCAI_WALLET("wangcai_wallet"),
        NUM_RECOMMEND("num_recommend"),
        ATTEND("attend"),
        NEWS_DETAIL("news_detail"),
        SOCIAL_BANNER("social_banner"),
        RESULT_DETAIL("result_detail"),
        RESULT_LIST_ITEM("result_list_item"),
        // 动态key
        RESULT_LIST_("result_list_"),
        RUN_CHART_BOTTOM("run_chart_bottom"),
        SOCIAL_COMMENT("social_comment"),
        HISTORY_RESULT_BANNER("history_result_banner");

        ADTypeEnum(String type) {
            this.type = type;
        }

        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * Static and public; written by requestAds with the wall-clock time in milliseconds.
     */
    public static long lastRequestTime;
}
