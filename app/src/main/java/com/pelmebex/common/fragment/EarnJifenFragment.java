/*
 * Shows the points balance and lets the user sign in for the day or open the publish screen. A tap
 * on the sign-in button sends LoginManager.fetchNewAttend with this fragment as callback. On
 * success the button locks, "sign" is posted on RxBus so other screens can react, and the balance
 * is fetched again with fetchAccount. On failure the button is enabled again unless the sign-in
 * already went through.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.login.LoginManager;
import com.pelmebex.publish.PublishActivity;

/**
 * Earn points (赚积分): the points balance handed over as "jifen_amount", the daily sign-in
 * ("attend" says whether today is already signed) and posting in the community.
 */
public class EarnJifenFragment extends FragmentBase implements View.OnClickListener, ResultCallback {
    private TextView amountText;
    private TextView attendButton;
    /**
     * Starts from the "attend" argument and turns true only in onSuccess; showAttendState reads it
     * to set both the button's text and whether it can be tapped.
     */
    private boolean attended;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earn_jifen, container, false);
        setTitle(view, "赚积分");
        bindBackButton(view);
        amountText = (TextView) view.findViewById(R.id.tv_jifen_amount);
        attendButton = (TextView) view.findViewById(R.id.btn_earn_attend);
        String amount = getArguments().getString("jifen_amount");
        // A missing "jifen_amount" argument shows "0" rather than an empty label.
        amountText.setText(amount == null ? "0" : amount);
        attended = getArguments().getBoolean("attend");
        showAttendState();
        attendButton.setOnClickListener(this);
        view.findViewById(R.id.btn_earn_publish).setOnClickListener(this);
        return view;
    }

    private void showAttendState() {
        attendButton.setText(attended ? "已签到" : "签到");
        attendButton.setEnabled(!attended);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_earn_attend) {
            if (!attended) {
                // Disabled before the request goes out, so a second tap while the first sign-in is
                // pending sends nothing more.
                attendButton.setEnabled(false);
                LoginManager.getInstance().fetchNewAttend(0, this);
            }
        } else if (id == R.id.btn_earn_publish) {
            Intent intent = new Intent(getActivity(), PublishActivity.class);
            // PublishActivity is opened with the extra "type" set to 0.
            intent.putExtra("type", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        // Only the fetchNewAttend request uses this fragment as its callback, so a success here
        // always means the sign-in succeeded.
        attended = true;
        showAttendState();
        CommonUtils.showToast("签到成功", getActivity());
        RxBus.getInstance().post("sign");
        // The fresh balance comes from the account's data.jifen field; a reply without a "data"
        // object leaves the old amount on screen, and a failed fetch is ignored.
        LoginManager.getInstance().fetchAccount(1, new ResultCallback() {
            @Override
            public void onSuccess(int requestCode, Object data, Object extra) {
                if (data instanceof org.json.JSONObject && ((org.json.JSONObject) data).optJSONObject("data") != null) {
                    amountText.setText(((org.json.JSONObject) data).optJSONObject("data").optString("jifen", "0"));
                }
            }

            @Override
            public boolean onError(int requestCode, Object data, Object extra) {
                return false;
            }
        });
    }

    @Override
    public boolean onError(int requestCode, Object result, Object extra) {
        // Unlocks the button only while attended is still false, so a failure after a successful
        // sign-in cannot unlock it.
        attendButton.setEnabled(!attended);
        return super.onError(requestCode, result, extra);
    }
}
