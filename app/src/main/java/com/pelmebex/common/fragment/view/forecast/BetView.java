package com.pelmebex.common.fragment.view.forecast;

import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.MineInfo;

/**
 * The expert prediction detail screen as BetPresenter drives it: the current forecast, the
 * expert's history and the follow result.
 */
public interface BetView {
    void onCurrentForecastLoaded(CurrentForecastBean model);

    void onCurrentForecastError(int status, Object msg, Object actionId);

    void onDetailLoaded(MineInfo mineInfo);

    void onDetailError(int status, Object msg, Object actionId);

    void onCollectResult(int type);

    void onCollectError(int type, Object msg, Object actionId);
}
