package com.pelmebex.common.model.mvp.contract;

import com.pelmebex.common.model.PayChannelsEntity;
import com.pelmebex.login.model.LoginResult;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Each callback reports failures through onResult and success through its typed method.
 */
public interface UserContract {
	public interface PayChannelsCallback {

        void onResult(int errorCode, Object errorInfo, Object tag);

        void onPayChannelsLoaded(PayChannelsEntity payChannelsEntity);
	}
    public interface JsonCallback {

        void onResult(int errorCode, Object errorInfo, Object tag);

        void onJsonLoaded(JSONObject result);
    }
    public interface LoginCallback {

        void onResult(int errorCode, Object errorInfo, Object tag);

        void onLoginLoaded(LoginResult result);
    }

    void loadPayChannels(PayChannelsCallback callback,String qid);
    /**
     * Order fields are passed as string key/value pairs next to payId.
     */
    void createOrder(JsonCallback callback,int payId,HashMap<String,String> params);
    void bindAccount(LoginCallback callback,HashMap<String,String> params);
}
