package com.pelmebex.common.fragment.forecast.contract;

import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.PredictRecord;

import java.util.ArrayList;

/**
 * One issue's forecast tab as ForecastPresenter drives it: the current forecast and the older
 * records below it.
 */
public interface ForecastView {
    void onForecastLoaded(CurrentForecastBean item);

    void onForecastError(int code, Object msg, Object tag);

    /** mode is the display mode the page was asked for ("1" or "0"). */
    void onListLoaded(ArrayList<PredictRecord> items, String mode);

    void onOlderError(int code, Object msg, Object tag);
}
