/*
 * Opens the feedback SDK's screen and logs a MINE_FEEDBACK event when the feedback item is tapped;
 * every other click is left to MyZoneFragment.
 */
package com.pelmebex.kaijiangqixingcai;

import android.view.View;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.pelmebex.core.base.EventLogger;

public class KaijiangqixingcaiMyZoneFragment extends MyZoneFragment {

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.feedback) {
            FeedbackAPI.openFeedbackActivity();
            EventLogger.logEvent("MINE_FEEDBACK", getActivity());
        } else {
            super.onClick(view);
        }
    }
}
