package com.pelmebex.common.presenter.contract;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.view.PaymentView;

import java.util.HashMap;

/**
 * Results arrive as String-to-String maps. onResultLoaded adds an int alongside the map.
 */
public interface ResultView extends BasePresenter<PaymentView> {
    void onResultMap(HashMap<String, String> hashMap);

    void onResultError(String str);

    void onResultLoaded(int i, HashMap<String, String> hashMap);
}
