/*
 * Static helpers that build a JSONObject of properties and pass either a user identity or an event
 * name to the object returned by a.a(). Event calls always supply the application instance as the
 * context.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.domain.User;
import com.zhuge.analysis.b.a;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictionAnalytics {

    public static void identifyUser(Context context, User user) {
        identifyUserWithProps(context, user, null);
    }

    public static void identifyUserWithProps(Context context, User user, JSONObject props) {
        try {
            String userId = null;
            // A null props is replaced with a new object so the name and phone can still be
            // attached. A caller's own object is filled in place and keeps any keys it already
            // had.
            if (props == null) props = new JSONObject();
            if (user != null) {
                userId = user.id;
                props.put("用户名", user.name);

                // The phone is added only when a profile exists and its phone is non-empty. With a
                // null user, userId stays null and props is passed on without a name or phone.
                if (user.getUserProfile() != null && !TextUtils.isEmpty(user.getUserProfile().getPhone())) {
                    props.put("手机", user.getUserProfile().getPhone());
                }
            }

            a.a().b(context, userId, props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackEventWithProps(String event, JSONObject props) {
        a.a().a(DoubleBallApplication.getInstance(), event, props);
    }

    public static void trackEvent(String event) {
        a.a().a(DoubleBallApplication.getInstance(), event);
    }

    /**
     * trackEventWithPairs("xxx", "key1", "value1", "key2", "value2");
     */
    public static void trackEventWithPairs(String event, String... pairs) {
        // Keys and values alternate, so an odd count means a key has no value. For example,
        // ("open", "k1", "v1", "k2", "v2") becomes {k1: v1, k2: v2}, while ("open", "k1") throws
        // before anything is tracked.
        if (pairs.length % 2 != 0) {
            throw new RuntimeException("args length error");
        }

        try {
            JSONObject props = new JSONObject();
            for (int i = 0; i < pairs.length; ) {
                props.put(pairs[i], pairs[i + 1]);
                i += 2;
            }
            trackEventWithProps(event, props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
