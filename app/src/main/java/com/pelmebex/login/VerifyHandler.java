/*
 * Sends SMS verification codes and checks them, as a single shared instance on the request
 * dispatcher. The WithTimestamp variants first call getTime, then pass the returned server
 * timestamp string as the "_t" parameter to sendCode or checkCode. Errors at either step go to the
 * caller's callback under the same request code. sendCode yields the "sms_id" string that
 * checkCode, and account calls such as bindPhone, need with the entered code.
 */
package com.pelmebex.login;

import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyHandler extends RequestDispatcher {
    
    private static VerifyHandler instance = new VerifyHandler();
    
    public static VerifyHandler getInstance() {
        return instance;
    }
    
    private VerifyHandler() {
        
    }

    public void sendCodeWithTimestamp(final int requestCode,
            final String phone, final String businessId,
            final ResultCallback callback) {
        // The inner onSuccess receives the requestCode that getTime echoes back, which is the one
        // passed in here, so the chained sendCode keeps the caller's code.
        getTime(requestCode, new ResultCallback() {
            
            @Override
            public void onSuccess(int requestCode, Object result, Object extra) {
                sendCode(requestCode, phone, businessId, (String) result, callback);
            }
            
            @Override
            public boolean onError(int requestCode, Object error, Object extra) {
                return callback.onError(requestCode, error, extra);
            }
        });
    }
    
    public void sendCode(int requestCode, final String phone, final String businessId, 
            String timestamp, ResultCallback responseListener) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        // Builds the URL with apiUrl, not the secureApiUrl that the account calls use, and
        // encryption method 2 is applied to the request.
        r.url = ApiUrlBuilder.getInstance().apiUrl(new String[]{"v2/verify/sendcode"});
        r.parameters = CommonUtils.mapOf("phone", phone, 
                "business_id", businessId,
                "_t", timestamp);
        r.urlEncryptionMethod = 2;
        r.responseListener = responseListener;
        r.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object result) throws JSONException {
                JSONObject job = (JSONObject) result;
                // Yields the "sms_id" string. A response without it throws JSONException rather
                // than returning null.
                return job.getString("sms_id");
            }
        };
        execute(r);
    }
    
    public void checkCodeWithTimestamp(final int requestCode,
            final String phone, final String smsId, final String verifyCode,
            final ResultCallback callback) {
        getTime(requestCode, new ResultCallback() {

            @Override
            public void onSuccess(int requestCode, Object result, Object extra) {
                checkCode(requestCode, phone, smsId, verifyCode, (String) result, callback);
            }

            @Override
            public boolean onError(int requestCode, Object error, Object extra) {
                return callback.onError(requestCode, error, extra);
            }
        });
    }
    
    public void checkCode(int requestCode, final String phone, final String smsId, 
            final String verifyCode, String timestamp, ResultCallback responseListener) {
        
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.url = ApiUrlBuilder.getInstance().apiUrl(new String[]{"v2/verify/checkcode"});
        r.parameters = CommonUtils.mapOf("phone", phone, 
                "sms_id", smsId,
                "code", verifyCode,
                "_t", timestamp);
        r.urlEncryptionMethod = 2;
        r.responseListener = responseListener;
        r.responseParser = new ResponseParser() {
            @Override
            public Object parse(Object result) throws JSONException {
                JSONObject job = (JSONObject) result;
                // True only when "valid" is 1. Any other value means the code was rejected, and a
                // missing key throws JSONException.
                return job.getInt("valid") == 1;
            }
        };
        execute(r);
    }
    
    

    /**
     * The timestamp is read with getString, so a reply without "timestamp" throws JSONException
     * from onSuccess before the callback runs. Errors are forwarded with a null extra.
     */
    public void getTime(final int requestCode, final ResultCallback callback) {
        RequestSpec r = new RequestSpec();
        r.requestCode = requestCode;
        r.url = ApiUrlBuilder.getInstance().s0Url(new String[]{"v2/verify/gettime"});
        r.responseListener = new ResultCallback() {
            
            @Override
            public void onSuccess(int requestCode, Object result, Object extra) throws UnsupportedEncodingException, InterruptedException, JSONException {
                JSONObject jo = (JSONObject) result;
                String timestamp = jo.getString("timestamp");
                callback.onSuccess(requestCode , timestamp, null);
            }
            
            @Override
            public boolean onError(int requestCode, Object error, Object extra) {
                return callback.onError(requestCode, error, null);
            }
        };
        // Requests result type 3 from the dispatcher. Its meaning is defined in RequestDispatcher,
        // but the listener here casts the result to JSONObject.
        r.resultType = 3;
        execute(r);
    }
}
