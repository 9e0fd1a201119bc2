// Stand-in for the Xiaomi push SDK class com.xiaomi.mipush.sdk.MiPushClient. It reaches no push server: registerPush
// records the app id, subscribe/unsubscribe keep the subscribed topics in `topics`. The registration id comes only
// when a test delivers it (PushMessageReceiver.commandIntent(ctx, "register", 0, regId)).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    /** The app id given to registerPush, null before. */
    public static String registeredAppId;
    /** The topics subscribed now. */
    public static final Set<String> topics = new LinkedHashSet<String>();

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }

    public static void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }
}
