/*
 * Runs download tasks one at a time on a single background thread, while a synchronized set of
 * URLs rejects a second enqueue for a URL whose task is queued or running. The URL is added before
 * the task is submitted and removed in a finally block after it runs, so a failed download frees
 * the URL for another try. It also maps store names to package names.
 */
package com.pelmebex.core.download;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 安装包下载队列: 同一地址同时只下载一次
 */
public class AppDownloader {
	private static final AppDownloader instance = new AppDownloader();

	private static final HashMap<String, String> MARKET_PACKAGES = new HashMap<>();

	static {
		MARKET_PACKAGES.put("tencent", "com.tencent.android.qqdownloader");
		MARKET_PACKAGES.put("xiaomi", "com.xiaomi.market");
		MARKET_PACKAGES.put("huawei", "com.huawei.appmarket");
		MARKET_PACKAGES.put("oppo", "com.oppo.market");
		MARKET_PACKAGES.put("vivo", "com.bbk.appstore");
		MARKET_PACKAGES.put("360", "com.qihoo.appstore");
		MARKET_PACKAGES.put("baidu", "com.baidu.appsearch");
		MARKET_PACKAGES.put("wandoujia", "com.wandoujia.phoenix2");
	}

	/**
	 * Single thread: queued tasks run in submission order, never in parallel.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final HashSet<String> running = new HashSet<>();

	private AppDownloader() {
	}

	public static AppDownloader getInstance() {
		return instance;
	}

	/** 应用商店名对应的包名; 不认识的名字原样返回(可能已是包名) */
	public String getMarketPackage(String market) {
		String pkg = MARKET_PACKAGES.get(market);
		// A name not in the map, such as a package name, passes through unchanged.
		return pkg != null ? pkg : market;
	}

	/**
	 * @return 是否开始了下载; 该地址正在下载或任务无效时返回false
	 */
	public boolean enqueue(final NotificationDownloadTask task) {
		if (!task.isValid()) {
			return false;
		}
		synchronized (running) {
			// add returns false when the URL is already present, which is the duplicate check; it
			// runs under the same lock as the removal below.
			if (!running.add(task.url)) {
				return false;
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					// Removing in finally also covers a task that throws, so the URL cannot stay
					// blocked.
					synchronized (running) {
						running.remove(task.url);
					}
				}
			}
		});
		return true;
	}
}
