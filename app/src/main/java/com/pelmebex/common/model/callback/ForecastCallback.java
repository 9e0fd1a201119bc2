package com.pelmebex.common.model.callback;

import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.MineInfo;

/**
 * Each show method takes the callback its UI reports back to. All three callback types share the
 * onResult(code, msg, popup) signature. showHistory takes no callback.
 */
public interface ForecastCallback {
	public void showSelection(
			final ItemCallback callback,
			int currentPosition,
			String formatIssue,
			String issue);

	public void showDetail(
			final DetailCallback callback,
			String title,
			String content,
			String buyUrl);

	public void showHistory(
			MineInfo info,
			String mineId,
			String layoutId);

	public void showPrompt(
			final SelectCallback callback,
			String title,
			String message);

	public void onCancel();

	interface ItemCallback {
		public void onSelected(int position);
		public void onResult(int code, Object msg, Object popup);
	}

	interface DetailCallback {
		public void onResult(int code, Object msg, Object popup);
		public void onForecast(CurrentForecastBean bean);
	}

	interface SelectCallback {
		public void onResult(int code, Object msg, Object popup);
		public void onHistory(final MineInfo info);
	}
}
