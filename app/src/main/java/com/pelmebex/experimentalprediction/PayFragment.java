package com.pelmebex.experimentalprediction;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;

import java.util.HashMap;

/**
 * Checkout page. The "data" argument is the order (master_id, lottery_key, issue, category_id,
 * business, or product_id / amount); the pay button sends it to the coin payment and only a
 * payment the server confirms sets RESULT_OK and closes the page, so callers started for result
 * reload only after a real purchase. A refused payment shows the server's message and the page
 * stays.
 */
public class PayFragment extends FragmentBase implements ResultCallback, View.OnClickListener {

    private HashMap<String, String> order;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        order = (HashMap<String, String>) args.getSerializable("data");
        if (order == null) {
            order = new HashMap<>();
        }
        if (!TextUtils.isEmpty(args.getString("title"))) {
            setTitle(rootView, args.getString("title"));
        }
        ((TextView) rootView.findViewById(R.id.tv_pay_info)).setText(describeOrder(args));
        rootView.findViewById(R.id.btn_pay).setOnClickListener(this);
        return rootView;
    }

    private String describeOrder(Bundle args) {
        StringBuilder text = new StringBuilder();
        String lotteryKey = order.get("lottery_key");
        if (!TextUtils.isEmpty(lotteryKey)) {
            text.append(TrendUtil.getNameByCode(lotteryKey));
        }
        if (!TextUtils.isEmpty(order.get("issue"))) {
            text.append(" 第").append(order.get("issue")).append("期");
        }
        if (!TextUtils.isEmpty(args.getString("type"))) {
            text.append(" ").append(args.getString("type"));
        }
        if (!TextUtils.isEmpty(order.get("amount"))) {
            text.append(" ").append(order.get("amount"));
        }
        return text.toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay) {
            showProgress();
            MangoApi.getInstance().payRank(0, this, new HashMap<>(order));
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        hideProgress();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public boolean onError(int requestCode, Object err, Object extra) {
        hideProgress();
        return super.onError(requestCode, err, extra);
    }
}
