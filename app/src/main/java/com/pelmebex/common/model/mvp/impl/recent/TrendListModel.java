/*
 * Loads earlier prediction records for a level, status, tag and mode through MangoApi. It parses
 * the response into PredictRecord objects and hands the list to the listener. Request errors reach
 * the listener's onResult unchanged.
 */
package com.pelmebex.common.model.mvp.impl.recent;

import com.pelmebex.common.model.PredictRecord;
import com.pelmebex.common.model.callback.ListCallback;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class TrendListModel implements ListCallback {
	
	@Override
	public void loadPreviousPredictions(final ListResultCallback listener, String level, String status, String tag, String mode, int filter) {
		// filter is sent as a String and placed before mode, which differs from this method's
		// parameter order.
		MangoApi.getInstance().getPreviousPredict(0, new ResultCallback() {
			
			@Override
			public boolean onError(int what, Object obj, Object tag) {
				listener.onResult(what, obj, tag);
				return false;
			}
			
			@Override
			public void onSuccess(int what, Object obj, Object tag) {
				// The whole response object goes to PredictRecord.parseList, and its result is
				// passed on without further checks.
				ArrayList<PredictRecord> lists = PredictRecord.parseList((JSONObject) obj);
				listener.onListLoaded(lists);
			}
		}, level, status, tag, String.valueOf(filter), mode);
	}
	
}
