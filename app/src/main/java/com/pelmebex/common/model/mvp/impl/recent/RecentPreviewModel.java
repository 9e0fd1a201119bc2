/*
 * Backs the forecast preview and detail views. Three methods forward MangoApi requests and map
 * success to a parsed bean or value and errors to the callback's onResult. saveRecentPreview
 * writes a Profile to a local database instead. The database manager is the only shared state:
 * saveRecentPreview replaces it on each call and close releases the latest one.
 */
package com.pelmebex.common.model.mvp.impl.recent;

import android.text.TextUtils;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.MineInfo;
import com.pelmebex.common.model.Profile;
import com.pelmebex.common.model.callback.ForecastCallback;
import com.pelmebex.core.database.RecentPreviewDbManager;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;

import org.json.JSONObject;

/**
 * 功能: 包含预览与详情
 */
public class RecentPreviewModel implements ForecastCallback {
	/**
	 * Set by saveRecentPreview and closed by close; it stays null until saveRecentPreview runs.
	 */
	private RecentPreviewDbManager previewDb;
	
	@Override
	public void loadCurrentPredict(final DetailCallback callback, String sid, String uid, String target) {
		MangoApi.getInstance().getCurrentPredict(0, new ResultCallback() {
			
			@Override
			public boolean onError(int what, Object obj, Object tag) {
				callback.onResult(what, obj, tag);
				return false;
			}
			
			@Override
			public void onSuccess(int what, Object obj, Object tag) {
				// The raw JSON reply is parsed into a CurrentForecastBean before the callback sees
				// it.
				CurrentForecastBean bean = CurrentForecastBean.parse((JSONObject) obj);
				callback.onForecast(bean);
			}
		}, sid, uid, "", target);
	}
	
	@Override
	public void loadUserPredictDetail(final SelectCallback callback, String tag, String level) {
		// Inside the callback the response's tag shadows the method parameter tag, so onResult
		// receives the response tag, not the caller's.
		MangoApi.getInstance().getUserPredictDetail(0, new ResultCallback() {

			@Override
			public boolean onError(int what, Object obj, Object tag) {
				callback.onResult(what, obj, tag);
				return false;
			}

			@Override
			public void onSuccess(int what, Object obj, Object tag) {
				MineInfo mineInfo = MineInfo.parse((JSONObject) obj);
				callback.onHistory(mineInfo);
			}
			
		}, tag, level);
	}
	
	@Override
	public void favoriteMaster(final ItemCallback callback, int status, String level, String tag) {
		// status is passed as the request's first argument, where the other calls here pass 0.
		MangoApi.getInstance().favMaster(status, new ResultCallback() {
			
			@Override
			public boolean onError(int what, Object obj, Object tag) {
				callback.onResult(what, obj, tag);
				return false;
			}
			
			@Override
			public void onSuccess(int what, Object obj, Object tag) {
				// onSelected receives the response's what value rather than any field from the
				// reply body.
				callback.onSelected(what);
			}
			
		}, level, tag);
	}
	
	@Override
	public void saveRecentPreview(MineInfo mineInfo, String desc, String time) {
		// Each call closes the manager from the previous call and assigns a new one.
		if(previewDb != null) { previewDb.close(); }
		// Built from the application singleton rather than a caller-supplied context.
		previewDb = new RecentPreviewDbManager(DoubleBallApplication.getInstance());
		Profile bean = new Profile();
		// With a null mineInfo or user nothing is written, but the database manager has still been
		// replaced.
		if(mineInfo != null && mineInfo.user != null) {
			// A null or empty name is replaced by a fixed placeholder text.
			String name = (TextUtils.isEmpty(mineInfo.user.name)) ? "(无名大神)" : mineInfo.user.name;
			bean.setName(name);
			// The user's level is stored as the master ID, desc as the lottery key and time as the
			// predict ID.
			bean.setMasterId(mineInfo.user.level);
			bean.setLotteryKey(desc);
			// The date field holds the current time in milliseconds as text; the user's icon goes
			// into avatarUrl.
			bean.setDate(String.valueOf(System.currentTimeMillis()));
			bean.setAvatarUrl(mineInfo.user.icon);
			bean.setPredictId(time);
			// Passes the filled profile to addPreview for the tb_recentpreview table.
			previewDb.addPreview("tb_recentpreview", bean);
		} 
	}
	@Override
	public void close() {
		// Does nothing if saveRecentPreview never ran.
		if(previewDb != null) { previewDb.close(); }
	}
}
