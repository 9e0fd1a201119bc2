package com.pelmebex.common.fragment.view;

import com.pelmebex.common.model.SettingsBean;

import java.util.List;

/**
 * The draw-video screen as CountdownPresenter drives it: the countdown to the next draw, the
 * issue videos and the video of one issue.
 */
public interface CountdownView {
    void showLoading();

    void setCountdown(String day, String hour, String minute, String second);

    void onIssuesLoaded(List<SettingsBean> issueVideos);

    void onLoadComplete();

    void onIssuesError(int errorCode, Object arg1, Object arg2);

    void onIssueAdded(SettingsBean issueVideo);

    void onVideoError(int errorCode, Object arg1, Object arg2);

    void onResultLoaded(SettingsBean issueVideo);

    void onResultError(int errorCode, Object arg1, Object arg2);

    void onVideoReady(SettingsBean issueVideo);

    void onVideoResumed(SettingsBean issueVideo);
}
