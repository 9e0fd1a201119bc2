/*
 * Runs one Volley request described by a RequestSpec. A body is sent only for POST with non-empty
 * bytes. The reply becomes a String (type 1), raw bytes (type 2) or a JSONObject (any other type)
 * and is then passed through the spec's responseParser. Results and errors both reach the spec's
 * responseListener with its requestCode and extra. An empty body, bad JSON or a parser exception
 * becomes a VolleyError.
 */
package com.pelmebex.core.datahandler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

/**
 * 请求外部服务(如高德地图): 不带应用的请求头, 不检查status, 响应按resultType转换后交给responseParser
 */
public class ApiRequest2 extends Request<Object> {
	private RequestSpec params;

	public ApiRequest2(RequestSpec spec) {
		super(spec.requestMethod, spec.url, null);
		this.params = spec;
	}

	@Override
	public byte[] getBody() {
		if (params.requestMethod == Method.POST && null != params.postBody && params.postBody.length != 0) {
			return params.postBody;
		}
		return null;
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		if (null == response.data || response.data.length == 0) {
			return Response.error(new VolleyError("empty response"));
		}
		try {
			String text = new String(response.data, "utf-8");
			Object output;
			switch (params.resultType) {
				case 1:
					output = text;
					break;
				case 2:
					output = response.data;
					break;
				default:
					output = new JSONObject(text);
					break;
			}
			output = params.responseParser.parse(output);
			return Response.success(output, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Throwable e) {
			e.printStackTrace();
			return Response.error(new VolleyError(e));
		}
	}

	@Override
	protected void deliverResponse(Object response) {
		if (params.responseListener != null) {
			// If onSuccess throws, the same listener's onError gets that exception, so one request
			// can reach both callbacks.
			try {
				params.responseListener.onSuccess(params.requestCode, response, params.extra);
			} catch (Throwable e) {
				params.responseListener.onError(params.requestCode, e, params.extra);
			}
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		if (params.responseListener != null) {
			params.responseListener.onError(params.requestCode, error, params.extra);
		}
	}
}
