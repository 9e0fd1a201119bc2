/*
 * Sends a form-encoded POST sign-in through the injected RequestDispatcher and hands the caller's
 * ResultCallback a LoginResult. The request is described in a RequestSpec. Its parser runs on the
 * reply before the callback sees it. Nothing is kept between calls besides the dispatcher.
 */
package com.pelmebex.login.api;

import com.android.volley.Request;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.login.model.LoginResult;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Third-party sign-in with the given parameters (POST v6/user/login); the reply is a LoginResult.
 */
public class LoginApi {
    private final RequestDispatcher dispatcher;

    public LoginApi(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * requestCode is copied into the spec so the callback can tell this reply apart from others
     * that share the same callback.
     */
    public void login(int requestCode, HashMap<String, String> params, ResultCallback callback) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.requestMethod = Request.Method.POST;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/login");
        r.postBody = CommonUtils.encodeForm(params).getBytes();
        r.responseListener = callback;
        r.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object result) {
                // A reply without a "data" object passes null to User.fromJson. The cast assumes
                // the dispatcher hands the parser the reply as a JSONObject.
                return new LoginResult(User.fromJson(((JSONObject) result).optJSONObject("data")));
            }
        };
        dispatcher.execute(r);
    }
}
