/*
 * Callbacks a presenter uses to fill the draw-video page: the countdown, the current issue, the
 * video list and its end, a result, and playing or skipping a video, each given as a SettingsBean.
 */
package com.pelmebex.common.fragment.view;

import com.pelmebex.common.model.SettingsBean;

import java.util.List;

/**
 * The draw-video page (开奖视频) as CountdownPresenter drives it.
 */
public interface CountdownView {
    void showLoading();

    /**
     * The countdown arrives as four strings, so the caller formats each part.
     */
    void showCountdown(String day, String hour, String minute, String second);

    void showCurrentIssue(SettingsBean issue);

    /**
     * Each error callback here gets the error code and two extra objects from the request that
     * failed.
     */
    void showCountdownError(int errorCode, Object arg1, Object arg2);

    void showVideos(List<SettingsBean> videos);

    void showNoMoreData();

    void showListError(int errorCode, Object arg1, Object arg2);

    void showResult(SettingsBean video);

    void showResultError(int errorCode, Object arg1, Object arg2);

    void playVideo(SettingsBean video);

    void skipVideo(SettingsBean video);
}
