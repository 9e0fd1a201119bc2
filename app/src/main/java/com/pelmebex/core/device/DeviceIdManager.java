/*
 * Resolves a per-install device id from three places in order: a preference entry, a hidden file
 * in external storage, and finally the server. loadDeviceId reads the preference and the file,
 * keeps them in step, and puts the result in SysInfo.clientDeviceId. requestDeviceIdIfMissing then
 * asks the server only if that value is still empty. The server exchange is two chained callbacks
 * on this object: a timestamp request tagged 900 whose reply triggers a signed activation request
 * tagged 901, whose reply carries the id that is saved to all three places.
 */
package com.pelmebex.core.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.apache.IOUtils;
import com.pelmebex.push.PushManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import org.json.JSONObject;

/**
 * 管理设备ID
 */

public class DeviceIdManager implements ResultCallback {
    /**
     * False while a server exchange is in flight; each exit of onSuccess and onError sets it back
     * to true so a later call can retry.
     */
    private static boolean requestIdle;
    private static boolean initialized;
    /**
     * Built eagerly when the class loads, so the application object must already exist by the
     * first getInstance call.
     */
    private static DeviceIdManager instance = new DeviceIdManager();
    private Context context = null;

    private DeviceIdManager() {
        context = DoubleBallApplication.getInstance().getApplicationContext();
        requestIdle = true;
        initialized = true;
    }

    public static DeviceIdManager getInstance() {

        return instance;
    }

    /**
     * 加载设备ID
     */
    public void loadDeviceId() {
        // The preference value wins over the file; the file is read only when the preference is
        // empty or missing.
        String clientDeviceId = PrefsManager.getInstance().getString("__vcx__zgv2awnlx2lk__", null);
        if (TextUtils.isEmpty(clientDeviceId)) {
            clientDeviceId = readDeviceIdFile();

            // A file value of 5 characters or fewer is ignored, so SysInfo.clientDeviceId stays empty
            // and requestDeviceIdIfMissing can still ask the server.
            if (!TextUtils.isEmpty(clientDeviceId) && clientDeviceId.length() > 5) {
                Logger.debug("devid", "Got device id from sdcard " + clientDeviceId);

                // 如果从缓存中没有取到
                PrefsManager.getInstance().putString("__vcx__zgv2awnlx2lk__", clientDeviceId);
                //本地保存此次的deviceid
                SysInfo.clientDeviceId = clientDeviceId;
            }

        } else {
            Logger.debug("devid", "Got device id from preference " + clientDeviceId);
            // readDeviceIdFile returns null when the file is absent or unreadable, so equals is
            // false and the file is rewritten, keeping the external copy in step with the
            // preference.
            if (!clientDeviceId.equals(readDeviceIdFile())) {
                Logger.debug("devid", "Write preference device id to sdcard");
                writeDeviceIdFile(clientDeviceId);
            }
            //本地保存此次的deviceid
            SysInfo.clientDeviceId = clientDeviceId;
        }
    }

    public void requestDeviceIdIfMissing() {
        if (TextUtils.isEmpty(SysInfo.clientDeviceId) && CommonUtils.isNetworkAvailable(context)) {
            requestDeviceId();
        }
    }

    /**
     * 获取服务器时间
     */
    private void requestDeviceId() {
        // Ignored while requestIdle is false, so repeated calls during one exchange send a single
        // timestamp request.
        if (requestIdle) {
            requestIdle = false;
            MangoApi.getInstance().getServerTimestamp(900, this);
            Log.e("TAG", "send");
        }
    }

    @Override
    public void onSuccess(int action, Object result, Object param) {
        // The action codes match those passed to MangoApi: 900 is the timestamp reply, 901 the
        // activation reply.
        if (action == 900) {
            JSONObject data = ((JSONObject) result).optJSONObject("data");
            // The early return skips the final reset, so the flag must be reset here.
            if (data == null) {
                requestIdle = true;
                return;
            }
            int errno = data.optInt("errno");
            String timestamp = data.optString("timestamp");
            String a = SysInfo.versionName;
            String c = SysInfo.installChannel;
            String d = Build.MANUFACTURER + "-" + Build.MODEL;
            String i = CommonUtils.getDeviceId(context);
            String l = CacheUtils.getLocation(context);
            // An all-zero location sets the location_key cache flag but is still sent and signed
            // unchanged.
            if (l.equals("0.0,0.0")) {
                CacheUtils.putCacheBoolean(context, "location_key", true);
            }
            String m = CommonUtils.getWifiMacAddress(context);
            String n = SysInfo.appFlag;
            String o = String.valueOf(Build.VERSION.SDK_INT);
            String p = "android";
            String s = CommonUtils.getAndroidId(context);
            // 请求参数签名
            String sign = CommonUtils.sha256Hex("a=" + a + "&c=" + c + "&d=" + d + "&i=" + i + "&l=" + l + "&m=" + m + "&n=" + n + "&o=" + o + "&p=" + p + "&s=" + s + "&t=" + timestamp + errno);
            // The sign input lists the fields in key order a to t, with errno appended straight
            // after the timestamp and no separator; for a timestamp of 123 and errno 0 the string
            // ends in &t=1230. The same values go to activate alongside the sign.
            MangoApi.getInstance().activate(901, this, timestamp, i, m, p, d, s, o, a, c, l, sign, n);
            Log.e("TAG", "time");

        } else if (action == 901) {
            JSONObject data = ((JSONObject) result).optJSONObject("data");
            if (data == null) {
                requestIdle = true;
                return;
            }
            int errno = data.optInt("errno");
            // Only errno 1 carries an id, read from the errmsg field; any other value leaves
            // storage untouched and SysInfo.clientDeviceId empty, so requestDeviceIdIfMissing can
            // try again later.
            if (errno == 1) {
                String deviceId = data.optString("errmsg");
                PrefsManager.getInstance().putString("__vcx__zgv2awnlx2lk__", deviceId);
                writeDeviceIdFile(deviceId);

                // 本地保存此次的deviceid
                SysInfo.clientDeviceId = deviceId;
                Logger.debug("devid", "Successfully got device id from server");

                // 上报给服务器
                String pushToken = PrefsManager.getInstance().getString(PushManager.pushTokenKey);
                // The id is bound when there is a push token or ads are enabled, so pushToken may
                // be empty here. This callback only logs and never touches requestIdle.
                if (!TextUtils.isEmpty(pushToken) || SysInfo.isAdEnabled()) {
                    MangoApi.getInstance().bindDevice(0, pushToken, SysInfo.appFlag, deviceId,
                            "android", new ResultCallback() {
                                @Override
                                public void onSuccess(int action, Object result, Object param) {
                                    Logger.debug("push", "report device id to server success!");
                                }

                                @Override
                                public boolean onError(int action, Object result, Object param) {
                                    Logger.error("push", "report device id to server failed!");
                                    return true;
                                }
                            });
                }
            }
            Log.e("TAG", "device");
        }
        // Reached after both branches and for any other action, ending the exchange.
        requestIdle = true;
    }

    @Override
    public boolean onError(int action, Object result, Object param) {
        // A failure of either request ends the exchange so it can be retried.
        requestIdle = true;
        Log.e("TAG", "error");
        return true;
    }


    /**
     * Returns the trimmed file contents, or null when the path is not a regular file or reading
     * throws.
     */
    private String readDeviceIdFile() {
        String str = null;
        File file = getDeviceIdFile();
        if (file.isFile()) {
            try {
                str = IOUtils.toString(file.toURI());
                str = str.trim();
            } catch (Throwable ignore) {
            }
        }
        return str;
    }

    /**
     * Overwrites the whole file with the id and no trailing newline; a FileNotFoundException is
     * only printed.
     */
    private void writeDeviceIdFile(String clientDeviceId) {
        try {
            PrintWriter out = new PrintWriter(getDeviceIdFile());
            out.write(clientDeviceId);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and writes both go through this path, a hidden file named .system_ plus the MD5 hex of
     * the package name in the external storage root, so the name depends only on the package name.
     */
    private File getDeviceIdFile() {
        String s = CommonUtils.md5Hex(SysInfo.packageName);
        return new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), ".system_" + s);
    }
}
