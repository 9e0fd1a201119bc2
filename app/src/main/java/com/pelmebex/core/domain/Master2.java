/*
 * Parses master entries and an issue list from a response whose payload sits under data. parseList
 * walks data.masters, copies each object's fields and user, and keeps an entry only when its user
 * parses to non-null. parseIssueList reads data.issue_list as strings. Both methods return an
 * empty list when data or the array is absent, and never return null.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Master2 {

    public float hitRate;
    public int rank;
    public String nInM;
    public String maxM;
    public String evenIn;
    public UserInfo user;
    public String views;
    public String orders;

    public static ArrayList<Master2> parseList(JSONObject json) {
        ArrayList<Master2> list = new ArrayList<>();
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {
            JSONArray array = jsonObject.optJSONArray("masters");
            if (array != null) {
                Master2 m;
                JSONObject jsonObject1;
                for (int i = 0; i < array.length(); i++) {
                    jsonObject1 = array.optJSONObject(i);
                    m = new Master2();
                    // hit_rate is read as a string and then parsed to float, so "0.75" becomes
                    // 0.75f.
                    m.hitRate = Float.parseFloat(jsonObject1.optString("hit_rate"));
                    m.rank = jsonObject1.optInt("rank");
                    m.nInM = jsonObject1.optString("n_in_m");
                    m.maxM = jsonObject1.optString("max_m");
                    m.evenIn = jsonObject1.optString("even_in");
                    m.views = jsonObject1.optString("views","");
                    m.orders = jsonObject1.optString("orders","");
                    m.user = UserInfo.fromJson(jsonObject1.optJSONObject("user"));
                    // Entries whose user is null are dropped, so the list can be shorter than the
                    // masters array.
                    if(m.user != null){
                        list.add(m);
                    }
                }
            }
        }

        return list;
    }

    public static ArrayList<String> parseIssueList(JSONObject json) {
        ArrayList<String> issues = new ArrayList<>();

        json = json.optJSONObject("data");
        if (json != null) {
            JSONArray array = json.optJSONArray("issue_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    issues.add(array.optString(i));
                }
            }
        }

        return issues;
    }
}
