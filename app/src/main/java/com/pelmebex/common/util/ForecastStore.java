package com.pelmebex.common.util;

import com.pelmebex.common.model.CurrentForecastBean;

/**
 * Holds the current forecast of the expert page open now, so the forecast tab can show it at once.
 */
public class ForecastStore {
    private static final ForecastStore INSTANCE = new ForecastStore();

    private CurrentForecastBean current;
    private boolean loading;
    private boolean needRefresh;

    public static ForecastStore getInstance() {
        return INSTANCE;
    }

    public CurrentForecastBean getCurrent() {
        return current;
    }

    public void setCurrent(CurrentForecastBean current) {
        this.current = current;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
