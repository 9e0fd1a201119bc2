/*
 * A VolleyError for failures the server reported through a status, carrying the display message
 * and the full JSON reply for the callback.
 */
package com.pelmebex.core.datahandler;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * API请求解析发现此请求url带来的错误信息需要显示给用户的
 * 其中responseJson参数为请求返回的原始(成功)的json根字段
 *
 */
public class VolleyErrorUserWithUserVisibleMessage extends VolleyError {
	public JSONObject responseJson;

	public VolleyErrorUserWithUserVisibleMessage(final String shouldUserVisibleMessage, final JSONObject responseJson) {
		super(shouldUserVisibleMessage);
		this.responseJson = responseJson;
	}
}
