package com.pelmebex.common.fragment.forecast.view;

import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.MineInfo;

/**
 * An expert's prediction detail page as BetPresenter drives it: the current forecast, the
 * expert's record, and the follow (collect) result.
 */
public interface BetView {
    void onCurrentForecastLoaded(CurrentForecastBean model);

    void onCurrentForecastError(int status, Object msg, Object actionId);

    void onDetailLoaded(MineInfo mineInfo);

    void onDetailError(int status, Object msg, Object actionId);

    void onCollectResult(int type);

    void onCollectError(int type, Object msg, Object actionId);
}
