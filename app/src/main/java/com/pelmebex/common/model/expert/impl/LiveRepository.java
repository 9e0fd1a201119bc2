/*
 * Loads live-video data for lottery draws over HTTP and turns each response into SettingsBean
 * objects. Each method builds a URL with apiHostUrl, wraps it in a RequestSpec with request code 0
 * and a ResultCallback, and runs it through MangoApi.execute. Errors are forwarded to the caller's
 * onError unchanged, and the success handlers call the caller only when the response status is
 * zero; any other status produces no callback.
 */
package com.pelmebex.common.model.expert.impl;

import com.pelmebex.common.model.SettingsBean;
import com.pelmebex.common.model.mvp.contract.ForecastContract;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRepository implements ForecastContract {

    @Override
    public void loadLiveVideos(final LiveListCallback callback, String game, int page, int count) {
        // game, page and count are joined into the query string as given; game "abc", page 1 and
        // count 20 give "v6/live/livevideos?lottery=abc&page=1&count=20".
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false,
                "v6/live/livevideos?lottery=" + game + "&page=" + page + "&count=" + count);
        RequestSpec r = new RequestSpec();
        r.requestCode = 0;
        r.url = url;
        r.responseListener = new ResultCallback() {
            @Override
            public boolean onError(int requestCode, Object errorCode, Object message) {
                callback.onError(requestCode, errorCode, message);
                return false;
            }

            @Override
            public void onSuccess(int requestCode, Object result, Object message) throws JSONException {

                JSONObject jsonResult = (JSONObject)result;

                // Here status must arrive as a JSON string and is compared with "0", unlike the
                // integer status read by loadNextIssueCountdown.
                String status = (String) jsonResult.get("status");
                if ("0".equals(status)) {
                    List<SettingsBean> lstData = new ArrayList<SettingsBean>();
                    JSONArray arr = jsonResult.getJSONArray("data");
                    // An empty "data" array still reaches onLiveList, with an empty list.
                    if (arr != null && arr.length() != 0) {
                        for (int index = 0; index < arr.length(); index++) {
                            SettingsBean liveUrl = new SettingsBean();
                            JSONObject video = arr.getJSONObject(index);

                            // Each video must carry id and open_time as JSON integers and issue,
                            // lottery and url as strings, because the casts reject other types.
                            int id = (Integer)video.get("id");
                            int openTime = (Integer)video.get("open_time");
                            String issue = (String)video.get("issue");
                            String lottery = (String)video.get("lottery");
                            String url = (String)video.get("url");

                            liveUrl.setId(id);
                            liveUrl.setOpenTime(openTime);
                            liveUrl.setIssue(issue);
                            liveUrl.setLottery(lottery);
                            liveUrl.setUrl(url);

                            lstData.add(liveUrl);
                        }
                    }
                    callback.onLiveList(lstData);
                }
            }
        };


        MangoApi.getInstance().execute(r);
    }

    @Override
    public void loadNextIssueCountdown(final CountdownCallback callback, String lottery) {
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false,
                "v6/chatroom/nextissuecountdown");
        // A null lottery requests the countdown without a query string; otherwise the lottery is
        // appended as "?lottery=" plus its value.
        if (lottery != null) {
            url = ApiUrlBuilder.getInstance().apiHostUrl(false,
                    "v6/chatroom/nextissuecountdown?lottery=" + lottery);
        }
        RequestSpec r = new RequestSpec();
        r.requestCode = 0;
        r.url = url;
        r.responseListener = new ResultCallback() {

            @Override
            public boolean onError(int requestCode, Object errorCode, Object message) {
                callback.onError(requestCode, errorCode, message);
                return false;
            }

            @Override
            public void onSuccess(int requestCode, Object result, Object message) throws JSONException {

                JSONObject jsonResult = (JSONObject)result;

                // Status is read as a JSON integer here, so a string status fails the cast.
                int status = (Integer) jsonResult.get("status");
                if (status == 0) {
                    SettingsBean nextIssue = new SettingsBean();
                    // opentime_count_down becomes the bean's open time and video_issue its issue;
                    // the bean carries only these two values.
                    int openTime = (Integer)jsonResult.get("opentime_count_down");
                    String issue = (String)jsonResult.get("video_issue");
                    nextIssue.setOpenTime(openTime);
                    nextIssue.setIssue(issue);
                    callback.onCountdown(nextIssue);
                }
            }
        };
        MangoApi.getInstance().execute(r);
    }

    @Override
    public void loadLiveVideo(final LiveCallback callback, String game, String issue) {
        // issue selects a single draw's video; the path is "v6/live/livevideo?lottery=" plus game
        // plus "&issue=" plus issue.
        String url = ApiUrlBuilder.getInstance().apiHostUrl(false,
                "v6/live/livevideo?lottery=" + game + "&issue=" + issue);
        RequestSpec r = new RequestSpec();
        r.requestCode = 0;
        r.url = url;
        r.responseListener = new ResultCallback() {

            @Override
            public boolean onError(int requestCode, Object errorCode, Object message) {
                callback.onError(requestCode, errorCode, message);
                return false;
            }

            @Override
            public void onSuccess(int requestCode, Object result, Object message) throws JSONException {

                JSONObject jsonResult = (JSONObject)result;

                String status = (String)jsonResult.get("status");
                if ("0".equals(status)) {
                    JSONObject objData = jsonResult.getJSONObject("data");
                    if (objData != null) {
                        SettingsBean liveUrl = new SettingsBean();
                        // live is optional; when it is absent setLive is not called on the bean.
                        if (objData.has("live")) {
                            liveUrl.setLive(objData.getBoolean("live"));
                        }
                        // issue and url are required; getString throws if either is missing, and
                        // onLive is not reached.
                        String issue = objData.getString("issue");
                        String url = objData.getString("url");
                        liveUrl.setUrl(url);
                        liveUrl.setIssue(issue);
                        callback.onLive(liveUrl);
                    }
                }
            }
        };

        MangoApi.getInstance().execute(r);
    }
}
