// Stand-in for the Zhuge analytics SDK singleton (ZhugeSDK), under the obfuscated names the app calls: a() is the instance,
// a(ctx) starts it, b()/c() switch on its debug output, b(ctx, userId, props) identifies the user, a([ctx,] event[, props]) tracks.
// It sends nothing; tracked events are kept in `events` where a test can read them.
package com.zhuge.analysis.b;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class a {
    private static final a INSTANCE = new a();

    /** Tracked events ("event" or "event {json}"), oldest first. */
    public static final List<String> events = new ArrayList<String>();

    private a() {
    }

    public static a a() {
        return INSTANCE;
    }

    public void a(Context context) {
    }

    public void b() {
    }

    public void c() {
    }

    public void b(Context context, String userId, JSONObject properties) {
    }

    public void a(Context context, String event) {
        events.add(event);
    }

    public void a(Context context, String event, JSONObject properties) {
        events.add(event + " " + properties);
    }

    public void a(String event) {
        events.add(event);
    }

    public void a(String event, JSONObject properties) {
        events.add(event + " " + properties);
    }
}
