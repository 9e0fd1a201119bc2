/*
 * Receives a loaded KeyValue list, or a separate signal when it is empty.
 */
package com.pelmebex.common.presenter.contract;

import com.pelmebex.core.domain.KeyValue;

import java.util.List;

public interface KeyValueListView {
    void onListEmpty();

    void onListLoaded(List<KeyValue> list);
}
