package com.pelmebex.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelmebex.common.fragment.CommunityParticularsFragment;
import com.pelmebex.common.fragment.CommunityRoomFragment;
import com.pelmebex.common.fragment.SpecialLotteryResultDetailFragment;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.tag.TagManager;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginManager;
import com.pelmebex.push.message.PushMessageBase;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * 推送管理。Registers the device with the push SDK of its kind (Xiaomi push on Xiaomi phones, Getui elsewhere)
 * and, once the SDK has given a token, with the push server; restores the push tags; shows each pushed message
 * as a notification and opens what it links to.
 *
 * A message's url is an in-app link (handleIntent): http(s)://... opens the in-app web page;
 * any-scheme://lottery?key=K the lottery's detail page, ://news?id=N the article, ://social?id=M&key=K the post,
 * ://socialmodel?key=K the lottery's community room.
 */
public class PushManager {
    public static final String pushTokenKey = "key_push_token";
    /** The action of a notification's intent; MainActivity takes it and calls handlePushIntent. */
    public static final String ACTION_REDIRECT = "com.pelmebex.push.redirect";
    private static final String EXTRA_URL = "push_url";
    private static final String EXTRA_TITLE = "push_title";
    private static final String EXTRA_MSG_ID = "push_msg_id";

    public enum PushType {
        GETUI, MI
    }

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private PushManager() {
    }

    public PushType getPushType() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ? PushType.MI : PushType.GETUI;
    }

    /**
     * Getui itself is started by every ActivityBase with CustomerPushService.
     */
    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (getPushType() == PushType.MI) {
            MiPushClient.registerPush(appContext, CommonUtils.getMetaDataValue(appContext, "XIAOMI_APP_ID", ""),
                    CommonUtils.getMetaDataValue(appContext, "XIAOMI_APP_KEY", ""));
        }
        TagManager.getInstance().restoreTags(appContext);
        TagManager.getInstance().syncGetuiTags(appContext);

        String token = PrefsManager.getInstance().getString(pushTokenKey);
        if (!TextUtils.isEmpty(token)) {
            registerOnline(token);
        }
    }

    /**
     * The push SDK has given this device its token (Xiaomi's regId).
     */
    public void updatePushToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        PrefsManager.getInstance().putString(pushTokenKey, token);
        registerOnline(token);
        LoginManager.getInstance().bindPushToken();
    }

    private void registerOnline(String token) {
        User user = User.getCurrent();
        MangoApi.getInstance().registerPush(0, token, "android", SysInfo.appFlag, getPushType(),
                user == null ? "" : user.id, SysInfo.versionName, SysInfo.deviceId, new ResultCallback() {
                    @Override
                    public void onSuccess(int requestCode, Object result, Object extra) {
                        Logger.debug("push", "register push token to server success!");
                    }

                    @Override
                    public boolean onError(int requestCode, Object error, Object extra) {
                        Logger.error("push", "register push token to server failed!");
                        return true;
                    }
                });
    }

    /**
     * Null when the payload is not a JSON object.
     */
    public static PushMessageBase parseMessage(String rawMsg) {
        try {
            JSONObject json = new JSONObject(rawMsg);
            PushMessageBase message = new PushMessageBase();
            message.id = json.optString("id");
            message.title = json.optString("title");
            message.content = json.optString("content");
            message.url = json.optString("url");
            return message;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Shows the message as a notification; tapping it brings MainActivity up with the message's link.
     * A lottery's draw push (a ://lottery?key=K link) shows only while that lottery's push setting is on.
     */
    public void handleMessage(PushMessageBase message, Context context) {
        Uri link = Uri.parse(message.url);
        if ("lottery".equals(link.getHost()) && !PrefsManager.getInstance().isPushEnabled(link.getQueryParameter("key"))) {
            return;
        }
        Intent intent = new Intent(ACTION_REDIRECT);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_URL, message.url);
        intent.putExtra(EXTRA_TITLE, message.title);
        intent.putExtra(EXTRA_MSG_ID, message.id);

        int notificationId = TextUtils.isEmpty(message.id) ? (int) System.currentTimeMillis() : message.id.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        CommonUtils.showNotification(notificationId, R.drawable.icon, null, message.title, message.content,
                message.title, null, pendingIntent, false, context);
    }

    /**
     * Opens the link of the notification that started or brought up the activity (once).
     */
    public static void handlePushIntent(Activity activity, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra(EXTRA_URL))) {
            return;
        }
        Intent target = new Intent();
        target.setData(Uri.parse(intent.getStringExtra(EXTRA_URL)));
        target.putExtra(EXTRA_TITLE, intent.getStringExtra(EXTRA_TITLE));
        target.putExtra(EXTRA_MSG_ID, intent.getStringExtra(EXTRA_MSG_ID));
        intent.removeExtra(EXTRA_URL);
        handleIntent(activity, target, false);
    }

    public static void handleIntent(Context context, Intent intent) {
        handleIntent(context, intent, true);
    }

    /**
     * Opens the in-app link in the intent's data. inApp is false for a link from a notification.
     */
    public static void handleIntent(Context context, Intent intent, boolean inApp) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title == null) {
            title = "";
        }
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            FragmentLauncher.launch(context, WebviewFragment.newWebSpec(uri.toString(), title, true, true, false, true));
            return;
        }
        String page = uri.getHost();
        String key = uri.getQueryParameter("key");
        String id = uri.getQueryParameter("id");
        if ("lottery".equals(page)) {
            FragmentSpec spec = new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                    .putString("lottery_key", key)
                    .putString("lottery_name", TrendUtil.getLotteryName(key));
            if (!inApp) {
                spec.putString("fromNotificationIntent", "push").putString("msg_id", intent.getStringExtra(EXTRA_MSG_ID));
            }
            FragmentLauncher.launch(context, spec);
        } else if ("news".equals(page)) {
            String url = ApiUrlBuilder.getInstance().secureApiUrl("v7/information/articledetail?id=" + id);
            FragmentLauncher.launch(context, WebviewFragment.newWebSpec(url, title, true, true, false, true));
        } else if ("social".equals(page)) {
            Bundle bundle = new Bundle();
            bundle.putString("lotteryKey", key);
            bundle.putString("ik_msgid", id);
            FragmentLauncher.launch(context, CommunityParticularsFragment.class, bundle);
        } else if ("socialmodel".equals(page)) {
            FragmentLauncher.launch(context, new FragmentSpec(CommunityRoomFragment.class)
                    .putString("title", TrendUtil.getLotteryName(key))
                    .putString("key", key));
        }
    }
}
