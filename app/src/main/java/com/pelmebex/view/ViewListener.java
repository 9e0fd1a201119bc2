package com.pelmebex.view;

import android.content.Context;

/**
 * A screen that a presenter reports to. notifyError delivers the data of a finished task (the
 * screens render in it), notifyEvent delivers a task's failure.
 */
public interface ViewListener<T> {
    void notifyError(int type, Object data, Object extra);

    void notifyEvent(int type, Object data, Object extra);

    Context getContext2();
}
