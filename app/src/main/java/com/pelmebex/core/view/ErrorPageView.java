/*
 * Drives one loading and error area inside a host view by switching between loading, no-network,
 * empty and server-error states. Each state toggles six child views and sets their texts. Every
 * public show method first checks that all six views were found in rootView and does nothing
 * otherwise, then hands visibility to applyVisibility. showError picks the state from network
 * availability and the error object, and a tap on the hint text re-enters loading and calls the
 * registered RetryListener.
 */
package com.pelmebex.core.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;

public class ErrorPageView {

	public interface RetryListener {
		void onRetry();
	}

	private View rootView;
	private ImageView iconView;
	private LinearLayout container;
	private TextView loadingText;
	private TextView primaryText;
	private TextView secondaryText;
	private TextView hintText;
	private RetryListener retryListener;
	private ErrorPageEnum errorType;

	/**
	 * Looks up the child views at once, so rootView must already hold the layout; any view not
	 * found stays null and turns every show call into a no-op.
	 */
	public ErrorPageView(View rootView) {
		super();
		this.rootView = rootView;
		bindViews();
	}

	private void bindViews() {
		iconView = (ImageView) rootView.findViewById(R.id.iv_failed);
		loadingText = (TextView) rootView.findViewById(R.id.loading_txt);
		container = (LinearLayout) rootView.findViewById(R.id.loading_dialog_container);
		primaryText = (TextView) rootView.findViewById(R.id.tv_failed_first_text);
		secondaryText = (TextView) rootView.findViewById(R.id.tv_failed_second_text);
		hintText = (TextView) rootView.findViewById(R.id.click_hint);
		bindRetryClick();
	}

	/**
	 * 重新点击请求数据
	 */
	private void bindRetryClick() {
		if (hintText != null) {
			hintText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a listener the tap does nothing, not even the switch to loading.
					if (retryListener != null) {
						showLoading("", true);
						retryListener.onRetry();
						// Loading is applied again after onRetry returns, so any state that
						// onRetry set synchronously is overwritten; the page leaves loading only
						// through a later show call.
						showLoading("", true);
					}
				}
			});
		}
	}

	public void setRetryListener(RetryListener retryListener) {
		this.retryListener = retryListener;
	}

	/**
	 * 显示网络请求错误界面
	 */
	public void showWifiError() {
		if (hasNullViews()) {
			return;
		}
		// Argument order is container, loading text, icon, primary, secondary, hint; here the
		// icon, the primary text and the tap-to-retry hint are shown.
		applyVisibility(false, false, true, true, false, true);
		iconView.setImageResource(R.drawable.failed_wifi_icon);
		primaryText.setText(ResourceUtil.getString(R.string.base_no_network));
		hintText.setText(ResourceUtil.getString(R.string.at_click_wifi_load));
		errorType = ErrorPageEnum.WIFI_ERROR;
	}

	/**
	 * 显示数据为空间状态
	 */
	public void showEmptyError(String message) {
		if (hasNullViews()) {
			return;
		}
		// Same as the no-network page except that the hint is hidden, so an empty page offers no
		// retry tap even though its hint text is set.
		applyVisibility(false, false, true, true, false, false);
		iconView.setImageResource(R.drawable.failed_no_data_icon);
		primaryText.setText(TextUtils.isEmpty(message) ? ResourceUtil.getString(R.string.at_no_failed_data) : message);
		hintText.setText(ResourceUtil.getString(R.string.at_click_wifi_load));
		errorType = ErrorPageEnum.EMPTY_ERROR;
	}

	/**
	 * 显示服务器错误界面
	 */
	public void showServerError(String message, boolean showHintMessage) {
		if (hasNullViews()) {
			return;
		}
		applyVisibility(false, false, true, true, false, showHintMessage);
		iconView.setImageResource(R.drawable.failed_no_data_icon);
		primaryText.setText(TextUtils.isEmpty(message) ? ResourceUtil.getString(R.string.at_server_error_first_text) : message);
		hintText.setText(ResourceUtil.getString(R.string.at_click_wifi_load));
		errorType = ErrorPageEnum.SERVER_ERROR;
	}

	/**
	 * 显示加载进度界面
	 */
	public void showLoading(String message, boolean showLoadingText) {
		if (hasNullViews()) {
			return;
		}
		applyVisibility(true, showLoadingText, false, false, false, false);
		if (showLoadingText) {
			// An empty message falls back to the loading string; with showLoadingText false the
			// text is hidden and left unchanged.
			loadingText.setText(TextUtils.isEmpty(message) ? ResourceUtil.getString(R.string.loading) : message);
		}
		errorType = ErrorPageEnum.LOADING;
	}

	/**
	 * 控制界面的可见性。
	 */
	public void applyVisibility(boolean showContainer, boolean showLoadingText, boolean showIconView,
			boolean showPrimaryText, boolean showSecondaryText, boolean showHintText) {
		if (hasNullViews()) {
			return;
		}
		// The root is made visible on every call, so any show method reveals the whole area even
		// if a caller hid it.
		rootView.setVisibility(View.VISIBLE);
		container.setVisibility(showContainer ? View.VISIBLE : View.GONE);
		loadingText.setVisibility(showLoadingText ? View.VISIBLE : View.GONE);
		iconView.setVisibility(showIconView ? View.VISIBLE : View.GONE);
		primaryText.setVisibility(showPrimaryText ? View.VISIBLE : View.GONE);
		secondaryText.setVisibility(showSecondaryText ? View.VISIBLE : View.GONE);
		hintText.setVisibility(showHintText ? View.VISIBLE : View.GONE);
	}

	/**
	 * 根据请求错误类型统一错误界面显示
	 */
	public void showError(Object error, RetryListener retryListener) {
		// Only the first non-null listener is kept here; later ones passed to this method do not
		// replace it, though setRetryListener can.
		if (retryListener != null && this.retryListener == null) {
			setRetryListener(retryListener);
		}
		// With no network the error object is ignored and the no-network page is shown.
		if (!CommonUtils.isNetworkAvailable(DoubleBallApplication.getInstance())) {
			showWifiError();
		} else {
			String errorMessage = "";
			if (error instanceof Throwable) {
				((Throwable) error).printStackTrace();
				errorMessage = ((Throwable) error).getMessage();
				if (errorMessage == null) {
					errorMessage = "";
				}
				// ServerError is tested before VolleyError because in Volley it is a subclass of
				// VolleyError; reversing the order would send server errors to the connectivity
				// text.
				if (error instanceof ServerError) {
					errorMessage = "对不起，暂时无法完成您的请求。请确定您已经升级到最新版本，或稍后再试。\n\n" + errorMessage;
				} else if (error instanceof VolleyError) {
					errorMessage = "请检查您的网络是否连通，并且您已经升级到最新版本。\n\n" + errorMessage;
				} else {
					errorMessage = "对不起，暂时无法完成您的请求。请确定您已经升级到最新版本，或稍后再试。\n\n" + errorMessage;
				}
			}
			// A non-null error that is not a Throwable leaves the message empty, so the default
			// server-error text appears. The hint is shown only when a listener was passed to this
			// call, even if one was registered earlier.
			showServerError(error == null ? "" : errorMessage, retryListener != null);
		}

	}

	/**
	 * 判断是否有view尚未绑定
	 */
	private boolean hasNullViews() {
		return iconView == null || loadingText == null || container == null || primaryText == null
				|| secondaryText == null || hintText == null;
	}

}
