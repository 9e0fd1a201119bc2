/*
 * Singleton that tracks which lottery's recent draws it holds and requests them through MangoApi
 * with itself as the callback. On success it replaces results and fires EVENT_RESULTS to a
 * snapshot of the listeners. requestResults skips the request when the same code already has data
 * unless forced, and clears results when the code changes, so draws of another lottery are not
 * kept. lotteryKey is set separately and is not used on the request path.
 */
package com.pelmebex.core.util;

import com.pelmebex.core.callback.DataCallback;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 当前彩种与其最近开奖号码; 号码到达时以事件4通知监听者
 */
public class ColorUtil implements ResultCallback {
	public static final int EVENT_RESULTS = 4;
	/**
	 * Number of draws asked for in each request.
	 */
	private static final int RECENT_COUNT = 10;

	private static final ColorUtil instance = new ColorUtil();

	public String lotteryKey;
	/** 最近的开奖(服务器返回的每期数据), 最新的在前 */
	public ArrayList<JSONObject> results = new ArrayList<>();
	/**
	 * Code of the lottery whose draws results holds; it is set as soon as the request is sent, not
	 * when the answer arrives.
	 */
	private String resultsKey;
	private final ArrayList<DataCallback> listeners = new ArrayList<>();

	private ColorUtil() {
	}

	public static ColorUtil getInstance() {
		return instance;
	}

	public void setLotteryKey(String lotteryKey) {
		this.lotteryKey = lotteryKey;
	}

	public void addListener(DataCallback listener) {
		// contains uses equals, so the same listener is never added twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** 移除全部监听 */
	public void release() {
		listeners.clear();
	}

	/**
	 * One of results as a draw, parsed by the config of the lottery its "key" names; null when
	 * that lottery has no config or the draw cannot be read.
	 */
	public static com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult parseResult(JSONObject json) {
		// A draw whose key names no configured lottery gets null, and parse is not called.
		com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig config = ApiPathMap.lotteryConfigs.get(json.optString("key"));
		try {
			return config == null ? null : config.parse(json);
		} catch (org.json.JSONException e) {
			return null;
		}
	}

	public boolean hasResults() {
		return results != null && results.size() > 0;
	}

	/**
	 * 请求code彩种的最近开奖; force为false时已有该彩种的号码则不再请求
	 */
	public void requestResults(String code, boolean force) {
		if (!force && code.equals(resultsKey) && hasResults()) {
			return;
		}
		// Switching code drops the old list at once, so hasResults is false until the new answer
		// arrives.
		if (!code.equals(resultsKey)) {
			results = new ArrayList<>();
		}
		MangoApi.getInstance().getLotteryNumsByIssue(0, this, code, RECENT_COUNT);
		resultsKey = code;
	}

	@Override
	public void onSuccess(int requestCode, Object result, Object extra) {
		JSONArray array = ((JSONObject) result).optJSONArray("data");
		ArrayList<JSONObject> list = new ArrayList<>();
		// Entries that are not objects are skipped; a missing data array yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(item);
			}
		}
		results = list;
		// Iterating over a copy lets a listener add or remove listeners during the callback
		// without a ConcurrentModificationException.
		for (DataCallback listener : new ArrayList<>(listeners)) {
			listener.onEvent(EVENT_RESULTS);
		}
	}

	@Override
	public boolean onError(int requestCode, Object error, Object extra) {
		// Returning false leaves the error unhandled, and results keep their previous contents.
		return false;
	}
}
