package com.pelmebex.login;

import android.widget.TextView;

import com.pelmebex.core.R;

/**
 * Counts down the wait before another SMS code may be sent, on the send button itself.
 */
class VerifyCodeCountdown extends CountdownTimer {
    private final TextView button;

    VerifyCodeCountdown(String businessId, TextView button) {
        super(businessId, 60);
        this.button = button;
    }

    @Override
    void onTick(int remaining) {
        if (remaining > 0) {
            button.setEnabled(false);
            button.setText(button.getContext().getString(R.string.login_code_wait, remaining));
        } else {
            button.setEnabled(true);
            button.setText(R.string.login_send_code);
        }
    }
}
