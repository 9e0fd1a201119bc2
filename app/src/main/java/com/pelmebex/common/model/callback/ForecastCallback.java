package com.pelmebex.common.model.callback;

import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.MineInfo;

/**
 * Each load or favorite method takes the callback its UI reports back to. All three callback
 * types share the onResult(code, msg, popup) signature. saveRecentPreview takes no callback.
 */
public interface ForecastCallback {
	public void favoriteMaster(
			final ItemCallback callback,
			int requestCode,
			String masterId,
			String lotteryKey);

	public void loadCurrentPredict(
			final DetailCallback callback,
			String masterId,
			String lotteryKey,
			String firstPredictId);

	public void saveRecentPreview(
			MineInfo info,
			String lotteryKey,
			String predictId);

	public void loadUserPredictDetail(
			final SelectCallback callback,
			String masterId,
			String lotteryKey);

	public void close();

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
