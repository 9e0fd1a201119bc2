/*
 * Uses the same header-then-content flattening as the group parsing, but each content entry
 * carries a prediction id, name and icon with separate week and month rank lists. A title change
 * between consecutive elements inserts an itemType 1 header row, and every element also yields its
 * own itemType 0 row.
 */
package com.pelmebex.experimentalprediction.module;

import com.pelmebex.core.domain.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预测排名
 */
public class PredictRank {
    public int itemType = 0;
    public String title = "";

    public int predictId;
    public String predictName;

    public String predictIcon;
    public ArrayList<RankEntry2> weekRank;
    public ArrayList<RankEntry2> monthRank;

    public static class RankEntry2 {
        public int rank;
        public UserInfo user;

        /**
         * A null array gives an empty list, so weekRank and monthRank are never null after
         * parseRankList fills them.
         */
        public static ArrayList<RankEntry2> parseRankEntries(JSONArray rankEntriesJson) {
            ArrayList<RankEntry2> rankEntries = new ArrayList<RankEntry2>();
            if (rankEntriesJson != null) {
                for (int i = 0; i < rankEntriesJson.length(); i++) {
                    RankEntry2 rankEntry2 = new RankEntry2();
                    JSONObject json = rankEntriesJson.optJSONObject(i);
                    rankEntry2.rank = json.optInt("rank");
                    rankEntry2.user = UserInfo.fromJson(json.optJSONObject("user"));
                    rankEntries.add(rankEntry2);
                }
            }
            return rankEntries;
        }
    }

    public static ArrayList<PredictRank> parseRankList(JSONObject json) {
        ArrayList<PredictRank> predictRanks = new ArrayList<PredictRank>();
        JSONArray jsonArray = json.optJSONArray("data");
        if (jsonArray != null) {

            // Titles are compared only with the previous one using exact equality, so a title that
            // returns after a different one gets a second header. For example, A, B, A produces
            // three headers.
            String lastTitle = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                // The content row is created first, but the header, if any, is added to the list
                // before it, so the output order is header then this row.
                PredictRank predictRank = new PredictRank();

                JSONObject jo = jsonArray.optJSONObject(i);

                String title = jo.optString("title", "");
                if (!lastTitle.equals(title)) {
                    PredictRank predictRank1 = new PredictRank();
                    predictRank1.itemType = 1;
                    predictRank1.title = title;
                    predictRanks.add(predictRank1);

                    lastTitle = title;
                }

                predictRank.predictName = jo.optString("predict_name");
                predictRank.predictIcon = jo.optString("predict_icon", "");
                predictRank.predictId = jo.optInt("predict_id");

                JSONArray weekRankJson = jo.optJSONArray("week_rank");
                predictRank.weekRank = RankEntry2.parseRankEntries(weekRankJson);

                JSONArray monthRankJson = jo.optJSONArray("month_rank");
                predictRank.monthRank = RankEntry2.parseRankEntries(monthRankJson);

                predictRanks.add(predictRank);
            }
        }
        return predictRanks;
    }
}
