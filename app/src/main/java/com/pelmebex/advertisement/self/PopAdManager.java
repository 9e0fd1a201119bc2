/*
 * Shows a pop-up ad dialog at most once per ad id. showAds takes the last POP_ADS item from the
 * online settings and checks that the channel is allowed. After three seconds on a shared handler,
 * it compares the ad id with the stored id and shows the dialog if they differ.
 */
package com.pelmebex.advertisement.self;

import android.app.Activity;
import android.content.Context;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.datahandler.OnlineConfigManager;
import com.pelmebex.core.util.PrefsManager;

import java.util.ArrayList;

public class PopAdManager {
    private static class SingletonHolder {
        private static PopAdManager instance = new PopAdManager();
    }

    public static PopAdManager getInstance() {
        return SingletonHolder.instance;
    }

    public void showPopAd(final Context context) {
        ArrayList<AdItem> adList = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.POP_ADS, null);
        if (adList != null && adList.size() > 0) {
            // Only the last entry of the list is ever considered.
            final AdItem adItem = adList.get(adList.size() - 1);
            if (adItem != null && AdOnlineSettings.getInstance().isChannelAllowed()) {
                OnlineConfigManager.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int adId = PrefsManager.getInstance().getInt("advertisement_id");
                        // Comparing against the stored id skips an ad that was already shown. The
                        // activity check avoids a dialog when the context is not an activity or
                        // the screen is finishing.
                        if (adItem.id != adId && context instanceof Activity && !((Activity) context).isFinishing()) {
                            DialogHelper.showAdDialog(context, adItem);
                            // The id is stored after showing, so a newer ad replaces it. For
                            // example, with 7 stored and ad 8 listed, ad 8 shows once and then 8
                            // is stored.
                            PrefsManager.getInstance().putInt("advertisement_id", adItem.id);
                        }
                    }
                }, 3000);
            }
        }
    }
}
