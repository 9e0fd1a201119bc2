package com.pelmebex.view;

import android.content.Context;

/**
 * A screen that a request reports to: what is the event or error code, arg and extra its data.
 */
public interface ViewListener<T> {
    void notifyEvent(int what, Object arg, Object extra);

    void notifyError(int what, Object arg, Object extra);

    Context getContext2();
}
