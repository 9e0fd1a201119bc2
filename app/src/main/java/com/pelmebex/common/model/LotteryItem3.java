package com.pelmebex.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One lottery in an expert's prediction list (v7/rank/userpredict): whether this issue's
 * prediction is out, how often it was read, the score, and pictures of past wins.
 */
public class LotteryItem3 {
    public String lotteryKey;
    /** 0 not published for the current issue yet */
    public int issueState;
    public int viewCount;
    public int score;
    public int type;
    public String iconUrl;
    public ArrayList<WinItem> winItems = new ArrayList<>();

    public static class WinItem {
        public String imageUrl;
    }

    /** Reads the "data" array of a reply; a reply without one gives an empty list. */
    public static ArrayList<LotteryItem3> parseList(JSONObject json) {
        ArrayList<LotteryItem3> list = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            LotteryItem3 item = new LotteryItem3();
            item.lotteryKey = o.optString("lottery_key");
            item.issueState = o.optInt("issue_state");
            item.viewCount = o.optInt("view_count");
            item.score = o.optInt("score");
            item.type = o.optInt("type");
            item.iconUrl = o.optString("icon_url");
            JSONArray wins = o.optJSONArray("win_items");
            for (int j = 0; wins != null && j < wins.length(); j++) {
                WinItem win = new WinItem();
                win.imageUrl = wins.optJSONObject(j).optString("image_url");
                item.winItems.add(win);
            }
            list.add(item);
        }
        return list;
    }
}
