package com.pelmebex.common.bet;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.mvp.bet.BetResultFragment;

public interface BetResultView extends BasePresenter<BetResultFragment> {
    /**
     * Reports a bet outcome: code, message, amount, balance, order number and link.
     */
    void showResult(int code, String message, int betAmount, long balance, String orderNumber, String gotoUrl);
}
