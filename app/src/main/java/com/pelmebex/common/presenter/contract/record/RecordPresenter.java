package com.pelmebex.common.presenter.contract.record;

import com.pelmebex.base.BasePresenter;

/**
 * Raw BasePresenter marker type that declares no members of its own.
 */
public interface RecordPresenter extends BasePresenter {
}
