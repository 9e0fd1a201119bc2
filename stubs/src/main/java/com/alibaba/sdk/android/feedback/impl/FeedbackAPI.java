// Stand-in for the Alibaba cloud feedback SDK class com.alibaba.sdk.android.feedback.impl.FeedbackAPI.
// It opens nothing; `openCount` counts the requests to open the feedback page, for a test to read.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

public class FeedbackAPI {
    public static int openCount;

    public static void init(Application application, String appKey, String appSecret) {
    }

    public static void openFeedbackActivity() {
        openCount++;
    }
}
