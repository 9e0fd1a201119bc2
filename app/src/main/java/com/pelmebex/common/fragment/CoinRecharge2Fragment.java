package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.login.LoginManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Coin recharge (充值): the coin balance, a choice of amounts, and 支付 which places a recharge
 * order with the trade server. Coins are added only when the order comes back paid; any other
 * answer leaves the balance as it is.
 */
public class CoinRecharge2Fragment extends FragmentBase implements View.OnClickListener, ResultCallback {
    private static final int REQUEST_ACCOUNT = 0;
    private static final int REQUEST_ORDER = 1;
    private static final int[] AMOUNTS = { 10, 30, 50, 100 };
    private static final int[] AMOUNT_IDS = { R.id.rb_recharge_10, R.id.rb_recharge_30, R.id.rb_recharge_50, R.id.rb_recharge_100 };

    private TextView balanceText;
    private RadioGroup amountGroup;
    private View payButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coin_recharge, container, false);
        setTitle(view, "充值");
        bindBackButton(view);
        balanceText = (TextView) view.findViewById(R.id.tv_recharge_balance);
        amountGroup = (RadioGroup) view.findViewById(R.id.rg_recharge_amount);
        payButton = view.findViewById(R.id.btn_recharge_pay);
        payButton.setOnClickListener(this);
        amountGroup.check(AMOUNT_IDS[0]);
        LoginManager.getInstance().fetchAccountV7(REQUEST_ACCOUNT, this);
        return view;
    }

    private int selectedAmount() {
        int checked = amountGroup.getCheckedRadioButtonId();
        for (int i = 0; i < AMOUNT_IDS.length; i++) {
            if (AMOUNT_IDS[i] == checked) {
                return AMOUNTS[i];
            }
        }
        return AMOUNTS[0];
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_recharge_pay) {
            if (!CommonUtils.isNetworkAvailable(getActivity())) {
                CommonUtils.showNetworkErrorDialog(getActivity());
                return;
            }
            payButton.setEnabled(false);
            HashMap<String, String> params = new HashMap<>();
            params.put("business", "caibi");
            params.put("amount", String.valueOf(selectedAmount()));
            params.put("pay_channel", "alipay");
            showProgress();
            MangoApi.getInstance().createOrders(REQUEST_ORDER, params, this);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        JSONObject json = (JSONObject) result;
        if (requestCode == REQUEST_ACCOUNT) {
            JSONObject data = json.optJSONObject("data");
            balanceText.setText(data == null ? "0" : data.optString("caibi", "0"));
        } else if (requestCode == REQUEST_ORDER) {
            hideProgress();
            payButton.setEnabled(true);
            JSONObject data = json.optJSONObject("data");
            if (data != null && data.optBoolean("paid")) {
                CommonUtils.showToast("充值成功", getActivity());
                LoginManager.getInstance().fetchAccountV7(REQUEST_ACCOUNT, this);
            } else {
                CommonUtils.showToast("支付未完成", getActivity());
            }
        }
    }

    @Override
    public boolean onError(int requestCode, Object result, Object extra) {
        if (requestCode == REQUEST_ORDER) {
            hideProgress();
            payButton.setEnabled(true);
        }
        return super.onError(requestCode, result, extra);
    }
}
