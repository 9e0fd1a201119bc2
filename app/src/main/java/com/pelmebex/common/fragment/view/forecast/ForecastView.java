/*
 * Callbacks for the two loads of the forecast page, the current forecast and the list of
 * PredictRecord, each with a success method and an error method.
 */
package com.pelmebex.common.fragment.view.forecast;

import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.PredictRecord;

import java.util.ArrayList;

/**
 * The per-issue forecast page as ForecastPresenter drives it.
 */
public interface ForecastView {
    void onForecastLoaded(CurrentForecastBean item);

    void onForecastError(int code, Object msg, Object tag);

    /**
     * This list callback carries only the records, with no display mode.
     */
    void onListLoaded(ArrayList<PredictRecord> items);

    void onOlderError(int code, Object msg, Object tag);
}
