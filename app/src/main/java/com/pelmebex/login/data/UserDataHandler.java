/*
 * Fetches one page of the user's favourite experts with a GET request and turns the reply's "data"
 * array into SpecialistInfo objects for the callback. Paging is driven by the caller, who passes
 * the id the previous page ended on.
 */
package com.pelmebex.login.data;

import com.android.volley.Request;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.login.model.SpecialistInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in user's data lists: the experts the user follows as favourites, paged by the last
 * id shown.
 */
public class UserDataHandler {
    private final RequestDispatcher dispatcher;

    public UserDataHandler(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void requestFavourites(int requestCode, int lastId, ResultCallback callback) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.requestMethod = Request.Method.GET;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/myfav");
        // lastId is sent as text, so 0 becomes "0". Which page that selects is up to the server.
        r.parameters = CommonUtils.mapOf("max_id", String.valueOf(lastId));
        r.responseListener = callback;
        r.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object result) {
                ArrayList<SpecialistInfo> list = new ArrayList<>();
                JSONArray arr = ((JSONObject) result).optJSONArray("data");
                // When "data" is missing the loop never runs, so the callback gets an empty list
                // rather than null.
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    // Entries keep the order the server sent them in.
                    list.add(SpecialistInfo.fromJson(arr.optJSONObject(i)));
                }
                return list;
            }
        };
        dispatcher.execute(r);
    }
}
