package com.pelmebex.core.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.core.R;

/**
 * The app's message dialog: a title, a message, an optional input line and either one button or a
 * negative and a positive button. The static helpers build and show it in one call.
 */
public class CommonDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private EditText inputView;
    private Button singleButton;
    private View doubleButtons;
    private Button negativeButton;
    private Button positiveButton;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.common_dialog_layout);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        messageView = (TextView) findViewById(R.id.common_dialog_message);
        inputView = (EditText) findViewById(R.id.common_dialog_input);
        singleButton = (Button) findViewById(R.id.common_dialog_button);
        doubleButtons = findViewById(R.id.common_dialog_buttons);
        negativeButton = (Button) findViewById(R.id.common_dialog_negative);
        positiveButton = (Button) findViewById(R.id.common_dialog_positive);
    }

    /**
     * Builds a dialog without showing it; buttonText names its one button, which closes it, until
     * the caller sets a negative and a positive button instead.
     */
    public static CommonDialog create(Context context, String title, String message, String buttonText,
            boolean cancelable) {
        final CommonDialog dialog = new CommonDialog(context, R.style.common_dialog);
        dialog.setTitleText(title);
        dialog.setMessage(message, Gravity.NO_GRAVITY);
        dialog.setCancelable(cancelable);
        dialog.setButton(buttonText, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /** Shows a dialog whose one button closes it. */
    public static CommonDialog show(Context context, String title, String message, String buttonText,
            boolean cancelable) {
        return show(context, title, message, buttonText, cancelable, null);
    }

    /** Shows a dialog whose one button closes it and then calls listener (when not null). */
    public static CommonDialog show(Context context, String title, String message, String buttonText,
            boolean cancelable, final View.OnClickListener listener) {
        final CommonDialog dialog = new CommonDialog(context, R.style.common_dialog);
        dialog.setTitleText(title);
        dialog.setMessage(message, Gravity.NO_GRAVITY);
        dialog.setCancelable(cancelable);
        dialog.setButton(buttonText, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /** Like show, with the message aligned to the left when alignLeft is set. */
    public static CommonDialog showNoticeWithOptions(Context context, String title, String message, boolean alignLeft,
            String buttonText, boolean cancelable) {
        CommonDialog dialog = show(context, title, message, buttonText, cancelable);
        dialog.setMessage(message, alignLeft ? Gravity.LEFT : Gravity.NO_GRAVITY);
        return dialog;
    }

    /** An empty title hides the title line. */
    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** NO_GRAVITY centres the message. */
    public void setMessage(String message, int gravity) {
        messageView.setText(message);
        messageView.setGravity(gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : gravity);
    }

    /** The one button; textColorRes 0 keeps the default colour. */
    public void setButton(String text, int textColorRes, View.OnClickListener listener) {
        bindButton(singleButton, text, textColorRes, listener);
        singleButton.setVisibility(View.VISIBLE);
        doubleButtons.setVisibility(View.GONE);
    }

    /** The same as setMessage. */
    public void setContent(String message, int gravity) {
        setMessage(message, gravity);
    }

    /** The same as setNegativeButton. */
    public void setLeftButton(String text, int textColorRes, View.OnClickListener listener) {
        setNegativeButton(text, textColorRes, listener);
    }

    /** The same as setPositiveButton. */
    public void setRightButton(String text, int textColorRes, View.OnClickListener listener) {
        setPositiveButton(text, textColorRes, listener);
    }

    public void setNegativeButton(String text, int textColorRes, View.OnClickListener listener) {
        bindButton(negativeButton, text, textColorRes, listener);
        showDoubleButtons();
    }

    public void setPositiveButton(String text, int textColorRes, View.OnClickListener listener) {
        bindButton(positiveButton, text, textColorRes, listener);
        showDoubleButtons();
    }

    public void showDialog() {
        show();
    }

    public void display() {
        show();
    }

    /** Shows a dialog whose one button closes it; see show. */
    public static CommonDialog open(Context context, String title, String message, String buttonText,
            boolean cancelable) {
        return show(context, title, message, buttonText, cancelable);
    }

    /** Shows the dialog again after its buttons were changed, if it was closed meanwhile. */
    public void updateButtons() {
        if (!isShowing()) {
            show();
        }
    }

    public void showInputView() {
        showInput();
    }

    /** Shows the input line; type 0 takes digits (see setInputType). */
    public void setInputVisibility(int type) {
        setInputType(type);
    }

    public String getInput() {
        return getInputText();
    }

    private void showDoubleButtons() {
        singleButton.setVisibility(View.GONE);
        doubleButtons.setVisibility(View.VISIBLE);
    }

    private void bindButton(Button button, String text, int textColorRes, View.OnClickListener listener) {
        // A blank text keeps the button's default word.
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        if (textColorRes != 0) {
            button.setTextColor(getContext().getResources().getColor(textColorRes));
        }
        button.setOnClickListener(listener);
    }

    /** Shows the input line under the message. */
    public void showInput() {
        inputView.setVisibility(View.VISIBLE);
    }

    /** Shows the input line; type 0 takes digits, any other type plain text. */
    public void setInputType(int type) {
        showInput();
        inputView.setInputType(type == 0 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
    }

    public void setInputHint(String hint) {
        inputView.setHint(hint);
    }

    public void setInputText(String text) {
        inputView.setText(text);
        if (text != null) {
            inputView.setSelection(inputView.getText().length());
        }
    }

    public EditText getInputView() {
        return inputView;
    }

    public String getInputText() {
        return inputView.getText().toString().trim();
    }
}
