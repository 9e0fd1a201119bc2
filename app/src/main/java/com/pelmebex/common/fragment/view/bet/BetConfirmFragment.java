package com.pelmebex.common.fragment.view.bet;

/**
 * The view that EmptyPresenter is attached to.
 */
public interface BetConfirmFragment {
}
