/*
 * Wraps login, order creation and payment-channel loading for the user screens. loginWithParams
 * and createOrder forward the API's result or error straight to the caller. loadPayChannels
 * requests the channel list for a business; its success handler stores the response and its "data"
 * object in fields, calls parseChannel once for each known channel type found there, and returns
 * the grouped channels with the server's sort order in a PayChannelsEntity.
 */
package com.pelmebex.common.model.expert.impl;

import com.pelmebex.common.model.PayChannelBean;
import com.pelmebex.common.model.PayChannelsEntity;
import com.pelmebex.common.model.mvp.contract.UserContract;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.api.LoginApi;
import com.pelmebex.login.model.LoginResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayChannelRepository implements UserContract {

    /**
     * Channel beans keyed by type name; replaced with a new map on each channel response before
     * parsing starts.
     */
    private Map<String, List<PayChannelBean>> channelsByType;
    /**
     * Only these five keys of "data" are parsed; other keys are ignored.
     */
    private String[] channelTypes = new String[]{"alipay", "caibi", "payeco", "qq", "weixin"};
    private JSONObject response;
    /**
     * Set by loadPayChannels before parseChannel runs; parseChannel reads the channel arrays from
     * it, so it must be assigned first.
     */
    private JSONObject channelData;

    @Override
    public void loginWithParams(final LoginCallback callback, HashMap<String, String> params) {
        // Login uses request code 1 and the shared LoginManager; a successful result is cast to
        // LoginResult.
        new LoginApi(LoginManager.getInstance()).login(1, params, new ResultCallback() {
            @Override
            public boolean onError(int requestCode, Object errorCode, Object message) {
                callback.onError(requestCode, errorCode, message);
                return false;
            }

            @Override
            public void onSuccess(int requestCode, Object result, Object message) {
                LoginResult response = (LoginResult) result;
                callback.onLogin(response);
            }
        });
    }

    @Override
    public void createOrder(final RequestCallback callback, int reqCode, HashMap<String, String> params) {
        // reqCode is passed through to createOrders; a successful result is handed on as a
        // JSONObject.
        MangoApi.getInstance().createOrders(reqCode, params, new ResultCallback() {
            @Override
            public boolean onError(int requestCode, Object errorCode, Object message) {
                callback.onError(requestCode, errorCode, message);
                return false;
            }

            @Override
            public void onSuccess(int requestCode, Object result, Object message) {
                JSONObject response = (JSONObject) result;
                callback.onResponse(response);

            }
        });
    }

    @Override
    public void loadPayChannels(final PayChannelsCallback callback, String business) {
        // The request goes to the secure API host and carries the current LoginManager user.
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v7/trade/paychannels?business=" + business);
        RequestSpec r = new RequestSpec();
        r.requestCode = 0;
        r.url = url;
        r.user = LoginManager.getInstance().getCurrentUser();
        r.responseListener = new ResultCallback() {
            @Override
            public boolean onError(int requestCode, Object errorCode, Object message) {
                callback.onError(requestCode, errorCode, message);
                return false;
            }

            @Override
            public void onSuccess(int requestCode, Object result, Object message) throws JSONException {
                PayChannelsEntity entity = new PayChannelsEntity();
                channelsByType = new HashMap<>();
                response = (JSONObject) result;
                // Status "0" reaches onPayChannels; any other status reaches onError. A
                // missing "status" throws.
                if (response.getString("status").equals("0")) {
                    channelData = response.getJSONObject("data");
                    // For example, data holding "alipay" and "weixin" arrays gives a map with
                    // those two keys, each listing its beans in array order.
                    for (int i = 0; i < channelTypes.length; i++) {
                        if (channelData.has(channelTypes[i])) {
                            parseChannel(channelTypes[i]);
                        }
                    }
                    List<String> sort = new ArrayList<String>();
                    // "sort" is required in data, and each of its entries must be a JSON string,
                    // as each is cast to String.
                    JSONArray sortArray = channelData.getJSONArray("sort");
                    for (int i = 0; i < sortArray.length(); i++) {
                        sort.add((String) sortArray.get(i));
                    }
                    entity.setSort(sort);
                    entity.setChannelsByType(channelsByType);
                    callback.onPayChannels(entity);
                } else {
                    callback.onError(requestCode, response.getString("status"), message);
                }

            }
        };

        MangoApi.getInstance().execute(r);
    }


    /**
     * Each element of data[type] must be an object with icon, key and name strings; getString
     * throws if any is missing, and the exception leaves onSuccess before onPayChannels is called.
     */
    private void parseChannel(String type) throws JSONException {
        JSONArray channel = channelData.getJSONArray(type);
        List<PayChannelBean> beans = new ArrayList<PayChannelBean>();
        for (int i = 0; i < channel.length(); i++) {
            PayChannelBean bean = new PayChannelBean();
            JSONObject obj = (JSONObject) channel.get(i);
            String icon = obj.getString("icon");
            String key = obj.getString("key");
            String name = obj.getString("name");
            bean.setIcon(icon);
            bean.setKey(key);
            bean.setName(name);
            beans.add(bean);
        }
        // The list is stored under its type name even when the array is empty.
        channelsByType.put(type, beans);
    }


}
