/*
 * Implements BetView for a BetFragment by forwarding to an ExpertModel that attachView creates, so
 * attachView must come before other calls. refresh and loadFavoriteExperts both use NoticeListener
 * callbacks that send loaded experts to showItems and failures to showError. Results from the two
 * requests therefore land in the same two view methods. toggleFollow sends the followed expert to
 * onFollowed and failures to showFollowError. Each callback reads view when it fires.
 */
package com.pelmebex.common.presenter.impl.notice;

import com.pelmebex.common.fragment.mvp.bet.BetFragment;
import com.pelmebex.common.model.expert.Expert;
import com.pelmebex.common.model.mvp.contract.expert.ExpertContract;
import com.pelmebex.common.model.mvp.impl.expert.ExpertModel;
import com.pelmebex.common.bet.BetView;

import java.util.List;

public class NoticePresenter implements BetView {

    private ExpertContract model;

    private BetFragment view;

    @Override
    public void attachView(BetFragment betFragment) {
        this.view = betFragment;
        this.model = new ExpertModel();
    }

    @Override
    public void detachView() {
    }

    @Override
    public void refresh() {
        this.model.loadExperts(new ExpertContract.NoticeListener() {

            @Override
            public void onResult(int i, Object obj, Object obj2) {
                NoticePresenter.this.view.showError(i, obj, obj2);
            }

            @Override
            public void onExpertsLoaded(List<Expert> list) {
                NoticePresenter.this.view.showItems(list);
            }
        });
    }

    @Override // com.pelmebex.common.presenter.contract.bet.BetView
    public void toggleFollow(Expert expert) {
        this.model.followExpert(new ExpertContract.NoticeItemListener() {

            @Override
            public void onResult(int i, Object obj, Object obj2) {
                // A failed follow goes to its own error hook rather than to showError.
                NoticePresenter.this.view.showFollowError(i, obj, obj2);
            }

            @Override
            public void onFollowed(Expert expert) {
                NoticePresenter.this.view.onFollowed(expert);
            }
        }, expert);
    }

    @Override // com.pelmebex.common.presenter.contract.bet.BetView
    public void loadFavoriteExperts(int page) {
        // page goes to the model unchanged. This presenter keeps no paging state.
        this.model.loadFavoriteExperts(new ExpertContract.NoticeListener() {

            @Override
            public void onResult(int i, Object obj, Object obj2) {
                NoticePresenter.this.view.showError(i, obj, obj2);
            }

            @Override
            public void onExpertsLoaded(List<Expert> list) {
                NoticePresenter.this.view.showItems(list);
            }
        }, page);
    }
}
