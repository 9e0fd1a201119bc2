/*
 * Implements BetConfirmView with no behaviour. attachView stores the fragment and creates an
 * ArticleStub model, while detachView and confirm do nothing.
 */
package com.pelmebex.common.presenter.impl.notice;

import com.pelmebex.common.fragment.mvp.bet.BetConfirmFragment;
import com.pelmebex.common.model.mvp.contract.expert.ArticleMarker;
import com.pelmebex.common.model.mvp.impl.expert.ArticleStub;
import com.pelmebex.common.bet.BetConfirmView;

public class EmptyPresenter implements BetConfirmView {

    private ArticleMarker model;

    private BetConfirmFragment view;

    @Override
    public void attachView(BetConfirmFragment betConfirmFragment) {
        this.view = betConfirmFragment;
        this.model = new ArticleStub();
    }

    @Override
    public void detachView() {
    }

    /**
     * The body is empty, so confirming through this presenter has no effect.
     */
    @Override // com.pelmebex.common.bet.BetConfirmView
    public void confirm() {
    }
}
