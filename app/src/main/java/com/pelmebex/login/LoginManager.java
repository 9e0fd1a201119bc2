/*
 * Holds the app-wide account state and the account server calls, as a single shared instance on
 * the shared request dispatcher. Most methods fill a RequestSpec with code, URL, method, body and
 * parser, then hand it to execute, and results reach the caller's ResultCallback. Weixin and QQ
 * sign-in turn the platform's code or access token into one token-login request with request code
 * 1002 and this class as its listener. The caller's code and callback ride along in a LoginRequest
 * and are handed back when the reply arrives. Registered DataCallbacks hear event 100 after login,
 * 101 after logout and 102 after a profile refresh.
 */
package com.pelmebex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.R;
import com.pelmebex.core.callback.DataCallback;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.tag.TagManager;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.WxRespHandler;
import com.pelmebex.experimentalprediction.PredictionAnalytics;
import com.pelmebex.push.PushManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends RequestDispatcher implements ResultCallback {

    private static LoginManager instance = new LoginManager();
    /**
     * Listeners are kept in the order they were added. addListener rejects one that is already
     * present, so each gets every event once.
     */
    private ArrayList<DataCallback> listeners = new ArrayList<DataCallback>(10);
    
    private LoginManager() {
    }
    
    public static LoginManager getInstance() {
        return instance;
    }

    public User getCurrentUser() {
        return User.getCurrent();
    }

    public boolean addListener(DataCallback dc) {
        if (!listeners.contains(dc)) {
            listeners.add(dc);
            return true;
        }
        return false;
    }

    public boolean removeListener(DataCallback dc) {
        return listeners.remove(dc);
    }

    public void notifyListeners(int code, Object... params) {
        for (DataCallback l : listeners) {
            l.onEvent(code, params);
        }

    }
    
    /**
     * Fetches the profile with request code 1 and saves it as the current user. On failure nothing
     * is saved and no event is sent.
     */
    public void refreshUser(final Context c) {
        fetchMyInfo(1, new ResultCallback() {
            
            @Override
            public void onSuccess(int requestCode, Object result, Object extra) {
                User user = (User) result;
                // preserve Token info
                if (User.getCurrent() != null) {
                    user.hasPassword = User.getCurrent().hasPassword;
                    user.sessionId = User.getCurrent().sessionId;
                    user.token = User.getCurrent().token;
                }
                User.save(c, user);
                User.restore(c);
                notifyListeners(102, user);
            }
            
            @Override
            public boolean onError(int requestCode, Object error, Object extra) {
                return false;
            }
        });
    }

    /**
     * Saves and restores the given user, tries to bind the push token to it, then sends event 100
     * with that user to every listener.
     */
    public void completeLogin(User result, Context c) {
    	PredictionAnalytics.identifyUser(DoubleBallApplication.getInstance(), result);
    	User.save(c, result);
        User.restore(c);
        bindPushToken();
        for (DataCallback l : listeners) {
            l.onEvent(100, result);
        }
    }
    
    public void logout(Context c) {
        // unbindPushToken reads User.getCurrent().id, so it is called before User.clear.
        unbindPushToken();
        User.clear(c);
        TagManager.getInstance().removeTag(c, "g_master", 1);
        for (DataCallback l : listeners) {
            l.onEvent(101);
        }
    }

    /**
     * Sends a bind only when there is a current user, a stored push token and ads are enabled.
     * Otherwise this does nothing.
     */
    public void bindPushToken() {
        String token = PrefsManager.getInstance().getString(PushManager.pushTokenKey);
        if (User.getCurrent() != null && !TextUtils.isEmpty(token)
                && SysInfo.isAdEnabled()) {
            MangoApi.getInstance().bindUser(0, token, SysInfo.appFlag,
                    User.getCurrent().id, new ResultCallback() {

                        @Override
                        public void onSuccess(int requestCode, Object result,
                                Object extra) {
                            Logger.debug("push:",
                                    "bind user to server success!");
                        }

                        @Override
                        public boolean onError(int requestCode, Object error,
                                Object extra) {
                            Logger.error("push:",
                                    "bind user to server failed!");
                            return true;
                        }
                    });
        }
    }

    public void unbindPushToken() {
        if (SysInfo.isAdEnabled()) {
            String pushToken = PrefsManager.getInstance().getString(
                    PushManager.pushTokenKey);
            // Skipped unless a push token is stored and the current user has a non-empty id.
            if (!TextUtils.isEmpty(pushToken) && User.getCurrent() != null
                    && !TextUtils.isEmpty(User.getCurrent().id)) {
                MangoApi.getInstance().unbindUser(0, pushToken, SysInfo.appFlag,
                        User.getCurrent().id, new ResultCallback() {

                            @Override
                            public void onSuccess(int requestCode,
                                    Object result, Object extra) {
                                Logger.debug("push:",
                                        "unbind user to server success!");
                            }

                            @Override
                            public boolean onError(int requestCode,
                                    Object error, Object extra) {
                                Logger.error("push:",
                                        "unbind user to server failed!");
                                return true;
                            }
                        });
            }
        }
    }

    public void requestLogout(int requestCode, ResultCallback callback,
            Context context) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/logout");
        r.extra = context;
        r.requestMethod = Request.Method.POST;
        // The parser ignores the response body and always yields true, so the callback gets true
        // on any reply that reaches parsing.
        r.responseParser = new ResponseParser() {

            @Override
            public Object parse(Object result) {
                return true;
            }
        };
        r.responseListener = callback;
        execute(r);
    }

    public void updateInfo(int requestCode, HashMap<String, String> fields,
            ResultCallback responseListener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.requestMethod = Request.Method.POST;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/updateinfo");
        // The caller's fields are form-encoded as the POST body unchanged, so only the keys given
        // are sent.
        r.postBody = CommonUtils.encodeForm(fields).getBytes();
        r.responseListener = responseListener;
        execute(r);
    }
    
    public void bindPhone(int requestCode, String phone, String smsId, String verifyCode,
            ResultCallback responseListener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.requestMethod = Request.Method.POST;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v7/user/bindphone");
        // smsId is the id returned when the code was sent, which VerifyHandler.sendCode yields,
        // and it is sent with the code the user entered.
        r.postBody = CommonUtils.encodeForm(CommonUtils.mapOf("phone", phone, 
                "sms_id", smsId,
                "code", verifyCode)).getBytes();
        r.responseListener = responseListener;
        execute(r);
    }

    public void fetchMyInfo(int requestCode, ResultCallback responseListener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.requestMethod = Request.Method.GET;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v7/user/myinfo");
        r.responseListener = responseListener;
        r.responseParser = new UserParser();
        execute(r);
    }
    /**
     * No responseParser is set, so the listener receives the response in whatever form the
     * dispatcher yields by default.
     */
    public void fetchUserInfo(int requestCode, ResultCallback responseListener, String userId) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.requestMethod = Request.Method.GET;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/info");
        r.parameters = CommonUtils.mapOf("user_id", userId);
        r.responseListener = responseListener;
        execute(r);
    }

    public void register(int requestCode, ResultCallback responseListener,
            String phone, String name, String password, String verifyCodeHash,
            String verifyCode) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.requestMethod = Request.Method.POST;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/reg");
        // The registration body also carries the default install channel from SysInfo.
        r.postBody = CommonUtils.encodeForm(CommonUtils.mapOf("phone", phone,
                "passwd", password,
                "sms_id", verifyCodeHash,
                "name", name, 
                "code", verifyCode,
                "channel", SysInfo.installChannelDefault)).getBytes();
        r.responseListener = responseListener;
        // Same parsing as UserParser: the User is built from the response's "data" object.
        r.responseParser = new ResponseParser() {

            @Override
            public Object parse(Object result)  {
                JSONObject job = (JSONObject) result;
                return User.fromJson(job.optJSONObject("data"));
            }
        };
        execute(r);
    }

    public void phoneLogin(int requestCode, String phone, String password,
            ResultCallback responseListener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.requestMethod = Request.Method.POST;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/phonelogin");
        r.postBody = CommonUtils.encodeForm(CommonUtils.mapOf("phone", phone,"passwd", password)).getBytes();
        r.responseListener = responseListener;
        // UserParser turns the "data" object into a User. Saving it as the current user is left to
        // the caller, for example through completeLogin.
        r.responseParser = new UserParser();
        execute(r);
    }

    public void resetPassword(int requestCode, String phone, String password, String smsId,
            String verifyCode, ResultCallback responseListener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.requestMethod = Request.Method.POST;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/resetpasswd");
        r.postBody = CommonUtils.encodeForm(CommonUtils.mapOf("phone", phone,"passwd", password, 
                "code", verifyCode, "sms_id", smsId)).getBytes();
        r.responseListener = responseListener;
        execute(r);
    }

    /**
     * The app id is read from the manifest meta-data "WEIXIN_APP_ID", and "" is used when it is
     * absent.
     */
    public void loginWithWeixin(final int requestCode,final ResultCallback callback, Context c) {
        final String appId = CommonUtils.getMetaDataValue(c, "WEIXIN_APP_ID", "");
        // Wraps the caller's code and callback so the later token-login reply with request code
        // 1002 can be routed back to them.
        final LoginRequest req = new LoginRequest(requestCode, callback, c,
                null);
        IWXAPI api = WXAPIFactory.createWXAPI(c, appId, true);
        api.registerApp(appId);
        SendAuth.Req r = new SendAuth.Req();
        r.scope = "snsapi_userinfo";
        // The handler is stored in a static field before sendReq, so it must be in place when the
        // Weixin response is delivered. Only the latest call's handler is kept there.
        ApiPathMap.pendingWxListener = new WxRespHandler() {

            @Override
            public void onResp(BaseResp resp) {
                // On success the auth code from SendAuth.Resp becomes the token sent with type
                // "weixin". Any other errCode is reported to the caller without a server request.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    loginWithToken(SysInfo.packageName,
                            ((SendAuth.Resp) resp).code, SysInfo.installChannelDefault,
                            "weixin", req);
                } else {
                    callback.onError(requestCode, "Weixin failed", null);
                }

            }
        };
        api.sendReq(r);

    }

    /**
     * The context is cast to Activity for tencent.login, so a non-Activity context throws
     * ClassCastException. The returned listener receives the QQ results, and calling clearCallback
     * on it stops them reaching responseListener.
     */
    public QqLoginListener loginWithQq(int requestCode, ResultCallback responseListener, Context c) {
        LoginRequest request = new LoginRequest(requestCode,
                responseListener, c, null);
        String qqAppId = CommonUtils.getMetaDataValue(c, "QQ_APP_ID", "");
        Tencent tencent = Tencent.createInstance(qqAppId, c);
        QqLoginListener l = new QqLoginListener();
        l.setRequestCode(requestCode);
        l.setCallback(responseListener);
        l.setPendingRequest(request);
        tencent.login((Activity) c, "all", l);
        return l;
    }

    /**
     * Holds the caller's code and callback for one QQ sign-in. Only onComplete goes on to the
     * server; error and cancel report straight to the callback.
     */
    public class QqLoginListener implements IUiListener {
        private LoginRequest pendingRequest;
        private ResultCallback callback;
        private int requestCode;

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onComplete(Object values) {
            try {
                // values is read as JSON text. A missing "access_token" gives an empty token
                // through optString, and text that is not valid JSON reports a fixed error message
                // instead.
                JSONObject job = new JSONObject(values.toString());
                loginWithToken(SysInfo.packageName, job.optString("access_token"),
                        SysInfo.installChannelDefault, "qq", pendingRequest);

            } catch (JSONException e) {
                if (callback != null) {
                    callback.onError(requestCode, "登录失败", null);
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            if (callback != null) {
                callback.onError(requestCode, e, null);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                // A cancel is reported as an error with a null error object, which lets the caller
                // tell it apart from a real failure.
                callback.onError(requestCode, null, null);
            }
        }

        void setPendingRequest(LoginRequest r) {
            pendingRequest = r;
        }

        void clearCallback() {
            callback = null;
        }

    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra)
            throws UnsupportedEncodingException, InterruptedException,
            JSONException {
        // Only the token-login code 1002 is handled. The User is stored in the LoginRequest and
        // handed to the caller under the caller's own request code, with a null extra.
        switch (requestCode) {
            case 1002:
                LoginRequest lr = (LoginRequest) extra;
                lr.user = (User) result;
                lr.callback.onSuccess(lr.requestCode, lr.user, null);

                break;
            default:
                break;
        }

    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        // Errors are forwarded only for requests whose extra is a LoginRequest, which token-login
        // requests carry. Any other extra returns false.
        if (extra instanceof LoginRequest) {
            LoginRequest lr = (LoginRequest) extra;
            return lr.callback.onError(lr.requestCode, error, extra);

        }
        return false;
    }

    /**
     * Every third-party login goes through this one endpoint: type tells the server which platform
     * the token came from, and package and channel are sent along with it.
     */
    private void loginWithToken(String app, String token,
            String installChannel, String type, Object extra) {
        RequestSpec r = new RequestSpec();
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/login");
        r.postBody = CommonUtils.encodeForm(CommonUtils.mapOf("package", app,
                "token", token,
                "channel", installChannel,
                "type", type)).getBytes();
        r.requestCode = 1002;
        r.requestMethod = Request.Method.POST;
        r.responseListener = this;
        r.responseParser = new UserParser();
        r.extra = extra;
        execute(r);
    }

    public void checkNicknameAvailable(int requestCode,final String nickname,
            ResultCallback responseListener) {
        RequestSpec r = new RequestSpec();
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/nicknamecanuse");
        r.requestCode = requestCode;
        r.parameters = CommonUtils.mapOf("name", nickname);
        r.responseListener = responseListener;
        // Yields {can_use, reason}. A missing "can_use" throws JSONException, and a missing reason
        // gives an empty string.
        r.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object result) throws JSONException {
                JSONObject jo = (JSONObject) result;
                return new String[]{jo.getString("can_use"), jo.optString("reason")};
            }
        };
        execute(r);
    }

    public void checkPhoneRegistered(int requestCode,final String phone,
            ResultCallback listener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/phoneisregistered");
        r.parameters = CommonUtils.mapOf("phone", phone);
        r.responseListener = listener;
        r.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object result) throws JSONException {
                JSONObject job = (JSONObject) result;
                // True only when "is_registered" equals 1, so any other number gives false. A
                // missing key throws JSONException.
                return job.getInt("is_registered") == 1;
            }
        };
        execute(r);
    }

    public void fetchAccount(int requestCode, ResultCallback listener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/account");
        // Uses URL encryption method 1 and attaches the current user. The parser passes the
        // response object through unchanged, so the listener gets the raw result.
        r.urlEncryptionMethod = 1;
        r.user = User.getCurrent();
        r.responseListener = listener;
        r.responseParser = new ResponseParser() {

            @Override
            public Object parse(Object result) {
                return result;
            }
        };
        execute(r);
    }

    public void fetchAccountV7(int requestCode, ResultCallback listener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v7/user/account");
        r.urlEncryptionMethod = 1;
        r.user = User.getCurrent();
        r.responseListener = listener;
        r.responseParser = new ResponseParser() {
            
            @Override
            public Object parse(Object result) {
                return result;
            }
        };
        execute(r);
    }

    public void fetchAccountHistory(int requestCode, ResultCallback listener, String sessionId, int page) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.parameters = CommonUtils.mapOf("page", String.valueOf(page));
        // The session id goes into the secure URL builder, and the page number is sent as a string
        // parameter.
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/accounthistory", sessionId);
        r.responseListener = listener;
        r.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object result) {
                return AdJsonParser
                        .parseAccountHistory((JSONObject) result);
            }
        };
        execute(r);
    }

    public void fetchAttendStatus(int requestCode, ResultCallback listener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/attendstatus");
        // POST with no body, and the result is whatever AdJsonParser.parseAttendStatus builds from
        // the response.
        r.requestMethod = Request.Method.POST;
        r.responseListener = listener;
        r.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object result) {
                return AdJsonParser
                        .parseAttendStatus((JSONObject) result);
            }
        };
        execute(r);
    }

    public void fetchNewAttend(int requestCode, ResultCallback listener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl("v6/user/newattend");
        r.requestMethod = Request.Method.POST;
        r.responseListener = listener;

        r.responseParser = new ResponseParser() {

            @Override
            public Object parse(Object result) throws JSONException {
                return AdJsonParser.parseNewAttend((JSONObject) result);
            }
        };
        execute(r);
    }

    public static boolean isValidNickname(String nickname, Context c) {
        // Fails on a name length outside 1 to 8, as judged by CommonUtils.lengthInRange. The toast
        // is shown here, so callers only need the boolean.
        if (!CommonUtils.lengthInRange(nickname, 1, 8)) {
            CommonUtils.showToastById(R.string.nickname_invalid, c);
            return false;
        }
        return true;
    }

    public static boolean isValidPhone(String phone, Context c) {
        if (!CommonUtils.isValidPhone(phone)) {
            CommonUtils.showToastById(R.string.phone_invalid, c);
            return false;
        }
        return true;
    }

    public static boolean isValidPassword(String password, Context c) {
        // Same pattern with a 6 to 16 length range for passwords.
        if (!CommonUtils.lengthInRange(password, 6, 16)) {
            CommonUtils.showToastById(R.string.password_invalid, c);
            return false;
        }
        return true;
    }
    
    
    /**
     * Opens the fragment now when logged in and returns true. Otherwise it opens LoginActivity
     * with the spec and returns false.
     */
    public boolean openIfLoggedIn(Context context, FragmentSpec spec) {
        if (User.isLoggedIn()) {
            FragmentLauncher.launch(context, spec);
            return true;
        } else {
            LoginActivity.start(context, spec);
            return false;
        }
    }
    
    public boolean startIfLoggedIn(Context context, Intent intent) {
        if (User.isLoggedIn()) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as an application context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } else {
            // When not logged in, the intent is passed to LoginActivity and false is returned.
            LoginActivity.startWithIntent(context, intent);
            return false;
        }
    }

}
