/*
 * A two-button confirm dialog whose views are inflated and wired once, at construction, so the
 * chainable setters can be called right after `new`. Both buttons go through one shared listener
 * field, read at click time, which tells them apart by BUTTON_POSITIVE or BUTTON_NEGATIVE. With no
 * listener set, either button simply dismisses the dialog. The setters with two names delegate to
 * one another and change only the views.
 */
package com.pelmebex.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmebex.core.R;

/**
 * A confirm dialog: a title, a message and a positive and a negative button. The button listener
 * gets BUTTON_POSITIVE or BUTTON_NEGATIVE and closes the dialog itself when it wants to.
 */
public class Dialog1 extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Null until setOnButtonClickListener is called; while it is set, a button click no longer
     * dismisses the dialog, so the listener must call dismiss itself.
     */
    private DialogInterface.OnClickListener buttonListener;

    public Dialog1(Context context) {
        this(context, R.style.common_dialog);
    }

    public Dialog1(Context context, int theme) {
        super(context, theme);
        // Runs here so the views exist before any setter below touches them.
        init();
    }

    /** Sets the dialog's layout up; returns this for chaining. */
    public Dialog1 init() {
        // Bound views mean init already ran; returning early keeps a second call from inflating a
        // fresh layout and losing the texts already set.
        if (titleView != null) {
            return this;
        }
        // The content view must be set before findViewById, which looks the ids up in it.
        setContentView(R.layout.dialog1_layout);
        titleView = (TextView) findViewById(R.id.dialog1_title);
        messageView = (TextView) findViewById(R.id.dialog1_message);
        positiveButton = (Button) findViewById(R.id.dialog1_positive);
        negativeButton = (Button) findViewById(R.id.dialog1_negative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(Dialog1.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(Dialog1.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });
        return this;
    }

    /** An empty title hides the title line. */
    public Dialog1 setTitleText(String title) {
        titleView.setText(title);
        // Both null and "" hide the title line, since TextUtils.isEmpty treats them alike; any
        // other text shows it again.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public Dialog1 setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public Dialog1 setButtonTexts(String positiveText, String negativeText) {
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        return this;
    }

    public Dialog1 setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        buttonListener = listener;
        return this;
    }

    /** The same as setButtonTexts. */
    public Dialog1 setButtons(String positiveText, String negativeText) {
        return setButtonTexts(positiveText, negativeText);
    }

    /** The same as setMessage. */
    public Dialog1 setMessageText(String message) {
        return setMessage(message);
    }

    /** The same as setOnButtonClickListener. */
    public Dialog1 setOnConfirmListener(DialogInterface.OnClickListener listener) {
        return setOnButtonClickListener(listener);
    }
}
