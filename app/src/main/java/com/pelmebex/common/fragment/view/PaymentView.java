/*
 * Callbacks for the three requests of the payment screen: login, pay channels and the payment
 * request. Each has a success method and an error method that carries the error code and two extra
 * objects.
 */
package com.pelmebex.common.fragment.view;

import com.pelmebex.common.model.PayChannelBean;
import com.pelmebex.login.model.LoginResult;

import org.json.JSONObject;

import java.util.List;

/**
 * The payment screen as PaymentPresenter drives it.
 */
public interface PaymentView {
    void showLoginResult(LoginResult result);

    void showLoginError(int code, Object msg, Object tag);

    void showPayChannels(List<PayChannelBean> channels);

    void showPayChannelsError(int code, Object msg, Object tag);

    /**
     * Gets the return code together with the full JSONObject of the answer.
     */
    void showRequestResult(int retCode, JSONObject object);

    void showRequestError(int code, Object msg, Object tag);
}
