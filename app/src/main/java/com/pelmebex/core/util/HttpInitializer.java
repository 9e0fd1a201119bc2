package com.pelmebex.core.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 持有全局的Volley请求队列
 */
public class HttpInitializer {
	private static final HttpInitializer instance = new HttpInitializer();

	private RequestQueue requestQueue;

	private HttpInitializer() {
	}

	public static HttpInitializer getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public void addRequest(Request<?> request) {
		requestQueue.add(request);
	}

	public void addRequestWithTag(Request<?> request, String tag) {
		request.setTag(tag);
		requestQueue.add(request);
	}

	public void cancelRequests(String tag) {
		requestQueue.cancelAll(tag);
	}
}
