/*
 * Builds prediction records from a JSON response and exposes their values as public fields.
 * parseList walks the "data" array and copies each object's snake_case keys, such as "predict_id"
 * and "w_rank", into the matching fields of a new record.
 */
package com.pelmebex.common.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PredictRecord {
	
	public static ArrayList<PredictRecord> parseList(JSONObject json){

		ArrayList<PredictRecord> predictRecords = new ArrayList<>();
		
		// A missing "data" array yields an empty list rather than null.
		JSONArray array = json.optJSONArray("data");
		
		if(array != null){
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				PredictRecord pd = new PredictRecord();
				
				// The opt reads do not throw on a missing key: ints fall back to 0 and strings to
				// an empty string, so absent keys leave defaults instead of failing the parse.
				pd.recordId = obj.optInt("id");
				
				pd.issue = obj.optString("issue");
				pd.predictId = obj.optInt("predict_id");
				pd.wRank = obj.optInt("w_rank");
				pd.result = obj.optInt("result");

				pd.hitSize = obj.optInt("hit_size");
				pd.hit = obj.optString("hit");
				
				pd.openResult = obj.optString("open_result");
				pd.mRank = obj.optInt("m_rank");
				pd.data = obj.optString("data");
				pd.createTime = obj.optString("create_time");
				pd.predictName = obj.optString("predict_name");
				
				pd.userId = obj.optInt("user_id");
				pd.evenIn = obj.optInt("even_in");
				pd.tr = obj.optString("tr");
				
				pd.saleExp = obj.optString("sale_exp");

				predictRecords.add(pd);
			}
		}

		return predictRecords;
	}
	
	public int recordId;
	
	public String issue;
	public int predictId;
	public int wRank;
	public int result;
	
	public int hitSize;
	public String hit;
	
	public String openResult;
	public int mRank;
	public String data;
	public String createTime;
	public String predictName;
	
	public int userId;
	public int evenIn;
	public String tr;
	
	public String saleExp;

}
