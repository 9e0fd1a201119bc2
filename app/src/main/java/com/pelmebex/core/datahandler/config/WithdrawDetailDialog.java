/*
 * Shows a password prompt in a dialog that stays open on outside touches and reports what was
 * typed to an InputListener. OK does not close the dialog: the caller decides the outcome and then
 * calls showErrorTip, showPass or dismiss. Typing hides a visible error tip, the show_pw button
 * flips the password bit of the field's input type, and the forget link opens
 * PasswordRecoverFragment.
 */
package com.pelmebex.core.datahandler.config;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.login.PasswordRecoverFragment;

import mango.common.navigation.FragmentLauncher;

public class WithdrawDetailDialog implements View.OnClickListener {

	private Context context;
	private Dialog dialog;

	private EditText passwordEdit;

	private InputListener listener;

	private String inputText;

	private View errorTip;

	private View contentView;
	private View passView;

	private ImageView showPwIcon;

	/**
	 * Starts false, so the first tap on show_pw reveals the text.
	 */
	private boolean passwordVisible;


	public WithdrawDetailDialog(Context context, InputListener listener) {
		this.context = context;
		this.listener = listener;

		dialog = new Dialog(context, R.style.common_dialog);
		dialog.setContentView(R.layout.dialog_withdraw_detail);
		dialog.setCanceledOnTouchOutside(false);
		passwordEdit = (EditText) dialog.findViewById(R.id.et_name);

		// Click handling is wired only for these four ids inside the root view, and onClick
		// dispatches on the id.
		CommonUtils.setClickListenerAll(dialog.findViewById(R.id.root), this, new int[]{R.id.forget, R.id.show_pw, R.id.btn_ok, R.id.btn_cancle});

		errorTip = dialog.findViewById(R.id.error_tip);
		passView = dialog.findViewById(R.id.pass);
		showPwIcon = (ImageView) dialog.findViewById(R.id.show_pw_img);
		contentView = dialog.findViewById(R.id.content);

		// Any edit hides the error tip, so a tip shown by showErrorTip lasts only until the user
		// changes the input.
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (errorTip.getVisibility() == View.VISIBLE) {
					errorTip.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.forget) {
			FragmentLauncher.launch(context, PasswordRecoverFragment.class, null);
		} else if (id == R.id.show_pw) {
			passwordVisible = !passwordVisible;
			if (passwordVisible) {
				// Clearing only the TYPE_TEXT_VARIATION_PASSWORD bit keeps the text class and
				// other flags, so the field shows plain text. The icon then switches to the one
				// for hiding.
				passwordEdit.setInputType(passwordEdit.getInputType() & ~InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPwIcon.setBackgroundResource(R.drawable.hide_pwd);
			} else {
				passwordEdit.setInputType(passwordEdit.getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPwIcon.setBackgroundResource(R.drawable.show_pwd);
			}
		} else if (id == R.id.btn_ok) {
			CommonUtils.toggleSoftKeyboard(passwordEdit, true);

			// The text is kept in inputText. With no listener, OK does nothing further, and the
			// dialog stays open either way.
			inputText = passwordEdit.getText().toString();
			if (listener != null) {
				listener.onInput(inputText);
			}
		} else if (id == R.id.btn_cancle) {
			CommonUtils.toggleSoftKeyboard(passwordEdit, true);
			dialog.dismiss();
		}
	}

	public interface InputListener {
		public void onInput(String content);
	}

	public void showErrorTip() {
		errorTip.setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps the input area for the pass view; the dialog stays open until dismiss is called.
	 */
	public void showPass() {
		contentView.setVisibility(View.GONE);
		passView.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
