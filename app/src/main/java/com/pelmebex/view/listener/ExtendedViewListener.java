package com.pelmebex.view.listener;

import android.content.Context;

import com.pelmebex.view.ViewListener;

/**
 * A ViewListener that a presenter attaches to (LiveMsgPresenter); it also hands the presenter its
 * context for dialogs.
 */
public interface ExtendedViewListener extends ViewListener {
    Context getContext2();
}
