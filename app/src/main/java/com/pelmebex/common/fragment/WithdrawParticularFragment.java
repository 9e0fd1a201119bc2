/*
 * Loads one withdraw record and fills four text views with it. onCreateView sends the detail
 * request for the "id" argument with request code 0, and onSuccess writes the data fields of the
 * answer into the views of rootView.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;

import org.json.JSONObject;

/**
 * One withdraw record (提现详情) by "id": amount, account, time and state as the server keeps them.
 */
public class WithdrawParticularFragment extends FragmentBase implements ResultCallback {
    /**
     * Kept so the asynchronous answer can find the text views.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_withdraw_particular, container, false);
        setTitle(rootView, "提现详情");
        bindBackButton(rootView);
        // getArguments() is read without a null check, so the fragment needs a Bundle; the code 0
        // is the only request code this fragment sends.
        MangoApi.getInstance().getWithdrawDetail(0, this, getArguments().getString("id"));
        return rootView;
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        JSONObject data = ((JSONObject) result).optJSONObject("data");
        // With no data object the views keep the text from the layout.
        if (data == null) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.tv_particular_amount)).setText(data.optString("amount"));
        ((TextView) rootView.findViewById(R.id.tv_particular_account)).setText(data.optString("account"));
        ((TextView) rootView.findViewById(R.id.tv_particular_time)).setText(data.optString("time"));
        ((TextView) rootView.findViewById(R.id.tv_particular_state)).setText(data.optString("state"));
    }

    @Override
    public boolean onError(int requestCode, Object result, Object extra) {
        // Errors go to FragmentBase's handling unchanged.
        return super.onError(requestCode, result, extra);
    }
}
