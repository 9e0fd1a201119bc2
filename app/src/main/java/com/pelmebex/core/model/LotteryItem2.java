/*
 * Holds one lottery entry as public fields and builds instances from JSON. fromJson reads one
 * object into the full constructor, with a default for every missing key, and fromJsonArray
 * applies fromJson to each element of an array. The two constructors are the only other way to
 * create an entry.
 */
package com.pelmebex.core.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryItem2 {
    /**
     * The id and color defaults of -1, and the zero or empty defaults elsewhere, match the
     * fallbacks fromJson uses when a key is absent.
     */
    public int id = -1;
    public double price = 0;
    public double sale = 0;
    public String name = "";
    public String lotteryKey = "";
    public String url = "";
    public String iconUrl = "";
    public int color = -1;
    public int days = 0;
    public long startTime = 0;
    public long endTime = 0;
    public int times = 0;
    public int timesLeft = 0;
    public String masterNames = "";
    public int issue = 0;
    public int issueLeft = 0;
    public boolean enabled = false;

    public LotteryItem2(int id, double price, double sale, String name, String lotteryKey, String url, String iconUrl, int color, int days, long startTime, long endTime, int times, int timesLeft, String masterNames, int issue, int issueLeft) {
        this.id = id;
        this.price = price;
        this.sale = sale;
        this.name = name;
        this.lotteryKey = lotteryKey;
        this.url = url;
        this.iconUrl = iconUrl;
        this.color = color;
        this.days = days;
        this.startTime = startTime;
        this.endTime = endTime;
        this.times = times;
        this.timesLeft = timesLeft;
        this.masterNames = masterNames;
        this.issue = issue;
        this.issueLeft = issueLeft;
    }

    /**
     * Leaves every field at its declared default, so id and color stay -1 and strings stay empty
     * rather than null.
     */
    public LotteryItem2() {
    }

    /**
     * A null object gives null. A non-null one always gives an item, with snake_case keys such as
     * "lottery_key" and "times_left" mapped onto the camelCase fields.
     */
    public static LotteryItem2 fromJson(JSONObject json) {
        return null == json ? null : new LotteryItem2(
                json.optInt("id", -1), json.optDouble("price", 0), json.optDouble("sale", 0), json.optString("name", ""),
                json.optString("lottery_key", ""), json.optString("url", ""), json.optString("icon_url", ""),
                json.optInt("color", -1),
                json.optInt("days", 0), json.optLong("start_time", 0), json.optLong("end_time", 0), json.optInt("times", 0),
                json.optInt("times_left", 0), json.optString("master_names", ""), json.optInt("issue", 0), json.optInt("issue_left", 0));
    }

    public static ArrayList<LotteryItem2> fromJsonArray(JSONArray array) {
        // A null array gives null, not an empty list, so callers must check for both.
        ArrayList<LotteryItem2> items = null == array ? null : new ArrayList<LotteryItem2>();
        if (null != items) {
            for (int i = 0; i < array.length(); i++) {
                // When getJSONObject throws because an element is not an object, that element is
                // logged and skipped. The list can then be shorter than the array, and indexes may
                // not line up.
                try {
                    items.add(fromJson(array.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }
}
