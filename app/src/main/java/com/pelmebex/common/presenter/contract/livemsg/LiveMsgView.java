package com.pelmebex.common.presenter.contract.livemsg;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.view.listener.ExtendedViewListener;

/**
 * The community hall's presenter (notices, tab paging), bound to the hall screen.
 */
public interface LiveMsgView extends BasePresenter<ExtendedViewListener> {
}
