/*
 * Volley request that carries a RequestSpec to the server and turns the reply into the caller's
 * result. It adds device, version and session headers and sends the POST body. On parsing, it
 * decrypts bodies marked as encrypted, converts them by resultType (text, bytes, or JSON with a
 * status check) and passes the value through the spec's responseParser. Success and failure both
 * end at the spec's ResultCallback, with the request code and extra passed back; failures not
 * reported by the server also go to analytics.
 */
package com.pelmebex.core.datahandler;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pelmebex.common.util.LogUtil;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.ByteUtils;
import com.pelmebex.core.util.RequestUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.apache.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

/**
 * 请求API并且把返回的响应body转换为领域对象
 *
 */
public class ApiRequest<T> extends Request<T> {
	private RequestSpec params;

	public ApiRequest(RequestSpec spec) {
		// No error listener is given to Volley here; errors reach the callback through the
		// overridden deliverError.
		super(spec.requestMethod, spec.url, null);
		this.params = spec;
	}

	@Override
	public Map<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();

		// d is sent only when a device id is known, and sid and i only while a user is logged in.
		if(!TextUtils.isEmpty(SysInfo.clientDeviceId)) {
			headers.put("d", SysInfo.clientDeviceId);
		}
		headers.put("p", "android");
		headers.put("v", SysInfo.versionName);
		headers.put("n", SysInfo.appFlag);
		headers.put("tr", RequestUtil.getTraceToken());
		if (null != User.getCurrent()) {
			headers.put("sid", User.getCurrent().sessionId);
			headers.put("i", User.getCurrent().id);
		}
		return headers;
	}

	@Override
	public byte[] getBody() {
		if (null != params && params.requestMethod == Method.POST //
				&& null != params.postBody) {
			// An empty POST body is sent as no body at all, and non-POST requests never carry one.
			if (params.postBody.length != 0) {
				return params.postBody;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		VolleyError error = null;
		Object outputContent = null;
		byte[] data = response.data;

		// An empty body falls through with no error set, so the generic message below is used.
		if (null == response.data || response.data.length == 0) {
			// 响应为空, 按错误处理
        } else {
            try {
				data = decryptIfEncrypted(data);
				String sRet = new String(data, "utf-8");

				switch (params.resultType) {
					// An unknown resultType leaves outputContent null, which also ends in the
					// generic error.
					default:
						break;
					case 1: // 文本
						outputContent = sRet;
						LogUtil.logRaw("Server response =====> :  " + sRet);
						break;
					case 2: // 原始字节
						outputContent = data;
						LogUtil.logRaw("Server response =====> :  " + sRet);
						break;
					case 3: // JSON
						LogUtil.logRaw("Server response =====> :  " + sRet);
						JSONObject root = new JSONObject(sRet);

						RequestUtil.processResponse(root);

						// A missing status counts as "0", meaning success. Any other value becomes
						// a user-visible error; for example, status "5" with msg "busy" gives "(5)
						// busy", and without a msg a fixed default is used.
						String status = root.optString("status", "0");
						if (!"0".equals(status)) {
							String shouldUserVisibleMsg = root.optString("msg", "\u5bf9\u4e0d\u8d77\uff0c\u51fa\u9519\u4e86\u3002\u8bf7\u68c0\u67e5\u60a8\u662f\u5426\u5347\u7ea7\u5230\u6700\u65b0\u7248\u672c\u6216\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5\u3002");
							error = new VolleyErrorUserWithUserVisibleMessage(//
									"(" + status + ") " + shouldUserVisibleMsg ,//
									root);
						} else {
							// 数据正常, 继续处理正常数据
							outputContent = root;
						}
						break;
				}

				if (null != outputContent) {
					// The parser receives the String, byte array or JSONObject built above; if it
					// returns null, the request fails with the generic error.
					outputContent = params.responseParser.parse(outputContent);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// Decryption, decoding, JSON and parser failures all become a VolleyError that
				// wraps the cause.
				error = new VolleyError(e);
				outputContent = null;
			}
			if (null != outputContent) {
				return Response.success(outputContent, HttpHeaderParser.parseCacheHeaders(response));
			}
		}
        if(null==error) {
            error = new VolleyError("\u5bf9\u4e0d\u8d77\uff0c\u51fa\u9519\u4e86\u3002\u8bf7\u68c0\u67e5\u60a8\u662f\u5426\u5347\u7ea7\u5230\u6700\u65b0\u7248\u672c\u6216\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5\u3002");
        }
		return Response.error(error);
	}

	@Override
	protected void deliverResponse(Object response) {
		if (params.responseListener != null) {
			try {
				// If the success callback throws, that callback's onError receives the throwable.
				params.responseListener.onSuccess(params.requestCode, response, params.extra);
			} catch (Throwable e) {
				params.responseListener.onError(params.requestCode, e, params.extra);
			}
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		errorListener.onErrorResponse(error);
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.logError("ApiManager", error);
			if (params.responseListener != null) {
				params.responseListener.onError(params.requestCode, error, params.extra);
			}

			try {
				// Errors reported by the server are not tracked; every other error is logged with
				// the unsigned request URL.
				if (!(error instanceof VolleyErrorUserWithUserVisibleMessage)) {
					String url = params.requestTag;
					String errorType = error.getClass().getName();
					String errorMsg = error.getMessage();

					AnalyticsTracker.getInstance().trackEvent(
						"none", "store", "error_info",
						"error_url", url,
						"error_type", errorType,
						"error_msg", errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

    private byte[] decryptIfEncrypted(byte[] input) throws IOException, InvalidKeyException,
		NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
		NoSuchPaddingException {
        return isEncrypted(input) ? decrypt(input) : input;
    }

    // 以4个0字节开头的响应为加密数据
    private boolean isEncrypted(byte[] input) {
        // These four bytes are the high half of the big-endian timestamp that decrypt reads first,
        // so the check holds when that timestamp is below 2^32.
        return input.length >= 4 && input[0] == 0 && input[1] == 0 && input[2] == 0 && input[3] == 0;
    }

	public static byte[] decrypt(byte[] input) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(input));
		// Layout: an 8-byte timestamp, 2 skipped bytes, a 2-byte key length followed by the key
		// bytes, an 8-byte data length, then the data.
		long timestamp = dis.readLong();
		dis.readShort();
		int keyLength = dis.readUnsignedShort();
		byte[] keyBytes = new byte[keyLength];
		dis.read(keyBytes, 0, keyLength);

		int dataLength = (int) dis.readLong();
		byte[] data = new byte[dataLength];
		dis.read(data, 0, dataLength);

		IOUtils.closeQuietly(dis);

		// The DES key is the timestamp as decimal text, and the decrypted bytes are then
		// gunzipped.
		byte[] ret = ByteUtils.decryptDes(data, Long.toString(timestamp));
		return ByteUtils.gunzip(ret);
	}
}
