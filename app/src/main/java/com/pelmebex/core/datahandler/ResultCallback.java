package com.pelmebex.core.datahandler;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;

/**
 * 请求结果回调
 */
public interface ResultCallback {
	/**
	 * @param requestCode 请求码
	 * @param result      解析后的结果
	 * @param extra       请求时传入的附加对象
	 */
	void onSuccess(int requestCode, Object result, Object extra) throws UnsupportedEncodingException,
			InterruptedException, JSONException;

	/**
	 * @return 是否已处理该错误
	 */
	boolean onError(int requestCode, Object error, Object extra);
}
