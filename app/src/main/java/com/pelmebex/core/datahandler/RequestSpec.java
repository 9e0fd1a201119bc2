/*
 * Holds the settings of one network request as public mutable fields, starting as a GET whose
 * response is passed through unchanged unless responseParser is replaced.
 */
package com.pelmebex.core.datahandler;

import com.android.volley.Request;
import com.pelmebex.core.domain.User;

import java.util.Arrays;
import java.util.HashMap;

public class RequestSpec {
	public int urlEncryptionMethod = 0;
	public int requestMethod = Request.Method.GET;
	public int resultType = 3;
	public ResponseParser responseParser = identityParser;
	public int requestCode;
	public String url;
	/**
	 * Like url, responseListener, postBody, extra and user, this field starts as null until the
	 * caller sets it.
	 */
	public HashMap<String, String> parameters;
	public ResultCallback responseListener;
	public byte[] postBody;
	public Object extra;
	public User user;

	/**
	 * Default parser that returns the response unchanged. It is static, so it exists before any
	 * instance field refers to it.
	 */
	private static final ResponseParser identityParser = new ResponseParser() {
        @Override
        public Object parse(Object obj) {
            return obj;
        }
    };

    public String requestTag;

	@Override
	public String toString() {
		// postBody is printed element by element through Arrays.toString, and requestTag is left
		// out of the text.
		return "RequestSpec{" +
				"urlEncryptionMethod=" + urlEncryptionMethod +
				", requestMethod=" + requestMethod +
				", resultType=" + resultType +
				", responseParser=" + responseParser +
				", requestCode=" + requestCode +
				", user=" + user +
				", url='" + url + '\'' +
				", parameter=" + parameters +
				", responseListener=" + responseListener +
				", postBody=" + Arrays.toString(postBody) +
				", extra=" + extra +
				'}';
	}
}
