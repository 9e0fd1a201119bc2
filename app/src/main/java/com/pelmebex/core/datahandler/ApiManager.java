/*
 * Builds and sends API requests through a single shared instance. Each endpoint method fills a
 * RequestSpec with a request code, URL, method, result type and callback, then hands it to
 * sendRequest. sendRequest turns the spec's parameters into a plain or signed query string and
 * queues an ApiRequest, which later reports back to the ResultCallback.
 */
package com.pelmebex.core.datahandler;

import com.android.volley.Request;
import com.pelmebex.common.util.LogUtil;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.HttpInitializer;

import java.util.HashMap;

/**
 * API请求的统一管理类
 *
 *
 */
public class ApiManager {
	/**
	 * The holder class is loaded, and the instance created, on the first getInstance call.
	 */
	private static final class SingletonHolder {
		public static final ApiManager INSTANCE = new ApiManager();
	}
	public static ApiManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	private ApiManager() {
	}

	public void sendRequest(RequestSpec  params) {
		String newUrl = params.url;
        // The tag keeps the URL from before any parameters or signature are added; ApiRequest
        // reports this value when it logs errors to analytics.
        params.requestTag = newUrl;
        // Method 0 appends the parameters unsigned, 2 signs without a session, and 1 signs with
        // the user's session id and token. Method 1 with no user sends the URL without parameters,
        // and any other value leaves it unchanged.
        if (params.urlEncryptionMethod == 0) {
            if (params.parameters != null && params.parameters.size() != 0) {
                newUrl = CommonUtils.appendQueryMap(newUrl, params.parameters);
            }
        } else if (2 == params.urlEncryptionMethod) {
            newUrl = RequestDispatcher.buildSignedUrl(newUrl, params.parameters, null, null);
        } else if (1 == params.urlEncryptionMethod) {
            if (null != params.user) {
                newUrl = RequestDispatcher.buildSignedUrl(newUrl, params.parameters, params.user.sessionId, params.user.token);
            } else {
                LogUtil.logRaw("ERROR: Expecting user info, but user is null!");
            }
        }
        params.url = newUrl;
        LogUtil.logRaw("Going to request " + params.toString());
        HttpInitializer.getInstance().addRequest(new ApiRequest(params));
	}

    public void getLiveVideo (int requestCode, String lottery, String lastdrawIssue, ResultCallback listener) {
        String url = "/v6/live/livevideo?lottery=%s&issue=%s";
        url = ApiUrlBuilder.getInstance().apiHostUrl(false, url);

        RequestSpec params = new RequestSpec();
        params.requestCode = requestCode;
        // The %s placeholders are filled after the host is prefixed; for example, lottery "a" and
        // issue "7" give ...?lottery=a&issue=7.
        params.url = String.format(url, lottery, lastdrawIssue);
        params.resultType = 3;
        params.responseListener = listener;

        sendRequest(params);
    }

    public void getFavorConfig (int requestCode, ResultCallback listener, HashMap<String, String> parameters) {
        String url = "v6/config/favor";
        url = ApiUrlBuilder.getInstance().secureApiUrl(url);

        RequestSpec params = new RequestSpec();
        params.requestCode = requestCode;
        params.url = url;
        params.requestMethod = Request.Method.POST;
        params.responseListener = listener;
        // The form-encoded text becomes the POST body; ApiRequest sends it only when it is not
        // empty.
        params.postBody = CommonUtils.encodeForm(parameters).getBytes();

        sendRequest(params);
    }

	public void getTuzimiList (int requestCode, ResultCallback resultCallback, int category, String caizhong, int page) {
		// category 0 requests "tuku" and any other value requests "zimi", with count fixed at 20.
		String url = ApiUrlBuilder.getInstance().secureApiUrl("v7/tuzimi/tuzimilist?count=20&category="+(category == 0 ? "tuku" : "zimi")+"&caizhong="+caizhong+"&page="+page);
        RequestSpec params = new RequestSpec();
        params.requestCode = requestCode;
        params.url = url;
        params.requestMethod = Request.Method.GET;
        params.responseListener = resultCallback;
        sendRequest(params);
	}

    public void getPreviousDraws(int requestCode, String level,
                                 String issue, ResultCallback listener) {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/lotterynums/previousdraws") + "?key=" + level + "&issue="
                + issue;
        RequestSpec params = new RequestSpec();
        params.requestCode = requestCode;
        params.url = url;
        params.resultType = 3;
        params.responseListener = listener;
        sendRequest(params);
    }
}
