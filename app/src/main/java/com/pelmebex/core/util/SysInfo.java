/*
 * Collects app, device and install facts into static fields at startup, runs version-gated
 * migration steps, counts how often the app is opened, and sends those counts to a server to fetch
 * ad and prediction settings. init must run first, because it fills packageName, versionCode and
 * the other statics that configureForPackage, the fetch methods and shouldShowPrediction read.
 * recordAppOpen then bumps the open counters kept in PrefsManager and reads them back through the
 * day, week and month helpers. Those helpers may reset a counter whose period has passed, and the
 * same values go out with both config requests. Server replies are stored as PrefsManager flags
 * and in adInfo for later reads such as shouldShowPrediction.
 */
package com.pelmebex.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelmebex.common.model.DetailInfo;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.ApiManager;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.device.DeviceIdManager;
import com.pelmebex.kotlin.stats.Analytics;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统相关参数
 */
public class SysInfo {
	/**
	 * Set by init from the Context and the package info; these stay null or zero until init runs,
	 * and the version fields stay unset if the package lookup throws.
	 */
	public static File filesDir;
	public static String packageName;
	public static String versionName;
	public static int versionCode;
	public static int sdkVersion;
	public static String appLabel;
	/**
	 * If the lookup throws, init stores the literal string "null" here, and signatureSha1 falls
	 * back to the package name.
	 */
	public static String deviceId;
	public static String signatureSha1;

	public static String clientDeviceId = "";
	/**
	 * These keys name long counters and timestamps that recordAppOpen writes through PrefsManager
	 * and that the day, week and month helpers read back and may reset.
	 */
	public static String keyTotalUseTime = "_total_use_time";// 总使用时长
	public static String keyOpenTimesWeekTime = "_open_times_week_time";// 某周内点击启动的最小时间
	public static String keyOpenTimesWeek = "_open_times_week";// 周内初次启动的次数
	public static String keyOpenTimesMonthTime = "_open_times_month_time";// 某月内点击启动的最小时间
	public static String keyOpenTimesMonth = "_open_times_month";// 月内初次启动的次数

	/**
	 * The shown code uses this key whole, as a single counter, without joining it to a date.
	 */
	public static String keyOpenTimesDayPrefix = "_open_times_";// 每日点击启动的次数
	public static String keyStartTagTime = "_start_tag_time";// 历史点击的时间
	public static String keyPreviousShowAd = "_is_previous_show_ad";
	public static String keyPreviousShowPrediction = "_is_previous_show_prediction";

	public static String keyLastInstallTime = "_lasted_install_time";// 最新的安装时间
	public static String keyStartWeekTagTime = "_start_week_tag_time";// 最新的周点击启动时间
	public static String keyStartMonthTagTime = "_start_month_tag_time";// 最新的月点击启动时间
	public static String keyOpenWeekTagTimes = "_open_week_tag_times";// 周内点击启动的次数
	public static String keyOpenMonthTagTimes = "_open_month_tag_times";// 月内点击启动的次数
	public static String keyUpdateAppTimes = "_update_app_times";// 更新的次数
	public static String keyOpenLiveUrls = "_open_live_urls";// 直播地址列表

	/**
	 * Copied from the debug argument of init.
	 */
	public static boolean debugMode;

	/**
	 * Filled field by field by the success callback of fetchAdConfig.
	 */
	private static DetailInfo adInfo = new DetailInfo();//广告投放信息

	public static String installChannelDefault = "";// 默认安装渠道,注意区分于installChannel
	/**
	 * installChannel is the channel first seen on this device and persisted under
	 * "_installChannel", so it keeps that value across updates. installChannelDefault is re-read
	 * from the build on each init, and it is the one the config requests send.
	 */
	public static String installChannel = "";// 安装渠道
	/**
	 * -1 until init sets it from the version-change check or from the stored install time.
	 */
	public static long lastInstallTime = -1;// 安装时间
	public static String deviceModel = "";// 设备型号

	/**
	 * 微信appid
	 */
	public static String weixinAppId = null;

	/**
	 * qq appid
	 */
	public static String qqAppId = null;

	/**
	 * 微博appkey
	 */
	public static String weiboAppKey = null;

	public static String appFlag = null;// 应用标识，默认为去掉点号的包名

	/**
	 * 默认彩种
	 */
	public static volatile String defaultLotteryType = "shuangseqiu";

	/**
	 * 按包名配置的功能开关
	 */
	public static boolean flagJ = false;
	/**
	 * The defaults hold until configureForPackage runs. Each branch there sets only the flags it
	 * lists, so unlisted flags keep whatever value they already had.
	 */
	public static boolean adEnabled = false;
	public static boolean flagL = false;
	public static boolean flagM = false;
	public static boolean flagN = false;
	public static boolean flagO = false;
	public static boolean flagP = false;
	public static boolean flagQ = false;
	public static boolean flagR = false;
	public static boolean flagS = false;
	public static boolean flagT = false;
	public static boolean flagU = false;
	public static boolean flagV = true;
	public static boolean flagW = true;
	// Read by the web page (JsBridge), the about page and the personal zone entries.
	public static boolean jsBridgeEnabled = true;
	public static boolean showNumberLibrary = true;
	public static boolean showMaster = true;
	public static boolean showPlans = true;
	public static boolean showJifenMall = true;
	public static String promoCode = "";

	/**
	 * Each constant's string is sent as the "type" parameter of a config request: BUY_LOTTERY by
	 * fetchAdConfig and PREDICTION by fetchPredictionConfig.
	 */
	public enum BusinessEnum {
		BUY_LOTTERY("get_favor"),
		PREDICTION("prediction");
		private String type;

		BusinessEnum(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * Fills the static fields, handles first-install or update bookkeeping when the stored version
	 * code differs from the current one, reads manifest meta-data, and then applies the
	 * per-package switches. Every other member that reads packageName or versionCode depends on
	 * this having run.
	 */
	public static void init(Context context, boolean debug) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();

		filesDir = context.getFilesDir();
		packageName = context.getPackageName();
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		deviceModel = Build.MODEL;

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = packageInfo.versionCode;//版本号
			// When the stored version code differs, this records now as the install time and
			// counts one update. The editor is written out by the apply calls further down, and
			// the one after the version check runs whenever the version changed.
			if (sp.getInt("__version_code_x3312x__", -1) != versionCode) {
				lastInstallTime = System.currentTimeMillis();
				edit.putLong(keyLastInstallTime, System.currentTimeMillis());
				edit.putInt(keyUpdateAppTimes, sp.getInt(keyUpdateAppTimes, 0) + 1);
			}
			versionName = packageInfo.versionName;
			appLabel = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Each lookup has its own catch, so a failure in one still lets the other and the rest of
		// init run.
		try {
			deviceId = CommonUtils.getUuid(context);
		} catch (Exception e) {
			deviceId = "null";
		}
		try {
			signatureSha1 = CommonUtils.getSignatureSha1(context);
		} catch (Exception e) {
			signatureSha1 = context.getPackageName();
		}

		// 初始化installChannel
		installChannelDefault = CommonUtils.getChannel(context);
		// Prefers the time just set by a version change. Otherwise it loads the stored time,
		// leaving -1 if none was ever written.
		lastInstallTime = lastInstallTime != -1 ? lastInstallTime : sp.getLong(keyLastInstallTime, -1);
		installChannel = sp.getString("_installChannel", null);
		boolean justUpdate = installChannel != null;// 已记录过安装渠道即为更新
		// No stored channel means this storage has never recorded one, so the build's channel is
		// persisted and one more update is counted. Both increments read the stored count rather
		// than pending edits: with a stored 0, each of them writes 1.
		if (installChannel == null) {
			installChannel = installChannelDefault;
			edit.putString("_installChannel", installChannel).apply();
			edit.putInt(keyUpdateAppTimes, sp.getInt(keyUpdateAppTimes, 0) + 1);//计算更新次数
		}

		debugMode = debug;
		int newVersionCode = versionCode;
		// This read still sees the old code, because the new code is written only at the end of
		// this block. A value of -1 means no code was ever stored.
		int oldVersionCode = sp.getInt("__version_code_x3312x__", -1);
		if (oldVersionCode != newVersionCode) {
			if (oldVersionCode != -1) {
				Analytics.instance.trackEvent("", "", "升级成功");
			}

			// The tip flag is only written while it is false. It becomes true for upgrades from a
			// code at or below 20160322: an old code of 20160101 gives true, and a fresh value of
			// -1 gives false.
			if (!sp.getBoolean("tip_joy_and_other_model", false)) {
				edit.putBoolean("tip_joy_and_other_model", oldVersionCode != -1 && oldVersionCode <= 20160322 ? true : false).apply();
			}

			edit.putInt("__version_code_x3312x__", newVersionCode).apply();
			// The choice is made by whether a channel was already stored, not by the old code. So
			// the update path can receive -1 as the old code when a channel exists but no version
			// code was saved.
			if (!justUpdate) {
				onFirstInstall(newVersionCode, context);
			} else {
				onAppUpdate(newVersionCode, oldVersionCode, context);
			}
		}

		// Each value stays null when the manifest has no such meta-data entry.
		weixinAppId = CommonUtils.getMetaDataValue(context, "WEIXIN_APP_ID", null);
		qqAppId = CommonUtils.getMetaDataValue(context, "QQ_APP_ID", null);
		weiboAppKey = CommonUtils.getMetaDataValue(context, "WEIBO_APP_KEY", null);
		appFlag = CommonUtils.getMetaDataValue(context, "APP_FLAG", null);
		// Without APP_FLAG meta-data, the flag is the package name with its dots removed, e.g.
		// "com.pelmebex.daletou" becomes "commangodaletou". replaceAll takes a regex, hence the
		// escaped dot.
		if (TextUtils.isEmpty(appFlag)) {
			appFlag = packageName.replaceAll("\\.", "");
		}

		// 按包名配置功能开关
		configureForPackage(packageName, installChannelDefault, versionCode);
		DeviceIdManager.getInstance().loadDeviceId();
	}

	/**
	 * Stores the first-run time and version under the keys that the fetch methods send as
	 * initialTime and initialVersion. It writes the static versionCode, which init has already set
	 * to the same value before calling this, and then sets a flag through putFlag.
	 */
	public static void onFirstInstall(int newVersionCode, Context context) {
		Logger.debug("sysinfo", "App first install. Current version: " + newVersionCode);
		PrefsManager mPrefsManager = PrefsManager.getInstance();
		SharedPreferences.Editor edit = mPrefsManager.edit();
		edit.putLong("__vct_x3412x__", System.currentTimeMillis());
		edit.putInt("__vcf_x3912x__", versionCode).apply();
		mPrefsManager.putFlag("shuangseqiu", true);
	}

	/**
	 * Runs every migration whose threshold is greater than the old code. An upgrade from -1 or
	 * from a very old code therefore runs them all, in this order. Preference changes made through
	 * sp's editor are applied together at the end.
	 */
	public static void onAppUpdate(int newVersionCode, int oldVersionCode, Context context) {
		Logger.debug("sysinfo", "App update. Current version: " + newVersionCode + ", previous version:" + oldVersionCode);
		SharedPreferences sp = PrefsManager.getInstance().getPreferences();
		SharedPreferences.Editor edit = sp.edit();
		if (20141211 > oldVersionCode) {
			// The database import runs on its own thread, so init is not blocked. Any exception is
			// printed and not rethrown.
			new Thread() {
				@Override
				public void run() {
					try {
						MyNumsDbManager.importShuangseqiu(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		if (20150501 > oldVersionCode) {
			// This removal uses a separate PrefsManager editor and is applied at once, not with
			// the editor applied at the end.
			PrefsManager.getInstance().edit().remove("website_id").apply();
		}
		// Merges three per-lottery booleans into one semicolon-separated string. With the first
		// two set, the builder holds "shuangseqiu;daletou;", and trimming one character leaves
		// "shuangseqiu;daletou".
		if (20151023 > oldVersionCode) {
			StringBuilder builder = new StringBuilder();
			if (sp.getBoolean("key_sub_prefix_shuangseqiu", false)) {
				builder.append("shuangseqiu;");
			}
			if (sp.getBoolean("key_sub_prefix_daletou", false)) {
				builder.append("daletou;");
			}
			if (sp.getBoolean("key_sub_prefix_fucai3d", false)) {
				builder.append("fucai3d;");
			}
			edit.remove("key_sub_prefix_shuangseqiu")
					.remove("key_sub_prefix_daletou").remove("key_sub_prefix_fucai3d");

			if (builder.length() > 0) {
				builder.setLength(builder.length() - 1);
				edit.putString("key_lottery_subscription", builder.toString());
			}
		}

		if (20151124 > oldVersionCode) {
			// This reads sp, which does not yet include the edits pending in this method's editor.
			// A missing key yields the default "empty", so it too leads to the removal.
			String subscription = sp.getString("key_lottery_subscription", "empty");
			if (subscription.indexOf("empty") != -1) {
				edit.remove("key_lottery_subscription");
			}
		}
		if (20160707 > oldVersionCode) {
			// A second background database task, guarded the same way as the import above.
			new Thread() {
				@Override
				public void run() {
					try {
						MyNumsDbManager.updateAmpersandNumsType(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		edit.apply();
	}

	/**
	 * Counts one open in every counter on each call. Start timestamps are written only while they
	 * are still zero. The whole body sits in one try, so a failure is printed and the rest of the
	 * steps are skipped.
	 */
	public static void recordAppOpen() {
		try {
			PrefsManager mPrefsManager = PrefsManager.getInstance();//偏好设置
			if (mPrefsManager.getLong(keyStartTagTime, 0L) == 0L) {
				mPrefsManager.putLong(keyStartTagTime, System.currentTimeMillis());//保存历史点击时间
			}
			long count = mPrefsManager.getLong(keyOpenTimesDayPrefix, 0L);
			mPrefsManager.putLong(keyOpenTimesDayPrefix, ++count);// 保存历史点击次数

			// Grows by one per call, whatever time has passed, and is sent as "t" in both config
			// requests.
			long total = mPrefsManager.getLong(keyTotalUseTime, 0L);
			mPrefsManager.putLong(keyTotalUseTime, ++total);

			if (mPrefsManager.getLong(keyStartWeekTagTime, 0L) == 0L) {
				mPrefsManager.putLong(keyStartWeekTagTime, System.currentTimeMillis());//向偏好设置中保存初次周内点击启动时间
			}

			long weekTimes = mPrefsManager.getLong(keyOpenWeekTagTimes, 0L);
			mPrefsManager.putLong(keyOpenWeekTagTimes, ++weekTimes);// 向偏好设置中保存周内启动次数


			if (mPrefsManager.getLong(keyStartMonthTagTime, 0L) == 0L) {
				mPrefsManager.putLong(keyStartMonthTagTime, System.currentTimeMillis());//向偏好设置中保存初次月内启动时间
			}

			long monthTimes = mPrefsManager.getLong(keyOpenMonthTagTimes, 0L);
			mPrefsManager.putLong(keyOpenMonthTagTimes, ++monthTimes);// 向偏好设置中保存月内启动次数

			// The stored count defaults to 1, so the first counted open is already included. If
			// the time was set at 09:00, an open at 20:00 the same day changes nothing, while an
			// open at 09:30 the next day moves the time forward and raises the count from 1 to 2.
			long weekMax = mPrefsManager.getLong(keyOpenTimesWeekTime, 0L);// 周内最初启动时间
			if (weekMax == 0L) {
				mPrefsManager.putLong(keyOpenTimesWeekTime, System.currentTimeMillis());
				weekMax = System.currentTimeMillis();
			}
			long weekOpenHands = mPrefsManager.getLong(keyOpenTimesWeek, 1L);
			if (System.currentTimeMillis() - weekMax >= TimeUtil.DAY) {//相差至少一天,更新历史启动时间和周内启动次数
				mPrefsManager.putLong(keyOpenTimesWeekTime, System.currentTimeMillis());
				mPrefsManager.putLong(keyOpenTimesWeek, ++weekOpenHands);
			}

			// Same scheme as the weekly pair, still stepping by one TimeUtil.DAY but under the
			// month keys.
			long monthMax = mPrefsManager.getLong(keyOpenTimesMonthTime, 0L);// 月内最初用户使用软件的时间
			if (monthMax == 0L) {
				mPrefsManager.putLong(keyOpenTimesMonthTime, System.currentTimeMillis());
				monthMax = System.currentTimeMillis();
			}
			long monthOpenHands = mPrefsManager.getLong(keyOpenTimesMonth, 1L);
			if (System.currentTimeMillis() - monthMax >= TimeUtil.DAY) {
				mPrefsManager.putLong(keyOpenTimesMonthTime, System.currentTimeMillis());
				mPrefsManager.putLong(keyOpenTimesMonth, ++monthOpenHands);
			}

			// These log calls run the helpers, which can reset counters whose period has passed.
			// Because the increments above come first, a reset stores 1 for this open.
			Logger.error("blue", "the record is -----getDayOpenTime---:   " + SysInfo.dayOpenTime(mPrefsManager) + "    ");
			Logger.error("blue", "the record is ----getWeekOpenTime----:   " + SysInfo.weekOpenTime(mPrefsManager) + "    ");
			Logger.error("blue", "the record is -----getMonthOpenTime---:   " + SysInfo.monthOpenTime(mPrefsManager) + "    ");
			Logger.error("blue", "the record is -----getWeekUseTime---:   " + SysInfo.weekUseTime(mPrefsManager) + "    ");
			Logger.error("blue", "the record is ------getMonthUseTime--:   " + SysInfo.monthUseTime(mPrefsManager) + "    ");
			// Both requests call the helpers again when building their parameters. The prediction
			// request is sent before the ad request.
			fetchPredictionConfig();
			fetchAdConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取广告配置
	 */
	private static void fetchAdConfig() {
		// "a" reports the shouldOpen value stored from the previous reply, and a successful reply
		// replaces it. A reply without a "data" object throws inside the try and is only logged.
		// onError returns false.
		final PrefsManager mPrefsManager = PrefsManager.getInstance();
		String a = mPrefsManager.getBoolean(SysInfo.keyPreviousShowAd, false) ? "1" : "0";
		ApiManager.getInstance().getFavorConfig(273, new ResultCallback() {
			@Override
			public void onSuccess(int requestID, Object data, Object ext) {
				try {
					JSONObject jsonObj = (JSONObject) data;
					JSONObject dataObj = jsonObj.optJSONObject("data");
					int shouldOpen = dataObj.optInt("shouldOpen", 0);
					mPrefsManager.putBoolean(SysInfo.keyPreviousShowAd, shouldOpen != 0 ? true : false);
					adInfo.setTitle(dataObj.optString("url", ""));
					adInfo.setContent(dataObj.optString("description", ""));
					adInfo.setSubtitle(dataObj.optString("title", ""));
					adInfo.setImageUrl(dataObj.optString("icon_small", ""));
					adInfo.setLink(dataObj.optString("icon_medium", ""));
					adInfo.setRemark(dataObj.optString("icon_large", ""));
					Logger.error("blue ", "this is the success request ");
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("blue ", "e" + e.getMessage());
				}
			}

			@Override
			public boolean onError(int errorCode, Object data, Object ext) {
				Logger.error("blue ", "this is the Error request ");
				return false;
			}
		}, CommonUtils.mapOf(
				"a", a,
				"packageId", String.valueOf(packageName),
				"platform", "android",
				"versionNumber", String.valueOf(versionCode),
				"updateTimes", String.valueOf(PrefsManager.getInstance().getIntValue(SysInfo.keyUpdateAppTimes)),
				"versionName", String.valueOf(versionName),
				"osVersion", String.valueOf(sdkVersion),
				"installChannel", String.valueOf(installChannelDefault),
				"initialVersion", String.valueOf(PrefsManager.getInstance().getIntValue("__vcf_x3912x__")),
				"initialTime", String.valueOf(PrefsManager.getInstance().getLongValue("__vct_x3412x__")),
				"brand", String.valueOf(Build.BRAND),
				"model", String.valueOf(deviceModel),
				"o0", String.valueOf(SysInfo.dayOpenTime(mPrefsManager)),
				"o1", String.valueOf(SysInfo.monthOpenTime(mPrefsManager)),
				"o2", String.valueOf(SysInfo.weekOpenTime(mPrefsManager)),
				"d1", String.valueOf(SysInfo.weekUseTime(mPrefsManager)),
				"d2", String.valueOf(SysInfo.monthUseTime(mPrefsManager)),
				"device_id", String.valueOf(deviceId),
				"t", String.valueOf(PrefsManager.getInstance().getLong(SysInfo.keyTotalUseTime, 0L)),
				"type", BusinessEnum.BUY_LOTTERY.getType()// "get_favor"
		));
	}



	/**
	 * 请求预测投放信息，上传统计数据
	 */
	private static void fetchPredictionConfig() {

		final PrefsManager mPrefsManager = PrefsManager.getInstance();
		String a = mPrefsManager.getBoolean(keyPreviousShowPrediction, false) ? "1" : "0";
		// Sends the same parameters as fetchAdConfig but with its own stored flag. Only shouldOpen
		// is kept, and shouldShowPrediction reads it.
		ApiManager.getInstance().getFavorConfig(0, new ResultCallback() {
			@Override
			public void onSuccess(int requestID, Object data, Object ext) {
				try {
					JSONObject jsonObj = (JSONObject) data;
					JSONObject dataObj = jsonObj.optJSONObject("data");
					int shouldOpen = dataObj.optInt("shouldOpen", 0);
					mPrefsManager.putBoolean(SysInfo.keyPreviousShowPrediction, shouldOpen != 0 ? true : false);
					Logger.error("blue ", "this is the success request ");
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("blue ", "e" + e.getMessage());
				}
			}

			@Override
			public boolean onError(int errorCode, Object data, Object ext) {
				Logger.error("blue ", "this is the Error request ");
				return false;
			}
		}, CommonUtils.mapOf(
				"a", a,
				"packageId", String.valueOf(packageName),
				"platform", "android",
				"versionNumber", String.valueOf(versionCode),
				"updateTimes", String.valueOf(mPrefsManager.getIntValue(SysInfo.keyUpdateAppTimes)),
				"versionName", String.valueOf(versionName),
				"osVersion", String.valueOf(sdkVersion),
				"installChannel", String.valueOf(installChannelDefault),
				"initialVersion", String.valueOf(mPrefsManager.getIntValue("__vcf_x3912x__")),
				"initialTime", String.valueOf(mPrefsManager.getLongValue("__vct_x3412x__")),
				"brand", String.valueOf(Build.BRAND),
				"model", String.valueOf(deviceModel),
				"o0", String.valueOf(SysInfo.dayOpenTime(mPrefsManager)),
				"o1", String.valueOf(SysInfo.monthOpenTime(mPrefsManager)),
				"o2", String.valueOf(SysInfo.weekOpenTime(mPrefsManager)),
				"d1", String.valueOf(SysInfo.weekUseTime(mPrefsManager)),
				"d2", String.valueOf(SysInfo.monthUseTime(mPrefsManager)),
				"device_id", String.valueOf(deviceId),
				"t", String.valueOf(mPrefsManager.getLong(SysInfo.keyTotalUseTime, 0L)),
				"type", BusinessEnum.PREDICTION.getType()// "prediction"
		));
	}

	/**
	 * 请求获取直播地址
	 */
	public static void fetchLiveUrls() {

		// Stores the "urls" array as JSON text under keyOpenLiveUrls. If the array is missing, the
		// exception is caught and the previously stored list stays.
		final PrefsManager mPrefsManager = PrefsManager.getInstance();
		ApiManager.getInstance().getFavorConfig(0, new ResultCallback() {
			@Override
			public void onSuccess(int requestID, Object data, Object ext) {
				try {
					JSONObject jsonObj = (JSONObject) data;
					JSONObject dataObj = jsonObj.optJSONObject("data");
					JSONArray jsonArray = dataObj.optJSONArray("urls");
					mPrefsManager.putString(SysInfo.keyOpenLiveUrls, jsonArray.toString());
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("blue ", "e" + e.getMessage());
				}
			}

			@Override
			public boolean onError(int errorCode, Object data, Object ext) {
				Logger.error("blue ", "this is the Error request ");
				return false;
			}
		}, CommonUtils.mapOf(
				"type", "qxckj"
		));
	}

	/**
	 * 获取用户每日点击启动的次数
	 */
	private static Long dayOpenTime(PrefsManager mPrefsManager) {
		// Counts whole elapsed days by integer division. A start 30 hours ago gives 1 and keeps
		// the counter; 50 hours gives 2 and restarts the count at 1 from now. A zero start time
		// gives a huge difference, so it also resets.
		Long open_today = 1L;
		long dayMax = mPrefsManager.getLong(keyStartTagTime, 0L);
		long dayTime = (System.currentTimeMillis() - dayMax) / TimeUtil.DAY;//相差天数
		if (dayTime <= 1) {//1天内再次点击
			open_today = mPrefsManager.getLongValue(keyOpenTimesDayPrefix);
		} else {//跨天点击或第一次点击
			mPrefsManager.putLong(keyStartTagTime, System.currentTimeMillis());//初始化点击记录信息
			mPrefsManager.putLong(keyOpenTimesDayPrefix, open_today);
		}
		return open_today;
	}

	/**
	 * 获取用户每周点击启动的次数
	 */
	private static Long weekOpenTime(PrefsManager mPrefsManager) {
		// Resets once a full TimeUtil.WEEK has passed since the stored start. Six days gives 0 and
		// keeps the count; eight days gives 1 and resets it to 1.
		Long open_week = 1L;
		long weekMax = mPrefsManager.getLong(keyStartWeekTagTime, 0L);
		long weekTime = (System.currentTimeMillis() - weekMax) / TimeUtil.WEEK;
		if (weekTime == 0) {//周内在点击
			open_week = mPrefsManager.getLongValue(keyOpenWeekTagTimes);
		} else {//从下周进入
			mPrefsManager.putLong(keyStartWeekTagTime, System.currentTimeMillis());
			mPrefsManager.putLong(keyOpenWeekTagTimes, open_week);
		}
		return open_week;
	}

	/**
	 * 获取用户每月点击启动的次数
	 */
	private static Long monthOpenTime(PrefsManager mPrefsManager) {
		// Same as the weekly helper, using TimeUtil.MONTH and the month keys.
		Long open_month = 1L;
		long monthMax = mPrefsManager.getLong(keyStartMonthTagTime, 0L);
		long monthTime = (System.currentTimeMillis() - monthMax) / TimeUtil.MONTH;
		if (monthTime == 0) {//月内点击
			open_month = mPrefsManager.getLongValue(keyOpenMonthTagTimes);
		} else {
			mPrefsManager.putLong(keyStartMonthTagTime, System.currentTimeMillis());
			mPrefsManager.putLong(keyOpenMonthTagTimes, open_month);
		}
		return open_month;
	}

	/**
	 * 获取周内用户初次启动软件的次数
	 */
	private static Long weekUseTime(PrefsManager mPrefsManager) {
		// Resets only the count to 1 and leaves keyOpenTimesWeekTime alone. That timestamp is
		// moved only by recordAppOpen.
		Long use_week = 1L;
		long weekMax = mPrefsManager.getLong(keyOpenTimesWeekTime, 0L);
		long weekTime = (System.currentTimeMillis() - weekMax) / TimeUtil.WEEK;
		if (weekTime == 0) {//周内初次点击
			use_week = mPrefsManager.getLong(keyOpenTimesWeek, 1L);
		} else {
			mPrefsManager.putLong(keyOpenTimesWeek, use_week);//初始化
		}
		return use_week;
	}

	/**
	 * 获取月内用户初次启动软件的次数
	 */
	private static Long monthUseTime(PrefsManager mPrefsManager) {
		// Monthly counterpart of weekUseTime. It resets keyOpenTimesMonth without touching
		// keyOpenTimesMonthTime.
		Long use_month = 1L;
		long monthMax = mPrefsManager.getLong(keyOpenTimesMonthTime, 0L);
		long monthTime = (System.currentTimeMillis() - monthMax) / TimeUtil.MONTH;
		if (monthTime == 0) {
			use_month = mPrefsManager.getLong(keyOpenTimesMonth, 1L);
		} else {
			mPrefsManager.putLong(keyOpenTimesMonth, use_month);
		}
		return use_month;
	}

	public static boolean isAdEnabled() {
		return adEnabled;
	}

	/**
	 * 根据包名设置各功能开关
	 *
	 * @param packageName 应用包名
	 * @param version     安装渠道
	 * @param code        版本号
	 */
	public static void configureForPackage(String packageName, String version, int code) {
		// Exactly one branch runs, matched by the exact package name. No branch restores defaults,
		// so a repeated call keeps earlier values for the flags it does not list. The final else
		// only clears flagP.
		if ("com.pelmebex.doubleball".equals(packageName) ||
				"com.pelmebex.wangcai".equals(packageName)) {
			adEnabled = true;
			flagP = true;
			flagJ = true;
			flagL = true;
			flagN = true;
			flagO = true;
			flagQ = true;
			flagR = true;
			flagS = true;
			flagU = true;
			flagT = true;
		} else if ("com.pelmebex.daletou".equals(packageName)) {
			adEnabled = true;
			flagJ = true;
			flagN = true;

			flagQ = true;

			flagL = true;
			flagO = true;
			flagS = true;
			flagR = true;
			flagT = true;
			flagU = false;
		} else if ("fucai3d.main".equals(packageName)) {
			adEnabled = true;

			flagN = true;
			flagO = true;

			flagS = true;
			flagR = true;
			flagT = true;
			flagQ = true;
		} else if ("com.pelmebex.kaijiang".equals(packageName)) {
			adEnabled = true;
			flagO = true;
			flagN = true;
			flagQ = true;

			flagS = true;
			flagR = true;
			flagT = true;
			flagU = false;
		} else if ("com.xptool.predict".equals(packageName)) {
			adEnabled = false;
			flagL = true;
			flagJ = true;
			flagN = true;
			flagO = true;
			flagQ = true;

			flagS = true;
			flagR = false;
			flagT = true;
		} else if ("wangcai.tuijian".equals(packageName)) {
			adEnabled = false;
			flagJ = true;
			flagN = true;
			flagO = true;
			flagQ = true;

			flagS = true;
			flagR = false;
			flagT = true;
		} else if ("com.nx.ssq".equals(packageName)) {
			flagL = true;
			adEnabled = false;
			flagJ = true;
			flagN = true;
			flagO = true;
			flagQ = true;

			flagS = true;
			flagR = true;
			flagT = true;
		} else if ("com.pelmebex.kaijiangdaquan".equals(packageName)) {
			flagR = false;
		} else if ("com.pelmebex.n11x5".equals(packageName)) {
			flagV = false;
			flagP = false;
			flagW = false;
		} else if ("com.pelmebex.kaijiangthreed".equals(packageName) ||
				"wangcai.doubleball".equals(packageName)) {
			adEnabled = true;
			flagO = true;
		} else if ("com.wangcai.prediction".equals(packageName)) {
			adEnabled = true;
		} else if ("com.pelmebex.kaijiangqixingcai".equals(packageName)) {
			flagV = true;
			flagW = true;
		} else {
			flagP = false;
		}
	}

	public static String getAppFlag() {
		return appFlag;
	}

	/**
	 * 预测投放规则
	 */
	public static boolean shouldShowPrediction() {
		// True only when the last prediction reply asked to open and the package is one of six
		// listed names. packageName must already be set by init, or this throws.
		return PrefsManager.getInstance().getBoolean(keyPreviousShowPrediction, false) && (packageName.equals("com.pelmebex.daletou")
				|| packageName.equals("com.pelmebex.kaijiangqixingcai")
				|| packageName.equals("com.pelmebex.doubleball")
				|| packageName.equals("com.pelmebex.kaijiang")
				|| packageName.equals("fucai3d.main")
		        || packageName.equals("pailiefive.main"));
	}
}
