package com.pelmebex.common.model.callback;

import com.pelmebex.common.model.PredictRecord;

import java.util.ArrayList;

/**
 * loadPreviousPredictions hands its outcome to listResultCallback. isHit arrives as a string,
 * lastId as an int.
 */
public interface ListCallback {
	void loadPreviousPredictions(
			ListResultCallback listResultCallback,
			String masterId,
			String lotteryKey,
			String predictId,
			String isHit,
			int lastId);

	interface ListResultCallback {
		public void onResult(int code, Object msg, Object popup);
		public void onListLoaded(ArrayList<PredictRecord> dataList);
	}
}
