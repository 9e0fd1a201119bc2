package com.pelmebex.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of v6/recommend/number: a JSON object with "red" (comma-separated main numbers),
 * "blue" (extra numbers, may be empty) and "alt" (the numbers shown for the pick-3 style games).
 */
public class RecommendItem {
    public String code;
    public String issue;
    public String altNums = "";
    private String nums = "";
    private String blue = "";

    public RecommendItem(String code, String issue, String json) {
        this.code = code;
        this.issue = issue;
        try {
            JSONObject obj = new JSONObject(json);
            nums = obj.optString("red");
            blue = obj.optString("blue");
            altNums = obj.optString("alt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNums() {
        return nums;
    }

    public String getBlue() {
        return blue;
    }
}
