/*
 * Singleton that builds request URLs as scheme, host, "/", then the path segments joined by
 * CommonUtils.joinPath, with "api" placed first except for push URLs. Hosts are read from
 * AppConfig on every call, so a host changed at runtime applies to the next URL built. Push and
 * prediction use baseHost, which is held here. forceHttp switches every URL from https to http.
 */
package com.pelmebex.core.datahandler;

import com.pelmebex.core.util.CommonUtils;

import java.util.ArrayList;

/**
 * 拼装接口地址: scheme://主机/api/路径, 推送为 scheme://主机/push/v1/...
 * 主机来自AppConfig(s0/user/api)及基础主机baseHost(推送, 预测, Retrofit); forceHttp时使用http
 */
public class ApiUrlBuilder {
	private static final ApiUrlBuilder instance = new ApiUrlBuilder();

	/** 为true时所有地址使用http(测试服务器) */
	public boolean forceHttp = false;

	private String baseHost = "api.lottery.example";

	private ApiUrlBuilder() {
	}

	public static ApiUrlBuilder getInstance() {
		return instance;
	}

	public String getBaseHost() {
		return baseHost;
	}

	public void setBaseHost(String host) {
		baseHost = host;
	}

	public String getScheme() {
		return forceHttp ? "http://" : "https://";
	}

	private String hostUrl(String host, String root, String... segments) {
		ArrayList<String> parts = new ArrayList<>();
		if (root.length() > 0) {
			parts.add(root);
		}
		for (String segment : segments) {
			if (segment != null && segment.length() > 0) {
				parts.add(segment);
			}
		}
		return getScheme() + host + "/" + CommonUtils.joinPath(parts.toArray(new String[0]));
	}

	/** s0主机(排行/专家/设备激活)的接口 */
	public String s0Url(String... path) {
		return hostUrl(AppConfig.getInstance().s0Host, "api", path);
	}

	/** 开奖数据/社区等接口 */
	public String secureApiUrl(String... path) {
		return hostUrl(AppConfig.getInstance().apiHost, "api", path);
	}

	public String apiHostUrl(boolean unused, String path) {
		return secureApiUrl(path);
	}

	public String apiUrl(String... path) {
		return secureApiUrl(path);
	}

	public String buildUrl(String path) {
		return secureApiUrl(path);
	}

	/** 交易/用户主机的接口 */
	public String userUrl(String path) {
		return hostUrl(AppConfig.getInstance().userHost, "api", path);
	}

	/** 推送接口, path以/push/v1开头 */
	public String pushUrl(String path) {
		return hostUrl(baseHost, "", path);
	}

	/** 预测服务的接口 */
	public String predictionUrl(String path) {
		return hostUrl(baseHost, "api", path);
	}
}
