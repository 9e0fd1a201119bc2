package com.pelmebex.common.presenter.contract;

import android.content.Context;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.callback.DataCallback;

import java.util.List;

/**
 * Bound to a DataCallback view. Delivers a string list together with a Context.
 */
public interface ContextListView extends BasePresenter<DataCallback> {
    void onContextListLoaded(Context context, List<String> list);
}
