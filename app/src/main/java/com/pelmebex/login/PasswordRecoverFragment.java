/*
 * Runs an SMS-code form in one of two modes, chosen by the "binding_phone" argument: resetting the
 * password, or binding a phone, with the password field hidden. businessId follows the mode and is
 * given both to the countdown and to VerifyHandler. The send button starts the countdown and
 * requests a code. The sms id that comes back in onSuccess must be held before submit passes the
 * code to LoginManager. The countdown is stopped when the code request fails or the view is
 * destroyed.
 */
package com.pelmebex.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;

/**
 * Resets the password with an SMS code (VerifyHandler); with argument "binding_phone" = 1 it binds
 * a phone to the signed-in account instead. Leaves with RESULT_OK on success.
 */
public class PasswordRecoverFragment extends FragmentBase implements View.OnClickListener, ResultCallback {
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_SUBMIT = 2;

    private boolean bindPhone;
    private String businessId;
    private EditText phoneEdit, codeEdit, passwordEdit;
    private CountdownTimer countdown;
    /**
     * Set only by a successful code request, and while null it blocks submit.
     */
    private String smsId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_password_recover, container, false);
        // Any other value, or no arguments at all, means password reset.
        bindPhone = getArguments() != null && getArguments().getInt("binding_phone") == 1;
        businessId = bindPhone ? "bind_phone" : "reset_password";
        setTitle(v, getString(bindPhone ? R.string.bind_phone_title : R.string.password_recover_title));
        bindBackButton(v);
        phoneEdit = (EditText) v.findViewById(R.id.recover_phone);
        codeEdit = (EditText) v.findViewById(R.id.recover_code);
        passwordEdit = (EditText) v.findViewById(R.id.recover_password);
        passwordEdit.setVisibility(bindPhone ? View.GONE : View.VISIBLE);
        TextView sendButton = (TextView) v.findViewById(R.id.recover_send_code);
        sendButton.setOnClickListener(this);
        v.findViewById(R.id.recover_submit).setOnClickListener(this);
        countdown = new VerifyCodeCountdown(businessId, sendButton);
        return v;
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        // Both buttons need a valid phone, so an invalid number blocks sending a code as well as
        // submitting.
        if (!LoginManager.isValidPhone(phone, getContext()))
            return;
        if (v.getId() == R.id.recover_send_code) {
            // The countdown starts before the answer arrives. onError stops it again if the code
            // request fails.
            countdown.start();
            VerifyHandler.getInstance().sendCodeWithTimestamp(REQUEST_CODE, phone, businessId, this);
        } else if (v.getId() == R.id.recover_submit) {
            String code = codeEdit.getText().toString().trim();
            // A typed code alone is not enough: submit is refused until a code request has
            // returned its sms id.
            if (smsId == null || code.isEmpty()) {
                CommonUtils.showToastById(R.string.login_code_missing, getContext());
                return;
            }
            if (bindPhone) {
                showProgress();
                LoginManager.getInstance().bindPhone(REQUEST_SUBMIT, phone, smsId, code, this);
            } else {
                String password = passwordEdit.getText().toString();
                if (LoginManager.isValidPassword(password, getContext())) {
                    showProgress();
                    LoginManager.getInstance().resetPassword(REQUEST_SUBMIT, phone, password, smsId, code, this);
                }
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        if (requestCode == REQUEST_CODE) {
            // No progress is shown for the code request, so this path returns without hiding it.
            smsId = (String) result;
            return;
        }
        hideProgress();
        Activity activity = getActivity();
        // If the fragment is detached when the answer arrives, nothing else happens.
        if (activity == null)
            return;
        // Bind mode reloads the profile before the toast, and reset mode only shows the toast.
        if (bindPhone) {
            // The profile now holds the phone; reload it.
            LoginManager.getInstance().refreshUser(activity);
            CommonUtils.showToastById(R.string.bind_phone_done, activity);
        } else {
            CommonUtils.showToastById(R.string.password_recover_done, activity);
        }
        // RESULT_OK is set before finish so the launching screen sees success.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        if (requestCode == REQUEST_CODE)
            countdown.stop();
        hideProgress();
        return super.onError(requestCode, error, extra);
    }

    @Override
    public void onDestroyView() {
        countdown.stop();
        super.onDestroyView();
    }
}
