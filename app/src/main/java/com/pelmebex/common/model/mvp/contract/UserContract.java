/*
 * Declares user requests for pay channels, order creation and login; each pairs with a callback
 * whose success method carries a PayChannelsEntity, a raw JSONObject or a LoginResult, while
 * failures arrive through onError.
 */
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

        void onError(int errorCode, Object errorInfo, Object tag);

        void onPayChannels(PayChannelsEntity payChannelsEntity);
	}
    public interface RequestCallback {

        void onError(int errorCode, Object errorInfo, Object tag);

        void onResponse(JSONObject result);
    }
    public interface LoginCallback {

        void onError(int errorCode, Object errorInfo, Object tag);

        void onLogin(LoginResult result);
    }

    void loadPayChannels(PayChannelsCallback callback, String business);
    /**
     * RequestCallback hands back the response as a JSONObject, so the caller reads its fields
     * itself; reqCode travels with the params map.
     */
    void createOrder(RequestCallback callback, int reqCode, HashMap<String, String> params);
    void loginWithParams(LoginCallback callback, HashMap<String, String> params);
}
