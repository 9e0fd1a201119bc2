/*
 * Registers an account from a phone, an SMS code, a nickname and a password through LoginManager.
 * The send button runs the countdown and asks VerifyHandler for a code under the "register"
 * business id, and the answer supplies smsId, which submit needs. A successful registration
 * returns a User. This fragment signs that user in with completeLogin, posts "login_success" and
 * closes the activity with RESULT_OK.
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
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.doubleball.RxBus;

/**
 * Registers a new account with phone, SMS code (VerifyHandler), nickname and password, then
 * signs in with it and leaves with RESULT_OK.
 */
public class RegisterFragment extends FragmentBase implements View.OnClickListener, ResultCallback {
    private static final String BUSINESS_ID = "register";
    /**
     * The two request codes let onSuccess and onError tell the code request from the registration.
     */
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_REGISTER = 2;

    private EditText phoneEdit, codeEdit, nicknameEdit, passwordEdit;
    private TextView sendButton;
    private CountdownTimer countdown;
    private String smsId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        setTitle(v, getString(R.string.register_title));
        bindBackButton(v);
        phoneEdit = (EditText) v.findViewById(R.id.register_phone);
        codeEdit = (EditText) v.findViewById(R.id.register_code);
        nicknameEdit = (EditText) v.findViewById(R.id.register_nickname);
        passwordEdit = (EditText) v.findViewById(R.id.register_password);
        sendButton = (TextView) v.findViewById(R.id.register_send_code);
        sendButton.setOnClickListener(this);
        v.findViewById(R.id.register_submit).setOnClickListener(this);
        countdown = new VerifyCodeCountdown(BUSINESS_ID, sendButton);
        return v;
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        // An invalid phone blocks both sending a code and submitting.
        if (!LoginManager.isValidPhone(phone, getContext()))
            return;
        if (v.getId() == R.id.register_send_code) {
            // The countdown starts before the answer arrives, and onError stops it if the code
            // request fails.
            countdown.start();
            VerifyHandler.getInstance().sendCodeWithTimestamp(REQUEST_CODE, phone, BUSINESS_ID, this);
        } else if (v.getId() == R.id.register_submit) {
            String code = codeEdit.getText().toString().trim();
            String nickname = nicknameEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            // Checked before the nickname and password, so a missing code is reported first.
            if (smsId == null || code.isEmpty()) {
                CommonUtils.showToastById(R.string.login_code_missing, getContext());
                return;
            }
            if (LoginManager.isValidNickname(nickname, getContext())
                    && LoginManager.isValidPassword(password, getContext())) {
                showProgress();
                LoginManager.getInstance().register(REQUEST_REGISTER, this, phone, nickname, password, smsId, code);
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        if (requestCode == REQUEST_CODE) {
            // The code request shows no progress, so it returns before hideProgress.
            smsId = (String) result;
            return;
        }
        hideProgress();
        Activity activity = getActivity();
        if (activity == null)
            return;
        // Signing in here is what lets LoginActivity's REQUEST_REGISTER branch just finish on
        // RESULT_OK.
        LoginManager.getInstance().completeLogin((User) result, activity);
        RxBus.getInstance().post("login_success");
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        // Only a failed code request stops the countdown. A failed registration leaves it running.
        if (requestCode == REQUEST_CODE)
            countdown.stop();
        hideProgress();
        return super.onError(requestCode, error, extra);
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown together with the view that holds the send button.
        countdown.stop();
        super.onDestroyView();
    }
}
