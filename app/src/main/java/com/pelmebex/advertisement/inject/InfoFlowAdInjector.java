/*
 * Keeps one shared injector that fills its ad list from the server. refresh asks MangoApi for ad
 * definitions under request code 10001 and passes itself as the callback. onSuccess then parses
 * the JSON reply and stores the "information_flow" list as the ads that insertAds cycles through.
 * Failed requests change nothing.
 */
package com.pelmebex.advertisement.inject;

import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFlowAdInjector extends AdInjector implements ResultCallback {
    private InfoFlowAdInjector() {
    }

    @Override
    public void refresh() {
        MangoApi.getInstance().getAdDefine(10001, this);
    }

    private static class SingletonHolder {
        private static InfoFlowAdInjector instance = new InfoFlowAdInjector();
    }

    public static AdInjector getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) throws JSONException {
        if (requestCode == 10001) {
            HashMap<String, ArrayList<AdItem>> map = AdJsonParser.parseAds((JSONObject) result);
            // An empty parse result keeps the previous ads instead of clearing them.
            if (map.size() > 0)
                this.ads = map.get("information_flow");
        }
    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        return false;
    }
}
