package com.pelmebex.common.model.callback;

import com.pelmebex.common.model.PredictRecord;

import java.util.ArrayList;

/**
 * onSubmit hands its outcome to listResultCallback. surplusCount and predictTime arrive as
 * strings.
 */
public interface ListCallback {
	void onSubmit(
			ListResultCallback listResultCallback,
			String prompt,
			String predictId,
			String surplusCount,
			String predictTime,
			int predictIndex);

	interface ListResultCallback {
		public void onResult(int code, Object msg, Object popup);
		public void onListLoaded(ArrayList<PredictRecord> dataList);
	}
}
