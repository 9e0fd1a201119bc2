/*
 * Connects a PaymentView to a PayChannelRepository for login, listing pay channels and creating
 * orders. Each public method gives the model an anonymous callback, and that callback passes the
 * success value, or the error code, message and tag, straight to the view. attachView must run
 * first, because every other method dereferences the view and model it sets. Channel loading also
 * filters the server list: groups are ordered by the entity's sort keys, and each group keeps at
 * most one channel whose key is in the local whitelist.
 */
package com.pelmebex.common.presenter;

import com.pelmebex.common.fragment.view.PaymentView;
import com.pelmebex.common.model.PayChannelBean;
import com.pelmebex.common.model.PayChannelsEntity;
import com.pelmebex.common.model.mvp.contract.UserContract;
import com.pelmebex.common.model.expert.impl.PayChannelRepository;
import com.pelmebex.common.presenter.contract.ResultView;
import com.pelmebex.login.model.LoginResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PaymentPresenter implements ResultView {
    private PaymentView view;
    private UserContract model;
    /**
     * These are the channel keys this client accepts. Their order here does not affect which
     * channel is chosen, because each group is scanned in its own order first.
     */
    private String[] payChannels = {"nowpay_weixin","weifutong_weixin","payeco", "caibi", "alipay"};

    @Override
    public void attachView(PaymentView view1) {
        view = view1;
        // Each attach creates a new repository, so no model state carries over when the view is
        // attached again.
        model = new PayChannelRepository();
    }

    @Override
    public void login(HashMap<String, String> params) {
        model.loginWithParams(new UserContract.LoginCallback() {
            @Override
            public void onLogin(LoginResult object) {
                view.showLoginResult(object);
            }

            @Override
            public void onError(int code, Object msg, Object tag) {
                view.showLoginError(code, msg, tag);
            }
        }, params);
    }

    @Override
    public void loadPayChannels(String url) {
        model.loadPayChannels(new UserContract.PayChannelsCallback() {
            @Override
            public void onPayChannels(PayChannelsEntity entity) {
                List<List<PayChannelBean>> channelAll = new ArrayList<>();
                List<PayChannelBean> channels = new ArrayList<>();
                Map<String, List<PayChannelBean>> channelAllMap;
                // Groups are added in sort-key order, not map order. A sort key with no matching
                // group adds nothing, and a repeated sort key adds the same group twice.
                channelAllMap = entity.getChannelsByType();
                List<String> ckeys = entity.getSort();
                for (int i=0;i<ckeys.size();i++){
                    String key = ckeys.get(i);
                    for(Map.Entry<String, List<PayChannelBean>> entry : channelAllMap.entrySet()){
                        if (key.equals(entry.getKey())){
                            List<PayChannelBean> bean = entry.getValue();
                            channelAll.add(bean);
                        }
                    }

                }
                // For each group, the first bean in group order whose key is whitelisted is kept,
                // and the labeled break then leaves that group. For example, a group keyed [x,
                // payeco, alipay] yields only payeco, and a group with no whitelisted key yields
                // nothing.
                for (int i = 0; i < channelAll.size(); i++) {
                    List<PayChannelBean> group = channelAll.get(i);
                    //遍历同类支付，每类只取第一个能用的支付
                    groupLoop:
                    for (int j = 0; j < group.size(); j++) {
                        PayChannelBean bean = group.get(j);
                        //能用的支付
                        for (String channel : payChannels) {
                            if (bean.getKey().equals(channel)) {
                               channels.add(bean);
                                break groupLoop;
                            }
                        }
                    }
                }
                view.showPayChannels(channels);
            }

            @Override
            public void onError(int code, Object msg, Object tag) {
                view.showPayChannelsError(code, msg, tag);
            }
        }, url);
    }

    /**
     * retCode is final so the callback can return it with the response, which lets the view tell
     * which request answered. It is also passed to createOrder.
     */
    @Override
    public void request(final int retCode, HashMap<String, String> params) {
        model.createOrder(new UserContract.RequestCallback() {
            @Override
            public void onResponse(JSONObject object) {
                view.showRequestResult(retCode, object);
            }

            @Override
            public void onError(int code, Object msg, Object tag) {
                view.showRequestError(code, msg, tag);
            }
        }, retCode, params);
    }

    @Override
    public void detachView() {

    }
}
