package com.pelmebex.common.fragment.mvp.bet;

/**
 * The screen of EmptyPresenter; the presenter calls nothing on it.
 */
public interface BetConfirmFragment {
}
