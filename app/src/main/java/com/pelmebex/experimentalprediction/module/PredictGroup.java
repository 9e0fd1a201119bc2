/*
 * Flattens a "data" JSON array into one display list. A header entry (itemType 1, title only) is
 * inserted whenever an element's title differs from the previous one, followed by a content entry
 * (itemType 0) with id, name, icon and ranked masters. Headers and content share one class, so
 * callers check itemType before reading the other fields.
 */
package com.pelmebex.experimentalprediction.module;

import com.pelmebex.core.domain.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预测排名
 */
public class PredictGroup {
    /**
     * 0 marks a content row and 1 a title header. Header rows leave id, name and masters unset.
     */
    public int itemType = 0;
    public String title = "";

    public int id;
    public String name;
    public String predictIcon;

    public ArrayList<GroupMaster> masters;

    public static class GroupMaster {
        public int id;
        public int rank;
        public String record;
        public UserInfo user;
    }


    public static ArrayList<PredictGroup> parseGroups(JSONObject json) {
        ArrayList<PredictGroup> groups = new ArrayList<>();
        JSONArray jsonArray = json.optJSONArray("data");
        if (jsonArray != null) {
            // Starting from "" means an element with an empty or missing title gets no header at
            // the start. For example, titles A, A, B produce header A, item, item, header B, item.
            String lastTitle = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);

                String title = jo.optString("title", "");
                if (!lastTitle.equals(title)) {
                    PredictGroup predictRank1 = new PredictGroup();
                    predictRank1.itemType = 1;
                    predictRank1.title = title;
                    groups.add(predictRank1);

                    lastTitle = title;
                }
                PredictGroup group1 = new PredictGroup();
                group1.id = jo.optInt("id");
                group1.name = jo.optString("name");
                group1.predictIcon = jo.optString("predict_icon", "");

                JSONArray masters = jo.optJSONArray("masters");
                // Without a masters array, masters stays null rather than becoming an empty list.
                if (masters != null) {
                    ArrayList<GroupMaster> groupMasters = new ArrayList<>();
                    for (int j = 0; j < masters.length(); j++) {
                        JSONObject master = masters.optJSONObject(j);
                        GroupMaster groupMaster = new GroupMaster();
                        groupMaster.id = master.optInt("id");
                        groupMaster.rank = master.optInt("rank");
                        groupMaster.record = master.optString("record");
                        groupMaster.user = UserInfo.fromJson(master.optJSONObject("user"));
                        groupMasters.add(groupMaster);
                    }
                    group1.masters = groupMasters;
                }

                groups.add(group1);
            }
        }
        return groups;
    }

}
