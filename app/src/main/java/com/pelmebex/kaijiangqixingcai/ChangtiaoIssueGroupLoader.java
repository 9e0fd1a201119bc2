/*
 * Fetches one page of lottery pictures grouped by issue and turns the JSON into ChangtiaoIssueItem
 * objects, each holding its ChangtiaoItem pictures. attachView must be called before
 * loadIssueGroups, because the response handler reports straight to the stored callback. Results
 * and errors both go back with the caller's tag, so one callback can tell several requests apart.
 */
package com.pelmebex.kaijiangqixingcai;

import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResultCallback;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangtiaoIssueGroupLoader implements ChangtiaoIssueLoader{

    private ChangtiaoLoadCallback callback;
    /**
     * Replaced with a fresh list on every successful response.
     */
    private ArrayList items;

    @Override
    public void attachView(ChangtiaoLoadCallback callback) {
        this.callback  = callback;
    }

    @Override
    public void detachView() {
    }

    @Override
    public void loadIssueGroups(int page,int count, final String tag) {
        // Page and count go into the query string before secureApiUrl processes the path.
        String url = "v7/qxclongpic/picgroupbyissue?"+"page="+page+"&count="+count;
        url = ApiUrlBuilder.getInstance().secureApiUrl(url);
        RequestSpec request = new RequestSpec();
        request.url  = url;
        request.requestMethod = 0;
        request.responseListener = new ResultCallback() {
            @Override
            public void onSuccess(int actionId, Object result, Object params) throws JSONException {
                // data is expected to be an array whose elements each map a single issue key to
                // that issue's picture array.
                JSONArray all = ((JSONObject) result).optJSONArray("data");
                items = new ArrayList();
                for (int i=0;i < all.length();i++){
                    JSONObject item = (JSONObject) all.get(i);
                    Iterator issues = item.keys();
                    ChangtiaoIssueItem issueItem = new ChangtiaoIssueItem();
                    // Only the first key of each element is read; it becomes the issue number and
                    // any further keys are ignored.
                    issueItem.setIssue((String) issues.next());
                    ArrayList itemList = new ArrayList();
                    JSONArray array = item.optJSONArray(issueItem.getIssue());
                    for (int j=0;j < array.length();j++){
                        JSONObject obj = (JSONObject) array.get(j);
                        ChangtiaoItem changtiaoItem = new ChangtiaoItem();
                        // getLong, getInt and getString throw JSONException when a field is
                        // missing or has the wrong type; onSuccess declares it, so one bad picture
                        // ends parsing before the callback is reached.
                        changtiaoItem.setId(obj.getLong("id"));
                        changtiaoItem.setReadCount(obj.getInt("read_count"));
                        changtiaoItem.setUpCount(obj.getInt("thumbup_count"));
                        changtiaoItem.setUpStatus(obj.getInt("thumbup_state"));
                        changtiaoItem.setName(obj.getString("name"));
                        changtiaoItem.setIssue(obj.getInt("issue"));
                        changtiaoItem.setOpendate(obj.getLong("opendate"));
                        changtiaoItem.setResult(obj.getString("result"));
                        ArrayList urls = new ArrayList();
                        JSONArray urlArr = obj.optJSONArray("imgurl");
                        for (int k=0;k < urlArr.length();k++){
                            urls.add(urlArr.get(k));
                        }
                        changtiaoItem.setUrls(urls);
                        itemList.add(changtiaoItem);
                        // The issue's draw result and open date are taken from its first picture;
                        // an issue with no pictures keeps them unset.
                        if (j == 0){
                            issueItem.setResult(changtiaoItem.getResult());
                            issueItem.setOpendate(changtiaoItem.getOpendate());
                        }
                    }
                    issueItem.setItemList(itemList);
                    items.add(issueItem);
                }
                callback.onLoadSuccess(items,tag);
            }

            @Override
            public boolean onError(int actionId, Object result, Object params) {
                // Errors are passed on unchanged, together with the request's tag.
                callback.onLoadError(actionId,result,params,tag);
                return false;
            }
        };
        MangoApi.getInstance().execute(request);
    }
}
