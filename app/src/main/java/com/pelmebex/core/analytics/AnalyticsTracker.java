/*
 * Collects events in memory and sends them in batches. trackEvent appends a JSON event to pending.
 * After init and then start, flushTask runs on the main thread every reportInterval minutes, swaps
 * pending for an empty array and POSTs the batch, with app, channel and user data, to reportUrl. A
 * batch is dropped if reporting is disabled, the url is empty or the channel is not listed.
 * pending is shared between callers and the timer, so trackEvent and flush are synchronized.
 */
package com.pelmebex.core.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.pelmebex.core.datahandler.OnlineConfigManager;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.SysInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 自有统计: 记录事件(页面, 动作, 元素, 属性键值对), 按在线配置的间隔批量上报到reportUrl
 */
public class AnalyticsTracker {
	private static final AnalyticsTracker instance = new AnalyticsTracker();

	private final RequestDispatcher dispatcher = new RequestDispatcher();
	private Context context;
	private Handler handler;
	private JSONArray pending = new JSONArray();
	private boolean started;

	/**
	 * Reschedules itself after each flush and reads the interval anew, so a changed online setting
	 * applies from the next run.
	 */
	private final Runnable flushTask = new Runnable() {
		@Override
		public void run() {
			flush();
			handler.postDelayed(this, intervalMillis());
		}
	};

	private AnalyticsTracker() {
	}

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
	}

	/** 开始定时上报 */
	public void start() {
		// Does nothing before init, which creates the handler, or after the first call, so only
		// one timer runs.
		if (handler == null || started) {
			return;
		}
		started = true;
		handler.postDelayed(flushTask, intervalMillis());
	}

	/**
	 * @param args 页面, 动作, 元素, 之后为属性的键值对
	 */
	public synchronized void trackEvent(String... args) {
		try {
			JSONObject event = new JSONObject();
			event.put("time", System.currentTimeMillis());
			event.put("page", args.length > 0 ? args[0] : "");
			event.put("action", args.length > 1 ? args[1] : "");
			event.put("element", args.length > 2 ? args[2] : "");
			JSONObject props = new JSONObject();
			// Pairs from the fourth argument on become props; a key left without a value is
			// skipped, so ("p","a","e","k1","v1","k2") keeps only k1.
			for (int i = 3; i + 1 < args.length; i += 2) {
				props.put(args[i], args[i + 1]);
			}
			event.put("props", props);
			pending.put(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private long intervalMillis() {
		// Minutes to milliseconds, at least one minute: 5 gives 300000, and 0 or less gives 60000.
		return Math.max(1, OnlineConfigManager.getInstance().reportInterval) * 60L * 1000L;
	}

	private boolean isReportAllowed() {
		OnlineConfigManager config = OnlineConfigManager.getInstance();
		if (!config.reportEnabled || TextUtils.isEmpty(config.reportUrl)) {
			return false;
		}
		// An empty channel list allows every channel.
		return config.reportChannels.isEmpty() || config.reportChannels.contains(SysInfo.installChannel);
	}

	/** 上报已记录的事件; 不允许上报时丢弃 */
	synchronized void flush() {
		if (pending.length() == 0) {
			return;
		}
		// The batch is taken off before the check, so events that may not be sent are discarded,
		// not kept for later.
		JSONArray events = pending;
		pending = new JSONArray();
		if (!isReportAllowed()) {
			return;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("package", SysInfo.packageName);
			body.put("version", SysInfo.versionName);
			body.put("channel", SysInfo.installChannel);
			body.put("user", User.getCurrent() == null ? "" : User.getCurrent().id);
			body.put("events", events);

			RequestSpec spec = new RequestSpec();
			spec.requestMethod = Request.Method.POST;
			spec.url = OnlineConfigManager.getInstance().reportUrl;
			spec.postBody = body.toString().getBytes("UTF-8");
			dispatcher.execute(spec);
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
