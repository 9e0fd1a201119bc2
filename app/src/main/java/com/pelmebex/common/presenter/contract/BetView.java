/*
 * Declares a presenter bound to a CountdownView that plays a video from a SettingsBean and a
 * Context, and loads videos, results and a countdown keyed by strings.
 */
package com.pelmebex.common.presenter.contract;

import android.content.Context;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.view.CountdownView;
import com.pelmebex.common.model.SettingsBean;

public interface BetView extends BasePresenter<CountdownView> {
    void playVideo(SettingsBean settingsBean, Context context);

    void loadVideos(String str, int i, int i2);

    void loadResult(String str, String str2);

    void loadCountdown(String str);
}
