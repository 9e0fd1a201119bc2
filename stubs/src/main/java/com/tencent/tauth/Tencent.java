// Stand-in for the Tencent QQ open SDK class com.tencent.tauth.Tencent, with the QQ app itself played by the test.
// shareToQQ / shareToQzone / publishToQzone / login record the request in `requests` and start QQ for a result
// (request codes 10103, 10104, 10104, 11101, as the SDK does); nothing answers by itself. A test answers by handing
// the activity a result (e.g. Robolectric's receiveResult) whose data is completeData(json) / errorData(...), or
// RESULT_CANCELED; the app then passes it to onActivityResultData, which calls the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int REQUEST_LOGIN = 11101;

    private static final String KEY_ERROR_CODE = "key_error_code";
    private static final String KEY_ERROR_MSG = "key_error_msg";
    private static final String KEY_ERROR_DETAIL = "key_error_detail";
    private static final String KEY_RESPONSE = "key_response";

    /** Every request handed to QQ, oldest first. */
    public static final List<Request> requests = new ArrayList<Request>();

    /** One request as QQ received it. */
    public static class Request {
        /** "qq", "qzone", "publish_qzone" or "login". */
        public String type;
        public String title;
        public String description;
        public String url;
        /** The image url or local path (the first, where the SDK takes a list). */
        public String image;
        public String appId;
        public int requestCode;
        /** The intent started for the result; hand it back with the answer. */
        public Intent intent;
        public Bundle params;
    }

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        handOver(activity, "qq", REQUEST_QQ_SHARE, params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        handOver(activity, "qzone", REQUEST_QZONE_SHARE, params);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        handOver(activity, "publish_qzone", REQUEST_QZONE_SHARE, params);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        handOver(activity, "login", REQUEST_LOGIN, params);
        return 0;
    }

    /** Turns the result QQ gave the activity into one call of listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE
                && requestCode != REQUEST_LOGIN)) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        int code = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response == null ? "{}" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "json error", response));
        }
        return true;
    }

    /** The result data of a share or login that went through; json is what QQ answers (e.g. access_token for a login). */
    public static Intent completeData(String json) {
        Intent data = new Intent();
        data.putExtra(KEY_ERROR_CODE, 0);
        data.putExtra(KEY_RESPONSE, json);
        return data;
    }

    /** The result data of a share or login that failed. */
    public static Intent errorData(int errorCode, String message, String detail) {
        Intent data = new Intent();
        data.putExtra(KEY_ERROR_CODE, errorCode);
        data.putExtra(KEY_ERROR_MSG, message);
        data.putExtra(KEY_ERROR_DETAIL, detail);
        return data;
    }

    private void handOver(Activity activity, String type, int requestCode, Bundle params) {
        Request r = new Request();
        r.type = type;
        r.appId = appId;
        r.requestCode = requestCode;
        r.params = params;
        r.title = params.getString("title");
        r.description = params.getString("summary");
        r.url = params.getString("targetUrl");
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        if (images != null) {
            r.image = images.isEmpty() ? null : images.get(0);
        } else if (params.getString("imageUrl") != null) {
            r.image = params.getString("imageUrl");
        } else {
            r.image = params.getString("imageLocalUrl");
        }
        r.intent = new Intent("com.tencent.tauth.action." + type);
        r.intent.setPackage("com.tencent.mobileqq");
        r.intent.putExtras(params);
        requests.add(r);
        activity.startActivityForResult(r.intent, requestCode);
    }
}
