/*
 * Provides a cancelable loading dialog with an optional message line. createWithMessage builds one
 * with the load_dialog_style theme and shows the line only when a message is given; the caller
 * still has to call show().
 */
package com.pelmebex.core.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.core.R;

public class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context);
        initView(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    /**
     * Any setup exception is printed and swallowed, leaving messageText null; setMessage then does
     * nothing.
     */
    private void initView(Context context) {
        try {
            setContentView(R.layout.loading_dialog);
            // Back presses and taps outside both dismiss the dialog.
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            messageText = (TextView) findViewById(R.id.des_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessage(String message, int visibility) {
        if (messageText != null) {
            messageText.setText(message);
            messageText.setVisibility(visibility);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * A null or empty message clears the text and hides the line with GONE, so it takes no space
     * in the dialog.
     */
    public static LoadingDialog createWithMessage(Context context, String message) {
        LoadingDialog loadingDialog = new LoadingDialog(context,
                R.style.load_dialog_style);
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message, View.VISIBLE);
        } else {
            loadingDialog.setMessage("", View.GONE);
        }
        return loadingDialog;
    }
}
