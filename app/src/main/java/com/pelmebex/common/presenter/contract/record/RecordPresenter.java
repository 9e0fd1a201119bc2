package com.pelmebex.common.presenter.contract.record;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.forecast.contract.ForecastView;

/**
 * The forecast-tab presenter; it declares no members of its own.
 */
public interface RecordPresenter extends BasePresenter<ForecastView> {
}
