/*
 * Declares three loads for live videos and the next-issue countdown; each takes its own callback
 * with an onError path carrying code, info and tag and a success method that delivers SettingsBean
 * data.
 */
package com.pelmebex.common.model.mvp.contract;

import com.pelmebex.common.model.SettingsBean;

import java.util.List;

public interface ForecastContract {
    /**
     * The whole page of results arrives in one onLiveList call.
     */
    public interface LiveListCallback {
        void onError(int errorCode, Object errorInfo, Object tag);

        void onLiveList(List<SettingsBean> liveList);
    }
    public interface CountdownCallback {
        void onError(int errorCode, Object errorInfo, Object tag);

        void onCountdown(SettingsBean nextIssue);
    }

    public interface LiveCallback {
        void onError(int errorCode, Object errorInfo, Object tag);

        void onLive(SettingsBean live);
    }

    void loadLiveVideos(LiveListCallback callback, String game, int page, int count);
    void loadNextIssueCountdown(CountdownCallback callback, String lottery);
    void loadLiveVideo(LiveCallback callback, String game, String issue);
}
