package com.pelmebex.common.presenter.contract;

import android.content.Context;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.callback.DataCallback;

import java.util.List;

/**
 * Bound to a DataCallback view. Loads the images of a URL list, given a Context.
 */
public interface ContextListView extends BasePresenter<DataCallback> {
    void loadImages(Context context, List<String> list);
}
