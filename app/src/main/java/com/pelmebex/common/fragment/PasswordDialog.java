/*
 * Collects a new password, plus the old one in change mode, checks it locally and sends it through
 * LoginManager.updateInfo with the dialog itself as the callback. The constructor fixes the mode,
 * and onCreate hides the old-password field in set mode. onClick validates the input and submits
 * it while a progress dialog shows. onSuccess or onError then hides that progress dialog. Only
 * success marks the passed user as having a password and closes the dialog.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.login.LoginManager;

import java.util.HashMap;

/**
 * Password dialog of the profile page: "password_change" asks for the old password and a new one,
 * "password_set" (no password yet) only for the new one. The server keeps the password.
 */
public class PasswordDialog extends Dialog implements View.OnClickListener, ResultCallback {
    private final ActivityBase activity;
    private final boolean change;
    private final User user;
    private EditText oldEdit;
    private EditText newEdit;
    private EditText confirmEdit;

    public PasswordDialog(ActivityBase activity, String mode, User user) {
        super(activity, R.style.common_dialog);
        this.activity = activity;
        // Any mode other than "password_change", null included, gives set mode.
        this.change = "password_change".equals(mode);
        this.user = user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_password);
        ((TextView) findViewById(R.id.tv_password_title)).setText(change ? "修改密码" : "设置密码");
        oldEdit = (EditText) findViewById(R.id.et_password_old);
        newEdit = (EditText) findViewById(R.id.et_password_new);
        confirmEdit = (EditText) findViewById(R.id.et_password_confirm);
        // In set mode the hidden old field is never read for submission, because onClick checks
        // change before using it.
        oldEdit.setVisibility(change ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_password_ok).setOnClickListener(this);
        findViewById(R.id.btn_password_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_password_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_password_ok) {
            String oldPassword = oldEdit.getText().toString().trim();
            String newPassword = newEdit.getText().toString().trim();
            // The old password is validated only in change mode. Each failed check returns with
            // the dialog still open.
            if (change && !LoginManager.isValidPassword(oldPassword, activity)) {
                return;
            }
            if (!LoginManager.isValidPassword(newPassword, activity)) {
                return;
            }
            // Both sides are trimmed, so "abc " and "abc" count as matching. This runs only after
            // the new password has passed validation.
            if (!newPassword.equals(confirmEdit.getText().toString().trim())) {
                CommonUtils.showToast("两次输入的密码不一致", activity);
                return;
            }
            // The server always receives "passwd" and receives "old_passwd" only when changing,
            // e.g. {passwd=new, old_passwd=old}.
            HashMap<String, String> fields = CommonUtils.mapOf("passwd", newPassword);
            if (change) {
                fields.put("old_passwd", oldPassword);
            }
            activity.showProgressDialog();
            // Request code 0 is not checked in the callbacks. The progress shown just above must
            // be hidden by onSuccess or onError.
            LoginManager.getInstance().updateInfo(0, fields, this);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        activity.hideProgressDialog();
        // When user is null nothing is stored locally, but the toast and dismiss still run.
        if (user != null) {
            user.hasPassword = true;
            User.save(activity, user);
        }
        CommonUtils.showToast(change ? "密码修改成功" : "密码设置成功", activity);
        dismiss();
    }

    @Override
    public boolean onError(int requestCode, Object result, Object extra) {
        activity.hideProgressDialog();
        // The dialog stays open on failure so the user can retry. The boolean from the activity's
        // handler is returned unchanged.
        return activity.onError(requestCode, result, extra);
    }
}
