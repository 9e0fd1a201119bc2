/*
 * Static helpers that read ad switches from manifest meta-data and from AdOnlineSettings.
 * getAdTypeCode reduces the last AdItem configured for a slot to a code: 10000 as the fallback,
 * 10001 to 10005 and 10099 kept, and anything above 10099 passed through. loadInformationFlowAd
 * uses the information flow slot's code to refresh or clear InfoFlowAdInjector and
 * EmptyAdInjector.
 */
package com.pelmebex.advertisement;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.advertisement.inject.EmptyAdInjector;
import com.pelmebex.advertisement.inject.InfoFlowAdInjector;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;

import java.util.ArrayList;

public class AdHelper {
    public static int adInterval = 8;

    public static String getSocialAppKey(Context context) {
        return CommonUtils.getMetaDataValue(context, "GDT_SOCIAL_AD_APPKEY", null);
    }

    public static String getSplashAppKey(Context context) {
        return CommonUtils.getMetaDataValue(context, "GDT_SPLASH_AD_APPKEY", null);
    }

    /**
     * Both meta-data keys must be present and non-empty; either one missing gives false.
     */
    public static boolean isAdConfigured(Context context) {
        return !TextUtils.isEmpty(getSocialAppKey(context)) && !TextUtils.isEmpty(getSplashAppKey(context));
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case; a missing value or any other text
     * gives false.
     */
    public static boolean isAdNeeded(Context context) {
        boolean isNeedAd = false;
        try {
            isNeedAd = Boolean.parseBoolean(CommonUtils.getMetaDataValue(context, "IS_NEED_AD", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNeedAd;
    }

    /**
     * getAdItems returns null when ads are switched off or the slot has no entry, which yields
     * 10000; only the last item counts, so items with types 10001 and 10120 give 10120.
     */
    public static int getAdTypeCode(AdOnlineSettings.ADTypeEnum adType) {
        int adCode;
        ArrayList<AdItem> items = AdOnlineSettings.getInstance().getAdItems(adType, null);
        if (items != null && items.size() > 0) {
            AdItem item = items.get(items.size() - 1);
            if (item == null) {
                adCode = 10000;
            } else {
                // Codes above 10099 are passed through unchanged
                if (item.adType > 10099) {
                    adCode = item.adType;
                } else {
                    // Values at or below 10099 other than 10001 to 10005 and 10099, such as 0 or
                    // 10007, become 10000.
                    switch (item.adType) {
                        case 10001:
                            adCode = 10001;
                            break;
                        case 10002:
                            adCode = 10002;
                            break;
                        case 10003:
                            adCode = 10003;
                            break;
                        case 10004:
                            adCode = 10004;
                            break;
                        case 10005:
                            adCode = 10005;
                            break;
                        case 10099:
                            adCode = 10099;
                            break;
                        default:
                            adCode = 10000;
                            break;
                    }
                }
            }
        } else {
            adCode = 10000;
        }
        return adCode;
    }


    /**
     * 10000 clears both injectors and 10001 refreshes the info flow one; 10005 clears the info
     * flow injector and refreshes the empty one only if both app keys exist and IS_NEED_AD parses
     * true, treated as "true" when absent; other codes, such as 10002 or above 10099, leave both
     * untouched.
     */
    public static void loadInformationFlowAd() {
        int adTyoe = getAdTypeCode(AdOnlineSettings.ADTypeEnum.INFORMATION_FLOW);
        Logger.error("adlog", "this is ad type  " + adTyoe + "     ");
        switch (adTyoe) {
            case 10000:
                InfoFlowAdInjector.getInstance().clear();
                EmptyAdInjector.getInstance().clear();
                break;
            case 10001:
                InfoFlowAdInjector.getInstance().refresh();
                EmptyAdInjector.getInstance().clear();
                break;
            case 10005:
                if (AdHelper.isAdConfigured(DoubleBallApplication.getInstance())
                        && Boolean.parseBoolean(CommonUtils.getMetaDataValue(DoubleBallApplication.getInstance(), "IS_NEED_AD", "true"))) {
                    EmptyAdInjector.getInstance().refresh();
                }
                InfoFlowAdInjector.getInstance().clear();
                break;
            default:
                break;
        }
    }


}
