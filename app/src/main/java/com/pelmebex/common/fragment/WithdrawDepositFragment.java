/*
 * Lets the user withdraw cash to the Alipay account the server returns. On creation it shows the
 * balance from the arguments, builds two WithDrawChildFragment pages (101 and 102) behind tabs,
 * and asks MangoApi for the Alipay account. Each request answers through onSuccess or onError, and
 * the request code tells them apart. Withdrawing needs the account answer first, since accountId
 * is set only by it. A successful withdraw clears the inputs, asks for the new balance and
 * refreshes the pages that are attached.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.common.fragment.more.WithDrawChildFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;

import org.json.JSONObject;

/**
 * Withdraw (提现): the cash balance ("rmb_amount"), the Alipay account the server holds, an
 * amount and the password, then 提现; below, the account history (101) and the withdraw records
 * (102).
 */
public class WithdrawDepositFragment extends FragmentBase implements View.OnClickListener, ResultCallback {
    /**
     * Request codes passed to MangoApi and handed back to onSuccess and onError to tell the
     * answers apart.
     */
    private static final int REQUEST_ALIPAY = 0;
    private static final int REQUEST_WITHDRAW = 1;
    private static final int REQUEST_BALANCE = 2;

    private TextView balanceText;
    private TextView accountText;
    private EditText amountEdit;
    private EditText passwordEdit;
    /**
     * Set only by the Alipay answer; it stays null if that answer has no data or fails, and the
     * button then shows the bind-account toast.
     */
    private String accountId;
    /**
     * The pages the pager shows; instantiateItem writes back the instances actually in use, so the
     * refresh after a withdraw reaches the pages on screen.
     */
    private WithDrawChildFragment[] pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw_deposit, container, false);
        setTitle(view, "提现");
        bindBackButton(view);
        balanceText = (TextView) view.findViewById(R.id.tv_withdraw_balance);
        accountText = (TextView) view.findViewById(R.id.tv_withdraw_account);
        amountEdit = (EditText) view.findViewById(R.id.et_withdraw_amount);
        passwordEdit = (EditText) view.findViewById(R.id.et_withdraw_password);
        view.findViewById(R.id.btn_withdraw).setOnClickListener(this);
        String amount = getArguments() == null ? null : getArguments().getString("rmb_amount");
        // An empty or missing rmb_amount shows 0 until the balance request answers.
        balanceText.setText(TextUtils.isEmpty(amount) ? "0" : amount);

        pages = new WithDrawChildFragment[] { WithDrawChildFragment.newInstance(101), WithDrawChildFragment.newInstance(102) };
        final String[] titles = { "账户明细", "提现记录" };
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A FragmentPagerAdapter can return an existing fragment from the child
                // FragmentManager instead of calling getItem, for example after re-creation, so
                // the array is updated with whatever it returns.
                Object item = super.instantiateItem(container, position);
                pages[position] = (WithDrawChildFragment) item;
                return item;
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

        // The account arrives asynchronously; until it does, accountId is empty and the withdraw
        // button only shows the bind-account toast.
        MangoApi.getInstance().getAlipay(REQUEST_ALIPAY, this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_withdraw) {
            String amount = amountEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            // The checks run in this order and stop at the first that fails: account, amount,
            // password. The amount is sent as trimmed text, so its format is left to the server.
            if (TextUtils.isEmpty(accountId)) {
                CommonUtils.showToast("请先绑定支付宝账号", getActivity());
            } else if (TextUtils.isEmpty(amount)) {
                CommonUtils.showToast("请输入提现金额", getActivity());
            } else if (TextUtils.isEmpty(password)) {
                CommonUtils.showToast("请输入密码", getActivity());
            } else {
                // The progress shown here is hidden again in onSuccess or onError for
                // REQUEST_WITHDRAW.
                showProgress();
                MangoApi.getInstance().withdraw(REQUEST_WITHDRAW, password, amount, accountId, this);
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        // The result is cast to JSONObject for every request code; data may be null, which the
        // account and balance branches check.
        JSONObject json = (JSONObject) result;
        JSONObject data = json.optJSONObject("data");
        if (requestCode == REQUEST_ALIPAY) {
            if (data != null) {
                accountId = data.optString("id");
                accountText.setText(data.optString("account"));
            }
        } else if (requestCode == REQUEST_WITHDRAW) {
            hideProgress();
            // Status 0 means the request was accepted; any other status shows the server's msg and
            // keeps the inputs.
            if (json.optInt("status") == 0) {
                CommonUtils.showToast("提现申请已提交", getActivity());
                amountEdit.setText("");
                passwordEdit.setText("");
                // The balance is fetched again rather than worked out here, so the figure shown is
                // the server's.
                MangoApi.getInstance().getRmbCashout(REQUEST_BALANCE, this);
                for (WithDrawChildFragment page : pages) {
                    // Pages not attached yet are skipped.
                    if (page.isAdded()) {
                        page.refresh();
                    }
                }
            } else {
                CommonUtils.showToast(json.optString("msg"), getActivity());
            }
        } else if (requestCode == REQUEST_BALANCE && data != null) {
            // Keeps the balance already shown when the answer has no amount.
            balanceText.setText(data.optString("amount", balanceText.getText().toString()));
        }
    }

    @Override
    public boolean onError(int requestCode, Object result, Object extra) {
        // Only the withdraw request showed progress, so only it hides it; every error then goes on
        // to FragmentBase's handling.
        if (requestCode == REQUEST_WITHDRAW) {
            hideProgress();
        }
        return super.onError(requestCode, result, extra);
    }
}
