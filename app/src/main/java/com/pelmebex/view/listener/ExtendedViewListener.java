package com.pelmebex.view.listener;

import android.content.Context;

/**
 * A screen that a presenter shows dialogs on and reports errors to.
 */
public interface ExtendedViewListener {
    Context getContext2();

    void notifyError(int type, Object param, Object sender);
}
