/*
 * Fetches one page of pictures filtered by name and parses each JSON entry into a flat list of
 * ChangtiaoItem objects, with no grouping by issue. setCallback must come before loadPicsByName,
 * because the response handler calls the stored callback directly. The tag comes back unchanged
 * with results and with errors.
 */
package com.pelmebex.kaijiangqixingcai;

import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangtiaoPicByNameLoader implements CategoryNameLoader{

    private ChangtiaoLoadCallback callback;
    private ArrayList items;

    @Override
    public void setCallback(ChangtiaoLoadCallback callback) {
        this.callback  = callback;
    }

    @Override
    public void stop() {
    }

    @Override
    public void loadPicsByName(int page, String name, int count, final String tag) {
        String url  = ApiUrlBuilder.getInstance().secureApiUrl("v7/qxclongpic/picbyname");
        RequestSpec request = new RequestSpec();
        request.url  = url;
        request.requestMethod = 0;
        // Name, count and page are sent as request parameters rather than in the URL; count and
        // page are converted to strings first.
        request.parameters = CommonUtils.mapOf("name",name,"count",""+count,"page",""+page);
        request.responseListener = new ResultCallback() {
            @Override
            public void onSuccess(int actionId, Object result, Object params) throws JSONException {
                // data is expected to be a flat array of picture objects with the same fields as
                // the grouped endpoint's entries.
                JSONArray all  = ((JSONObject) result).optJSONArray("data");
                items = new ArrayList();
                for (int i=0;i < all.length();i++){
                    JSONObject item = (JSONObject) all.get(i);
                    ChangtiaoItem changtiaoItem = new ChangtiaoItem();
                    // Any missing or mistyped field makes its get call throw JSONException, which
                    // leaves onSuccess before the callback is reached, so no partial list is
                    // delivered.
                    changtiaoItem.setId(item.getLong("id"));
                    changtiaoItem.setReadCount(item.getInt("read_count"));
                    changtiaoItem.setUpCount(item.getInt("thumbup_count"));
                    changtiaoItem.setUpStatus(item.getInt("thumbup_state"));
                    changtiaoItem.setName(item.getString("name"));
                    changtiaoItem.setIssue(item.getInt("issue"));
                    changtiaoItem.setOpendate(item.getLong("opendate"));
                    changtiaoItem.setResult(item.getString("result"));
                    ArrayList urls = new ArrayList();
                    // Image URLs are copied in response order.
                    JSONArray array = item.optJSONArray("imgurl");
                    for (int k=0;k < array.length();k++){
                        urls.add(array.get(k));
                    }
                    changtiaoItem.setUrls(urls);
                    items.add(changtiaoItem);
                }
                callback.onLoadSuccess(items,tag);
            }

            @Override
            public boolean onError(int actionId, Object result, Object params) {
                callback.onLoadError(actionId,result,params,tag);
                return false;
            }
        };
        MangoApi.getInstance().execute(request);
    }
}
