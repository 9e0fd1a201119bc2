package com.pelmebex.common.bet;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.mvp.view.BetResultFragment;

public interface BetResultView extends BasePresenter<BetResultFragment> {
    /**
     * Loads a page of articles into the view.
     */
    void loadArticles(int code, String message, int betAmount, long balance, String orderNumber, String gotoUrl);
}
