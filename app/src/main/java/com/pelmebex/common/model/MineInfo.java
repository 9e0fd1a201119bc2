/*
 * Turns one JSON reply into public fields in a single static pass. parse unwraps a data object
 * when one is present, copies the user block into a UserProfile2, reads three counters and a flag,
 * and then builds a Medal for each medals entry with its MedalIssue records. Missing keys fall
 * back to the org.json opt defaults of empty strings and 0, so user is the only field that can end
 * up null.
 */
package com.pelmebex.common.model;

import com.pelmebex.core.domain.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An expert's record for a lottery (/v7/rank/userpredictdetail): the expert, followers, honours
 * (medals) and how often the predictions were read.
 */
public class MineInfo {
    public UserProfile2 user;
    public int favCount;
    public int honorCount;
    public int reviewCount;
    public boolean isFav;
    public ArrayList<Medal> medals = new ArrayList<>();

    /**
     * A reply whose data key holds an object is read from that object, and any other object is
     * read as the record itself, so both the wrapped and the bare form work. A null argument
     * returns an empty MineInfo rather than null.
     */
    public static MineInfo parse(JSONObject json) {
        // the reply's envelope {status, data} as ApiRequest hands it on
        if (json != null && json.optJSONObject("data") != null) json = json.optJSONObject("data");
        MineInfo info = new MineInfo();
        if (json == null) return info;
        JSONObject u = json.optJSONObject("user");
        if (u != null) {
            UserProfile2 user = new UserProfile2();
            user.id = u.optString("id");
            user.name = u.optString("name");
            user.icon = u.optString("icon");
            user.level = u.optInt("level");
            user.vipStatus = u.optInt("vip_status");
            user.shuangseqiuPrice = u.optInt("shuangseqiu_price");
            user.daletouPrice = u.optInt("daletou_price");
            user.fucai3dPrice = u.optInt("fucai3d_price");
            user.pailie3Price = u.optInt("pailie3_price");
            user.qilecaiPrice = u.optInt("qilecai_price");
            info.user = user;
        }
        info.favCount = json.optInt("fav_count");
        info.honorCount = json.optInt("honor_count");
        info.reviewCount = json.optInt("review_count");
        // Only the number 1 counts as followed; 0, any other value or a missing key reads as
        // false.
        info.isFav = json.optInt("is_fav") == 1;
        JSONArray array = json.optJSONArray("medals");
        // The null test sits in the loop condition, so a reply without a medals array leaves
        // medals as the empty list set at construction.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            Medal medal = new Medal();
            medal.name = o.optString("name");
            medal.num = o.optString("num");
            medal.total = o.optInt("total");
            medal.iconUrl = o.optString("icon_url");
            JSONArray records = o.optJSONArray("records");
            // The same guard applies to records: a medal without a records array keeps its empty
            // list.
            for (int j = 0; records != null && j < records.length(); j++) {
                JSONObject r = records.optJSONObject(j);
                MedalIssue record = new MedalIssue();
                record.title = r.optString("title");
                record.issue = r.optString("issue");
                medal.records.add(record);
            }
            info.medals.add(medal);
        }
        return info;
    }

    /** The expert, with the price of a paid prediction per lottery (0 free). */
    public static class UserProfile2 extends User {
        public int level;
        public int vipStatus;
        public int shuangseqiuPrice;
        public int daletouPrice;
        public int fucai3dPrice;
        public int pailie3Price;
        public int qilecaiPrice;
    }

    /** An honour: its name, the count text, its icon and the issues that earned it. */
    public static class Medal {
        public String name;
        public String num;
        public int total;
        public String iconUrl;
        public ArrayList<MedalIssue> records = new ArrayList<>();
    }

    public static class MedalIssue {
        public String title;
        public String issue;
    }
}
