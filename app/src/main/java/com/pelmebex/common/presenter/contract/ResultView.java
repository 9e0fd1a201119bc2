package com.pelmebex.common.presenter.contract;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.view.PaymentView;

import java.util.HashMap;

/**
 * Login and request parameters are String-to-String maps. request adds an int alongside the map.
 */
public interface ResultView extends BasePresenter<PaymentView> {
    void login(HashMap<String, String> hashMap);

    void loadPayChannels(String str);

    void request(int i, HashMap<String, String> hashMap);
}
