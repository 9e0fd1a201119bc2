package com.pelmebex.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelmebex.core.R;

/**
 * The comment bar: an input line with a send button. show opens it with a hint and the soft
 * keyboard; send hands the text to the OnSendListener, then clears and closes the bar.
 */
public class EditView extends LinearLayout {

    public interface OnSendListener {
        void onSend(View view, String text);
    }

    public interface OnSoftKeyScrollListener {
        void onSoftKeyShown();

        void onSoftKeyHidden();
    }

    private EditText inputView;
    private OnSendListener sendListener;
    private OnSoftKeyScrollListener softKeyScrollListener;

    public EditView(Context context) {
        this(context, null);
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.edit_view_layout, this, true);
        inputView = (EditText) findViewById(R.id.edit_view_input);
        Button sendButton = (Button) findViewById(R.id.edit_view_send);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(text) || sendListener == null) {
                    return;
                }
                sendListener.onSend(v, text);
                inputView.setText("");
                hide();
            }
        });
    }

    public void setOnSoftKeyScrollListener(OnSoftKeyScrollListener listener) {
        softKeyScrollListener = listener;
    }

    /** Opens the bar with hint, focuses the input and shows the soft keyboard. */
    /** The same as show. */
    public void showInput(String hint, OnSendListener listener) {
        show(hint, listener);
    }

    public void show(String hint, OnSendListener listener) {
        sendListener = listener;
        inputView.setHint(hint);
        setVisibility(VISIBLE);
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
        if (softKeyScrollListener != null) {
            softKeyScrollListener.onSoftKeyShown();
        }
    }

    /** Closes the soft keyboard; the bar stays for the next comment. */
    public void hide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
        inputView.clearFocus();
        if (softKeyScrollListener != null) {
            softKeyScrollListener.onSoftKeyHidden();
        }
    }
}
