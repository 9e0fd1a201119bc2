/*
 * Implements BetResultView by handing loadArticles to an ArticleModel that attachView creates.
 * str2 is not sent to the model. The callback keeps it and passes it back with both the result
 * list and any error. The other five arguments go to the model in their declared order.
 */
package com.pelmebex.common.presenter.impl.notice;

import com.pelmebex.common.fragment.mvp.view.BetResultFragment;
import com.pelmebex.common.model.mvp.contract.expert.ArticleContract;
import com.pelmebex.common.model.mvp.impl.expert.ArticleModel;
import com.pelmebex.common.bet.BetResultView;

import java.util.ArrayList;

public class TrendPresenter implements BetResultView {

    private ArticleContract model;

    private BetResultFragment view;

    @Override
    public void attachView(BetResultFragment betResultFragment) {
        this.view = betResultFragment;
        this.model = new ArticleModel();
    }

    /**
     * The body is empty, so model and view stay set after detach.
     */
    @Override
    public void detachView() {
    }

    @Override // com.pelmebex.common.bet.BetResultView
    public void loadArticles(int i, String str, int i2, long j, final String str2, String str3) {
        this.model.loadArticles(new ArticleContract.ArticleListener() {

            @Override
            public void onResult(int i, Object obj, Object obj2) {
                TrendPresenter.this.view.onLoadError(i, obj, obj2, str2);
            }

            @Override
            public void onArticlesLoaded(ArrayList arrayList) {
                TrendPresenter.this.view.onLoadSuccess(arrayList, str2);
            }
        }, i, str, i2, j, str3);
    }
}
