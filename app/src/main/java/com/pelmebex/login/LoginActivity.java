/*
 * Drives the sign-in screen. Each of its five buttons in onClick starts one route: phone login,
 * WeChat, QQ, registration or password recovery. The phone, WeChat and QQ calls are handed this
 * activity, and success arrives in onSuccess. Both onSuccess and a RESULT_OK from registration end
 * in finishLogin, which reads the FragmentSpec or Intent that start or startWithIntent put into
 * the launching intent. The QQ route also needs onActivityResult to pass the SDK's result to
 * qqListener, and onDestroy to clear that listener's callback.
 */
package com.pelmebex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.doubleball.RxBus;
import com.tencent.tauth.Tencent;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * Sign-in: phone and password, WeChat or QQ, with links to register and to reset the password.
 * On success it completes the login, posts "login_success", sets RESULT_OK and then opens the
 * pending FragmentSpec or Intent it was started with.
 */
public class LoginActivity extends ActivityBase implements View.OnClickListener, ResultCallback {
    private static final String KEY_INTENT = "login_pending_intent";
    /**
     * onSuccess does not branch on these codes, so every successful route finishes the same way.
     */
    private static final int REQUEST_PHONE = 1;
    private static final int REQUEST_WEIXIN = 2;
    private static final int REQUEST_QQ = 3;
    /**
     * Also the activity request code for RegisterFragment, which onActivityResult checks.
     */
    private static final int REQUEST_REGISTER = 4;
    /** Request code of the QQ SDK's login page; ActivityBase does not pass it on. */
    private static final int REQUEST_QQ_LOGIN = 11101;

    private EditText phoneEdit;
    private EditText passwordEdit;
    /**
     * Null until the QQ button is pressed. It is kept for onActivityResult and onDestroy.
     */
    private LoginManager.QqLoginListener qqListener;

    public static void start(Context context, FragmentSpec spec) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (spec != null)
            intent.putExtra(FragmentLauncher.KEY_SPEC, spec);
        startIntent(context, intent);
    }

    public static void start(Fragment fragment, FragmentSpec spec) {
        start(fragment.getContext(), spec);
    }

    public static void startWithIntent(Context context, Intent pending) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (pending != null)
            intent.putExtra(KEY_INTENT, pending);
        startIntent(context, intent);
    }

    private static void startIntent(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as an application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleText(R.string.login_title);
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_submit).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_submit) {
            // The phone is trimmed but the password is not, so leading or trailing spaces count as
            // part of the password. The request is sent only when both validators pass.
            String phone = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            if (LoginManager.isValidPhone(phone, this) && LoginManager.isValidPassword(password, this)) {
                showProgressDialog();
                LoginManager.getInstance().phoneLogin(REQUEST_PHONE, phone, password, this);
            }
        } else if (id == R.id.login_register) {
            FragmentLauncher.launchForResult(this, REQUEST_REGISTER, new FragmentSpec(RegisterFragment.class)
                    .putBoolean("regist", true));
        } else if (id == R.id.login_forget) {
            FragmentLauncher.launch(this, new FragmentSpec(PasswordRecoverFragment.class));
        } else if (id == R.id.login_weixin) {
            LoginManager.getInstance().loginWithWeixin(REQUEST_WEIXIN, this, this);
        } else if (id == R.id.login_qq) {
            qqListener = LoginManager.getInstance().loginWithQq(REQUEST_QQ, this, this);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        hideProgressDialog();
        // The result is cast to User whatever the request code, so each success route must deliver
        // a User.
        LoginManager.getInstance().completeLogin((User) result, this);
        RxBus.getInstance().post("login_success");
        finishLogin();
    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        hideProgressDialog();
        return super.onError(requestCode, error, extra);
    }

    /** Leaves with RESULT_OK and opens what the caller wanted to reach after signing in. */
    private void finishLogin() {
        // RESULT_OK is set before finish so the caller sees it. A spec wins when both extras are
        // present, and with neither the activity just closes.
        setResult(RESULT_OK);
        FragmentSpec spec = getIntent().getParcelableExtra(FragmentLauncher.KEY_SPEC);
        Intent pending = getIntent().getParcelableExtra(KEY_INTENT);
        if (spec != null) {
            FragmentLauncher.launch(this, spec);
        } else if (pending != null) {
            startActivity(pending);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ SDK's login page answers with its own request code, so its result is routed by
        // that code and not by REQUEST_QQ.
        if (requestCode == REQUEST_QQ_LOGIN && qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        } else if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            // RegisterFragment has already completed the login and posted the event.
            finishLogin();
        }
    }

    @Override
    protected void onDestroy() {
        // Skipped when QQ was never tried, and it runs before super.onDestroy.
        if (qqListener != null)
            qqListener.clearCallback();
        super.onDestroy();
    }
}
