package com.pelmebex.kaijiangqixingcai.filter;

import com.android.volley.Request;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class FilterDataHandler extends RequestDispatcher{
	/**
	 * One eagerly created instance shared by all callers.
	 */
	private static final FilterDataHandler controller = new FilterDataHandler();

	public static FilterDataHandler getInstance() {
		return controller;
	}
	
	/**
	 * 过滤接口
	 * @param requestCode 请求码
	 * @param lotterySid 彩种标识
	 * @param responseListener 结果回调
	 * @param requestBody 作为请求体发送的筛选内容
	 * @param positions 用于解析返回数据时还原条件位置,以逗号分隔
	 * */
	public void requestFilter(int requestCode,String lotterySid,ResultCallback responseListener, String requestBody, final String positions) {
		String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/shrink/filter/" + lotterySid);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = Request.Method.POST;
		// The body is the filter content as bytes in the platform default charset. A null value
		// throws here.
		spec.postBody = requestBody.getBytes();
		spec.responseListener = responseListener;
		spec.responseParser = new ResponseParser() {
			
			@Override
			public Object parse(Object data) {
				// Runs on the parsed response. positions is captured so the keys can be
				// remapped.
				JSONObject json = (JSONObject) data;
				return parseFilterResult(json,positions);
			}
		};

		execute(spec);
	}

	//解析过虑接口返回数据
	public static FilterResultEntity parseFilterResult(JSONObject json,String positions){
		FilterResultEntity result = new FilterResultEntity();
		// Missing fields come back as empty strings.
		String bf =  json.optString("before_shrink");
		String af = json.optString("after_shrink");
		String rate =  json.optString("shrink_rate");
		result.setBeforeShrink(bf);
		result.setAfterShrink(af);
		result.setShrinkRate(rate);
		JSONObject conditions = json.optJSONObject("data");
		if(conditions!=null){
			ArrayList<HashMap<String, ArrayList<String>>> filterConditions = new ArrayList<HashMap<String,ArrayList<String>>>();
			for (Iterator<String> iter = conditions.keys(); iter.hasNext();) {
				// Each map holds exactly one condition key.
				HashMap<String, ArrayList<String>> condition = new HashMap<String, ArrayList<String>>();
				filterConditions.add(condition);
				String key = iter.next();	
				String[] splitKey = key.split(",");
				String mappedKey = key;
				// Keys with two or three comma parts are spread over four slots, with "X" in the
				// unused ones. Example: key "3,5" with positions "0,2" gives "3,X,5,X,",
				// trailing comma included. Positions must be 0 to 3, and there must be no more of
				// them than key parts, or an exception is thrown.
				if(splitKey.length<4&&splitKey.length>1&&positions!=null){
				    ArrayList<String> multipleCondition = new ArrayList<String>();
					multipleCondition.add("X");
					multipleCondition.add("X");
					multipleCondition.add("X");
					multipleCondition.add("X");
					String[] positionSplit = positions.split(",");
					for (int j = 0; j < positionSplit.length; j++) {
						int position = Integer.parseInt(positionSplit[j]);
						multipleCondition.remove(position);
						multipleCondition.add(position,splitKey[j]);
					}
					mappedKey="";
					for (int j = 0; j < multipleCondition.size(); j++) {
						mappedKey+=multipleCondition.get(j)+",";
					}
				}
				// Each value must be an object, since keys() is called on it.
				JSONObject jsonKey = conditions.optJSONObject(key);
				Iterator<String> jsonIter =  jsonKey.keys();
				ArrayList<String> elements = new ArrayList<String>();
				while(jsonIter.hasNext()){
					String elMent = jsonIter.next();
					// Plain values become "name=value". A nested object is flattened one level and
					// its own name is dropped.
					if(jsonKey.optJSONObject(elMent)==null){
						String ggString =  jsonKey.optString(elMent);
						elements.add(elMent+"="+ggString);
					}else{
						JSONObject js = jsonKey.optJSONObject(elMent);
						if(js!=null){
							Iterator<String> itr = js.keys();
							while (itr.hasNext()) {
								String elementkey =itr.next();
								String elementValue = js.optString(elementkey);
								elements.add(elementkey+"="+elementValue);
							} 
						}
					}
				}
				condition.put(mappedKey, elements);
			}
			result.setFilterCondition(filterConditions);
		}
		return result;
	}
}
