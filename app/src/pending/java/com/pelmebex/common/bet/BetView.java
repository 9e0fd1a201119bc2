package com.pelmebex.common.bet;

import com.pelmebex.base.BasePresenter;
import com.pelmebex.common.fragment.mvp.bet.BetFragment;
import com.pelmebex.common.model.expert.Expert;

/**
 * Contract bound to BetFragment. setPage selects a page by position.
 */
public interface BetView extends BasePresenter<BetFragment>  {

    void refresh();

	void showItems(Expert expert);

	void setPage(int position);
}
