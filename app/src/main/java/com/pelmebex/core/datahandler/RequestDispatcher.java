/*
 * Prepares and queues API requests from a RequestSpec, and signs query strings. The three execute
 * methods share the URL step also found in ApiManager.sendRequest: either plain parameters, or a
 * signed query built by buildSignedUrl with or without session data. They differ only in what they
 * queue: a plain ApiRequest, an ApiRequest2, or an ApiRequest under a tag that cancelByTag can
 * later cancel.
 */
package com.pelmebex.core.datahandler;

import android.text.TextUtils;

import com.pelmebex.common.util.LogUtil;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.HttpInitializer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 请求分发管理者
 *
 */
public class RequestDispatcher {
	public void execute(RequestSpec spec) {
		String newUrl = spec.url;
		spec.requestTag = newUrl;
		if (spec.urlEncryptionMethod == 0) {
			if (spec.parameters != null && spec.parameters.size() != 0) {
				newUrl = CommonUtils.appendQueryMap(newUrl, spec.parameters);
			}
		} else if (2 == spec.urlEncryptionMethod) {
			newUrl = buildSignedUrl(newUrl, spec.parameters, null, null);
		} else if (1 == spec.urlEncryptionMethod) {
			if (null != spec.user) {
				newUrl = buildSignedUrl(newUrl, spec.parameters, spec.user.sessionId, spec.user.token);
			} else {
				LogUtil.logRaw("ERROR: Expecting user info, but user is null!");
			}
		}
		spec.url = newUrl;
		LogUtil.logRaw("Going to request " + spec.toString());
		HttpInitializer.getInstance().addRequest(new ApiRequest(spec));
	}

    public void executeAlternate(RequestSpec spec) {
        String newUrl = spec.url;
        spec.requestTag = newUrl;
        if (spec.urlEncryptionMethod == 0) {
            if (spec.parameters != null && spec.parameters.size() != 0) {
                newUrl = CommonUtils.appendQueryMap(newUrl, spec.parameters);
            }
        } else if (2 == spec.urlEncryptionMethod) {
            newUrl = buildSignedUrl(newUrl, spec.parameters, null, null);
        } else if (1 == spec.urlEncryptionMethod) {
            if (null != spec.user) {
                newUrl = buildSignedUrl(newUrl, spec.parameters, spec.user.sessionId, spec.user.token);
            } else {
                LogUtil.logRaw("ERROR: Expecting user info, but user is null!");
            }
        }
        spec.url = newUrl;
        LogUtil.logRaw("Going to request " + spec.toString());
        HttpInitializer.getInstance().addRequest(new ApiRequest2(spec));
    }

	public void executeWithTag(RequestSpec spec, String tag) {
		String newUrl = spec.url;
        spec.requestTag = newUrl;
		if (spec.urlEncryptionMethod == 0) {
			if (spec.parameters != null && spec.parameters.size() != 0) {
				newUrl = CommonUtils.appendQueryMap(newUrl, spec.parameters);
			}
		} else if (2 == spec.urlEncryptionMethod) {
			newUrl = buildSignedUrl(newUrl, spec.parameters, null, null);
		} else if (1 == spec.urlEncryptionMethod) {
			if (null != spec.user) {
				newUrl = buildSignedUrl(newUrl, spec.parameters, spec.user.sessionId, spec.user.token);
			} else {
				LogUtil.logRaw("ERROR: Expecting user info, but user is null!");
			}
		}
        spec.url = newUrl;
		LogUtil.logRaw("Going to request " + spec.toString());
		HttpInitializer.getInstance().addRequestWithTag(new ApiRequest(spec), tag);
	}

	public void cancelByTag(String tag) {
		HttpInitializer.getInstance().cancelRequests(tag);
	}

	/**
	 * 适用于API的url签名方式
	 *
	 * @param baseUrl
	 *            URL地址, 不包含查询参数
	 * @param params
	 *            查询参数
	 * @param sid
	 *            session id, 可为空
	 * @param atoken
	 *            可为空
	 */
	public static String buildSignedUrl(String baseUrl, HashMap<String, String> params, String sid, String atoken) {
		// The caller's map is changed in place: r and sid are added and atoken is removed.
		if (null == params) {
			params = new HashMap<String, String>();
		}
		// 添加查询参数
		params.put("r", Long.toString(System.currentTimeMillis()));
		if (!TextUtils.isEmpty(sid)) {
			params.put("sid", sid);
		}
		// An atoken in params overrides the argument and is removed, so it is signed but never
		// sent; an empty argument means no token.
		if (params.containsKey("atoken")) {
			atoken = params.get("atoken");
			params.remove("atoken");
		} else if (TextUtils.isEmpty(atoken)) {
			atoken = null;
		}
		// 以key升序排列所有查询参数
		SortedMap<String, String> sortedParams = new TreeMap<String, String>(params);
		// 生成校验码
		String key;
		Iterator<String> it = sortedParams.keySet().iterator();
		StringBuilder sb = new StringBuilder();
		while (it.hasNext()) {
			try {
				key = it.next();
				String value = sortedParams.get(key);
				if (null == value) {
					value = "";
				}
				// Pairs are joined without separators, in ascending key order, with URL-encoded
				// values; for example, {b:"2", a:"x y"} gives "ax+yb2".
				sb.append(key).append(URLEncoder.encode(value, "utf8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (null != atoken) {
			sb.append(atoken);
		}
		// The signature v is characters 7 to 16 of the MD5 hex digest, 10 characters long, taken
		// over that text plus any token.
		String v_parameter = CommonUtils.md5Hex(sb.toString()).substring(7, 17);

		// 构造请求url
		sb.setLength(0);
		// baseUrl must have no query, since "?v=" starts one here. Parameters follow in the
		// HashMap's order, not the sorted order used for signing.
		sb.append(baseUrl).append("?v=").append(v_parameter);
		Set<Map.Entry<String, String>> entrys = params.entrySet();
		for (Map.Entry<String, String> entry : entrys) {
			try {
				String value = entry.getValue();
				if (null == value) {
					value = "";
				}
				sb.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(value, "utf8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// For example, params {a:"1"}, r 1000, no sid and token "t" sign "a1r1000t" and return
		// base?v=<10 chars>&a=1&r=1000, with the pairs in map order.
		return sb.toString();
	}
}
