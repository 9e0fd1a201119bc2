/*
 * Decides on a background thread, from the server's update JSON, whether to prompt for an update,
 * and then launches MarketUpdateActivity. handleUpdateResponse checks the install channel, whether
 * the server versionCode is newer, and whether the user closed the prompt earlier today.
 * showUpdateDialog then either verifies a pre-downloaded APK against the size and md5 encoded in
 * its file name and passes the file, or passes the download list from getDownloadUrls. The JSON
 * and current version code are fixed at construction.
 */
package com.pelmebex.common.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.pelmebex.core.R;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask<Context, Void, Void> {

	private String serverJson;
	private int currentVersionCode;
	/**
	 * Maps store keys allowed in the server's download list to those stores' package names;
	 * getDownloadUrls drops keys not in the map.
	 */
	private final HashMap<String, String> storePackages;

	public UpdateCheckTask(String serverJson, int versionCode) {
		super();
		this.serverJson = serverJson;
		this.currentVersionCode = versionCode;
		storePackages = new HashMap<String, String>();
		storePackages.put("baidu", "com.baidu.appsearch");
		storePackages.put("sougou", "com.sougou.appmall");
		storePackages.put("xiaomi", "com.xiaomi.market");
		storePackages.put("anzhi", "cn.goapk.market");
		storePackages.put("wandoujia", "com.wandoujia.phoenix2");
		storePackages.put("tencent", "com.tencent.android.qqdownloader");
		storePackages.put("appchina", "com.yingyonghui.market");
		storePackages.put("mumayi", "com.mumayi.market.ui");
		storePackages.put("lianxiang", "com.lenovo.leos.appstore");
		storePackages.put("c360", "com.qihoo.appstore");
		storePackages.put("jifeng", "com.mappn.gfan");
		storePackages.put("huawei", "com.huawei.appmarket");
		storePackages.put("zhongxing", "zte.com.market");
		storePackages.put("oppo", "com.oppo.market");
		storePackages.put("jili", "com.gionee.aora.market");
		storePackages.put("vivo", "com.bbk.appstore");
		storePackages.put("yingyonghui", "com.tencent.qqpimsecure");
		storePackages.put("uc", "com.uc.appstore");
		storePackages.put("leshi", "com.letv.tvos.appstore");
	}

	@Override
	protected Void doInBackground(Context... params) {
		return checkUpdate(params);
	}

	/**
	 * Only the first Context is used, so execute needs at least one. Any failure, including
	 * malformed JSON, is logged and swallowed, and then no prompt appears.
	 */
	protected Void checkUpdate(Context ... context) {
		try {
			handleUpdateResponse(serverJson, currentVersionCode, context[0]);
		}
		catch (Exception e) {
			Logger.debug("update", "Failed to check update");
			e.printStackTrace();
		}
		return null;
	}

	private void handleUpdateResponse(String result, int versionCode, Context context) throws JSONException{
		JSONObject jsonserver = new JSONObject(result);
		JSONArray channelArray = jsonserver.optJSONArray("updateChannel");
		boolean hasUpdate = false;
		// A missing or empty updateChannel list applies to every channel. Otherwise an entry must
		// be "all" or equal this install's channel ignoring case, and a null install channel
		// matches nothing.
		if(channelArray == null || channelArray.length() == 0) {
			hasUpdate = true;
		}
		else if(SysInfo.installChannelDefault != null) {
			for(int i=0;i<channelArray.length();i++) {
				if("all".equals(channelArray.optString(i)) || SysInfo.installChannelDefault.equalsIgnoreCase(channelArray.optString(i))) {
					hasUpdate = true;
					break;
				}
			}
		}
		// 更新
		if (hasUpdate) {
			int versionCodeNew = jsonserver.optInt("versionCode", 0);
			boolean forceUpdate = jsonserver.optBoolean("forceUpdate", false);
			ArrayList<String> downloads = getDownloadUrls(jsonserver);
			String fileName = jsonserver.optString("backgroundDownload", "");

			// Written whenever the channel matches, even if the server version is not newer.
			CacheUtils.putCacheBoolean(context, "opentimer", (!forceUpdate));
			boolean hasUpdateFlag = false;
			boolean backgroundDownload = false;
			// Only a strictly higher server versionCode counts; a missing one defaults to 0.
			if (versionCode < versionCodeNew) {
				hasUpdateFlag = true;
				Logger.debug("update", "My version code (" + versionCode + ") is greater or equal than the current version code on server(" + versionCodeNew + ")");
			}
			// A background download is attempted only on Wi-Fi and only when the server names a
			// backgroundDownload file.
			if (CommonUtils.isWifiConnected(context) && !TextUtils.isEmpty(fileName)) {
				backgroundDownload = true;
			}
			if (hasUpdateFlag) {
				boolean isUserClosed = PrefsManager.getInstance().getBoolean("_is_user_close_", false);
				long closedAt = PrefsManager.getInstance().getLong("_data_user_close_");
				// Both timestamps are reduced to calendar days. The prompt is skipped only when
				// the close flag is set and the close happened today, so a close recorded
				// yesterday no longer suppresses it.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				String closedDate = sdf.format(Long.valueOf(closedAt));
				String today = sdf.format(System.currentTimeMillis());
				// 用户当天已关闭过提示则不再弹出
				if (!(isUserClosed&&closedDate.equals(today))) {
					showUpdateDialog(context, jsonserver, backgroundDownload, forceUpdate, downloads, fileName);
				}
			}
			else if (!TextUtils.isEmpty("")) {
				deleteOldApk("");
			}
		}
	}

	private void deleteOldApk(String fileName) {
		File apkFile = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
		}
		if ((apkFile != null) && apkFile.exists()) {
			apkFile.delete();
		}
	}

	private void showUpdateDialog(Context context, JSONObject jsonserver, boolean backgroundDownload,
			boolean forceStart, ArrayList<String> downloads, String fileName) {

		final String versionName = jsonserver.optString("versionName");
		// The null default lets an absent releaseNote fall back to the bundled prompt string.
		String description = jsonserver.optString("releaseNote", null);
		final String title = jsonserver.optString("title");
		if (TextUtils.isEmpty(description)) {
			description = context.getString(R.string.update_string_prompt);
		}
		Bundle bundle = new Bundle();
		// The background branch puts the file and never the download list, and the other branch
		// does the reverse; this is how MarketUpdateActivity picks its path.
		bundle.putString("buttonText", jsonserver.optString("updateButton", "立即\n升级"));
		if (backgroundDownload) {
			// Parses the name the same way as MarketUpdateActivity.downloadInBackground, except
			// the md5 part must end with ".apk". For "/app-size-1024-md5-abcd.apk", size is "1024"
			// and md5 is "abcd".
			String apkName = fileName.substring(fileName.lastIndexOf("/"));
			String size = "";
			String md5 = "";
			// 从文件名中解析 size 与 md5
			String[] split = apkName.split("-");
			for (int i = 0; i < split.length; i++) {
				String string = split[i].trim();
				if ("size".equalsIgnoreCase(string)) {
					if (i+1 < split.length) {
						size = split[i + 1];
						++i;
					}
					continue;
				}
				if ("md5".equalsIgnoreCase(string)) {
					if (i+1 < split.length) {
						String md5_ = split[i + 1];
						if (md5_.endsWith(".apk")) {
							md5 = md5_.substring(0, md5_.lastIndexOf(".apk"));
							++i;
						}
					}
					continue;
				}
			}
			File file = FileUtils.downloadCachedFile(fileName, apkName, size, md5);
			if (file != null) {
				String fileMd5Online = FileUtils.fileMd5(file);
				String fileSizeOnline = "" + FileUtils.fileSize(file);
				// The cached file is accepted only when both values were parsed and its computed
				// md5 and byte size match them as case-insensitive strings. Otherwise the method
				// reruns without background download, and that path does not recurse.
				if (TextUtils.isEmpty(size)
						|| TextUtils.isEmpty(md5)
						|| !(md5.equalsIgnoreCase(fileMd5Online) && size
						.equalsIgnoreCase(fileSizeOnline))) {
					showUpdateDialog(context, jsonserver, false, forceStart, downloads, fileName);
					return;
				}
				bundle.putSerializable("file", file);
				bundle.putBoolean("forceUpdate", forceStart);
				CommonUtils.startActivityWithExtras(context, MarketUpdateActivity.class, bundle,
						new String[]{"title", title, "version_name", versionName, "description", description,
						"package_name", SysInfo.packageName});
			}
			else {
				showUpdateDialog(context, jsonserver, false, forceStart, downloads, fileName);
			}
		}
		else {
			bundle.putBoolean("forceUpdate", forceStart);
			bundle.putSerializable("download", downloads);
			CommonUtils.startActivityWithExtras(context, MarketUpdateActivity.class, bundle,
					new String[]{"title", title, "version_name", versionName, "description", description,
					"package_name", SysInfo.packageName});
		}
	}

	/**
	 * Returns URLs as given and store keys mapped to package names, in server order. If "download"
	 * is absent, the null array throws inside the try and an empty list is returned. An exception
	 * part-way through keeps the entries added so far.
	 */
	private ArrayList<String> getDownloadUrls(JSONObject object) {
		ArrayList<String> download = new ArrayList<String>();
		try {
			JSONArray downloadRootObject = object.optJSONArray("download");
			for(int i=0;i<downloadRootObject.length();i++) {
				String downloadItem = downloadRootObject.optString(i);
				if(downloadItem.startsWith("http")) {
					// 可能是url地址，直接添加进去
					download.add(downloadItem);
				}
				else {
					String packageName = storePackages.get(downloadItem);
					if(packageName != null) {
						// 可能是应用商店名称
						download.add(packageName);
					}
					// 其余的忽略
				}
			}
		} catch(Exception e) {
		}
		return download;
	}

}
