package com.pelmebex.view.listener;

import com.pelmebex.view.ViewListener;

/**
 * A ViewListener that a presenter attaches to (LiveMsgPresenter).
 */
public interface ExtendedViewListener extends ViewListener {
}
