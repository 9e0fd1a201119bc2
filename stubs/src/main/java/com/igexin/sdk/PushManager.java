// Stand-in for the Getui push SDK class com.igexin.sdk.PushManager. It reaches no push server: initialize records the
// service the app names, setTag keeps the tags last set (in `tags`) and answers 0, the SDK's success code.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    /** The service class given to initialize, null before. */
    public Class<?> userPushService;
    /** The tags last set. */
    public Tag[] tags;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class userPushService) {
        this.userPushService = userPushService;
    }

    public int setTag(Context context, Tag[] tags, String sn) {
        this.tags = tags;
        return 0;
    }
}
