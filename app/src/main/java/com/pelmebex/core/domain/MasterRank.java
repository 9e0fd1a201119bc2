/*
 * Parses a rank list from a response whose data key holds the array itself. Each object's rank,
 * rank change, counts and user are copied into a MasterRank, and an absent data array gives an
 * empty list.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterRank {

    public String maxM;
    public String nInM;
    public int rank;
    public int rankChange;
    public String reviewCount;
    public UserInfo user;
    public String views;
    public String orders;

    public static ArrayList<MasterRank> parseList(JSONObject json) {
        ArrayList<MasterRank> list = new ArrayList<>();

        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            JSONObject jsonObject;
            MasterRank m;
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.optJSONObject(i);
                m = new MasterRank();
                m.maxM = jsonObject.optString("max_m");
                m.nInM = jsonObject.optString("n_in_m");
                m.rank = jsonObject.optInt("rank");
                m.rankChange = jsonObject.optInt("rank_change");
                m.reviewCount = jsonObject.optString("review_count");
                m.views = jsonObject.optString("views","");
                m.orders = jsonObject.optString("orders","");
                // Unlike Master2.parseList, every parsed entry is added even when its user is
                // null.
                m.user = UserInfo.fromJson(jsonObject.optJSONObject("user"));
                list.add(m);
            }
        }

        return list;
    }
}
