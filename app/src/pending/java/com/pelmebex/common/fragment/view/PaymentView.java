package com.pelmebex.common.fragment.view;

import com.pelmebex.common.model.PayChannelBean;
import com.pelmebex.login.model.LoginResult;

import java.util.List;

import org.json.JSONObject;

/**
 * A payment screen as PaymentPresenter drives it.
 */
public interface PaymentView {
    void showLoginResult(LoginResult result);

    void showLoginError(int code, Object msg, Object tag);

    void showPayChannels(List<PayChannelBean> channels);

    void showPayChannelsError(int code, Object msg, Object tag);

    void showRequestResult(int retCode, JSONObject result);

    void showRequestError(int code, Object msg, Object tag);
}
