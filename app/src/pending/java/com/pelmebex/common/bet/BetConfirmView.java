package com.pelmebex.common.bet;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.mvp.bet.BetConfirmFragment;

/**
 * Contract for BetConfirmFragment, which exposes only the confirm step.
 */
public interface BetConfirmView extends BasePresenter<BetConfirmFragment> {
    void confirm();
}
