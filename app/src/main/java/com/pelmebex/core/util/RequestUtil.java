package com.pelmebex.core.util;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.experimentalprediction.net.AbTestReporter;

import org.json.JSONObject;

/**
 * 请求追踪标记tr: 服务器在响应中下发, 之后每个请求在头部带回
 */
public class RequestUtil {
	public static String getTraceToken() {
		return CacheUtils.getCacheString(DoubleBallApplication.getInstance(), "prediction_abtest_tr_dl");
	}

	public static void processResponse(JSONObject root) {
		AbTestReporter.saveAbTestTr(root.optString("tr"));
	}
}
