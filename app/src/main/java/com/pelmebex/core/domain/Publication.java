/*
 * Parses a publication list from data.pub_list and an issue string from data.issue. Each falls
 * back to an empty list or an empty string when data is absent.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Publication {

    public int id;
    public String reviewCount;
    public UserInfo user;
    public long createTime;
    public String views;
    public String orders;

    public static ArrayList<Publication> parseList(JSONObject json) {
        ArrayList<Publication> pubs = new ArrayList<>();

        json = json.optJSONObject("data");
        if(json != null){
            JSONArray array = json.optJSONArray("pub_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    Publication p = new Publication();
                    p.id = jsonObject.optInt("id");
                    // create_time is read as a long and is 0 when missing.
                    p.createTime = jsonObject.optLong("create_time");
                    p.reviewCount = jsonObject.optString("review_count");
                    // The user is stored even when it parses to null, so consumers of this list
                    // must allow a null user.
                    p.user = UserInfo.fromJson(jsonObject.optJSONObject("user"));
                    p.views = jsonObject.optString("views","");
                    p.orders = jsonObject.optString("orders","");
                    pubs.add(p);
                }
            }
        }

        return pubs;
    }

    /**
     * Returns an empty string both when data is absent and when it lacks issue, so callers cannot
     * tell the two cases apart.
     */
    public static String parseIssue(JSONObject json) {
        json = json.optJSONObject("data");
        if (json != null) {
            return json.optString("issue", "");
        } else {
            return "";
        }
    }
}
