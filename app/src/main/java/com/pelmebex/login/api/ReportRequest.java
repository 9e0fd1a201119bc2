/*
 * Posts reports about a post or a comment through a shared RequestDispatcher. Each public method
 * flattens its fields into alternating key and value strings and passes them to the private post
 * helper. That helper fills a RequestSpec, adds a parser that keeps only the reply's "msg" text,
 * and executes it, so the callback receives that string.
 */
package com.pelmebex.login.api;

import com.android.volley.Request;
import com.pelmebex.core.datahandler.ResponseParser;

import org.json.JSONObject;

import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;

/**
 * Reports a community post (or one of its comments) with the chosen reason.
 */
public class ReportRequest {
    private final RequestDispatcher dispatcher;

    public ReportRequest(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void submitReport(int requestCode, String reporterId, String messageId, String reportedUserId,
                             String deviceId, int reason, String commentId, ResultCallback callback) {
        // Keys and values alternate, so each value must follow its key directly and the list must
        // stay even in length. reason becomes text because the form carries only strings.
        post(requestCode, "v6/social/report", callback, "reporter_id", reporterId, "message_id", messageId,
                "user_id", reportedUserId, "device_id", deviceId, "reason", String.valueOf(reason),
                "comment_id", commentId);
    }

    public void submitCommentReport(int requestCode, String reportedUserId, String deviceId, int reason,
                                    String commentId, ResultCallback callback) {
        // Same form as submitReport, but without the reporter and message ids.
        post(requestCode, "v6/social/reportcomment", callback, "user_id", reportedUserId, "device_id", deviceId,
                "reason", String.valueOf(reason), "comment_id", commentId);
    }

    /**
     * CommonUtils.mapOf reads params as key, value, key, value, and so on.
     */
    private void post(int requestCode, String path, ResultCallback callback, String... params) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.requestMethod = Request.Method.POST;
        r.url = ApiUrlBuilder.getInstance().secureApiUrl(path);
        r.postBody = CommonUtils.encodeForm(CommonUtils.mapOf(params)).getBytes();
        r.responseListener = callback;
        // ReportFragment shows the reply's message
        r.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object obj) {
                // optString gives an empty string when "msg" is absent, so this parser never hands
                // the callback null.
                return ((JSONObject) obj).optString("msg");
            }
        };
        dispatcher.execute(r);
    }
}
