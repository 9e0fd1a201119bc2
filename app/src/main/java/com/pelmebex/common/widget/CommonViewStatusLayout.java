package com.pelmebex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pelmebex.core.R;
import com.pelmebex.core.view.ErrorPageView;

/**
 * A status page laid over a list: loading, empty, no-network and error states, drawn by an
 * ErrorPageView over this layout. Callers hide it with setVisibility once their data is shown.
 */
public class CommonViewStatusLayout extends FrameLayout {

    private ErrorPageView errorPageView;

    public CommonViewStatusLayout(Context context) {
        this(context, null);
    }

    public CommonViewStatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonViewStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.common_view_status_layout, this, true);
        errorPageView = new ErrorPageView(this);
    }

    public void setOnClickToRetry(ErrorPageView.RetryListener retryListener) {
        errorPageView.setRetryListener(retryListener);
    }

    public void showLoading(String message, boolean showLoadingText) {
        errorPageView.showLoading(message, showLoadingText);
    }

    /** An empty message shows the default no-data text. */
    public void showEmpty(String message) {
        errorPageView.showEmptyError(message);
    }

    public void showError(String message, boolean showRetryHint) {
        errorPageView.showServerError(message, showRetryHint);
    }

    public void showEmptyError(String message) {
        errorPageView.showEmptyError(message);
    }

    public void showWifiError() {
        errorPageView.showWifiError();
    }

    /** The same as showNoNetwork. */
    public void showNetworkError() {
        showNoNetwork();
    }

    public void showNoNetwork() {
        errorPageView.showWifiError();
    }

    /** Shows message (an empty one: the default no-data text) without the tap-to-retry hint. */
    public void showMessage(String message) {
        showMessage(message, false);
    }

    /** Shows message, with the tap-to-retry hint when showRetryHint is set. */
    public void showMessage(String message, boolean showRetryHint) {
        errorPageView.showEmptyError(message);
        errorPageView.applyVisibility(false, false, true, true, false, showRetryHint);
    }


    public void showServerError(String message, boolean showRetryHint) {
        showError(message, showRetryHint);
    }


}
