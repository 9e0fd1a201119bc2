package com.pelmebex.common.bet;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.mvp.bet.BetFragment;
import com.pelmebex.common.model.expert.Expert;

/**
 * Contract bound to BetFragment. loadFavoriteExperts loads one page of followed experts.
 */
public interface BetView extends BasePresenter<BetFragment>  {

    void refresh();

	void toggleFollow(Expert expert);

	void loadFavoriteExperts(int page);
}
