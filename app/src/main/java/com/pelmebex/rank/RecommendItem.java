/*
 * Holds one recommended-expert entry and turns the "data" array of a JSON response into a list of
 * them. A missing or empty "data" array gives an empty list. Absent fields take the optX defaults,
 * and views and orders default to an empty string. Without a "user" object, user stays null and
 * isPaidExpert stays false.
 */
package com.pelmebex.rank;

import com.pelmebex.core.domain.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendItem {
	public int id;
	public int userId;
	public String reason;
	public long createTime;
	public UserInfo user;
	public String firstPreId;
    public String views;
    public String orders;
	public boolean isPaidExpert;

	/**
	 * priceKey names the field of the user object that decides isPaidExpert.
	 */
	public static ArrayList<RecommendItem> parseList(JSONObject j, String priceKey) {
		ArrayList<RecommendItem> list = new ArrayList<RecommendItem>();
		JSONArray data = j.optJSONArray("data");
		if (data == null || data.length() <= 0) {
			return list;
		}
		for (int i = 0; i < data.length(); i++) {
			RecommendItem item = new RecommendItem();
			JSONObject json = data.optJSONObject(i);
			item.id = json.optInt("id");
			item.userId = json.optInt("user_id");
			item.reason = json.optString("recommend_reason");
			item.createTime = json.optLong("create_time");
			item.firstPreId = json.optString("first_pre_id");
            item.views = json.optString("views", "");
            item.orders = json.optString("orders", "");

			JSONObject userJson = json.optJSONObject("user");
			if(userJson != null){
				// True only when the user object has a number above 0 under priceKey. A missing field
				// counts as 0.
				item.isPaidExpert = userJson.optDouble(priceKey, 0) > 0;
				item.user = UserInfo.fromJson(userJson);
			}
			list.add(item);
		}
		return list;
	}
}
