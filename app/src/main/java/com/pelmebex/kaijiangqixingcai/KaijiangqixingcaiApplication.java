/*
 * Runs the shared application startup first, then initialises the feedback SDK with this class's
 * app key and secret.
 */
package com.pelmebex.kaijiangqixingcai;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.pelmebex.common.DoubleBallApplication;

public class KaijiangqixingcaiApplication extends DoubleBallApplication {

    private final String appKey = "YOUR_APP_KEY";
    private final String appSecret = "YOUR_APP_SECRET";

    @Override
    public void onCreate() {
        super.onCreate();
        FeedbackAPI.init(this, appKey, appSecret);
    }
}
