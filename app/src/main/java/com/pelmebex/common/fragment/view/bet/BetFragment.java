package com.pelmebex.common.fragment.view.bet;

import com.pelmebex.common.model.expert.Expert;

import java.util.List;

/**
 * The expert follow list as NoticePresenter drives it.
 */
public interface BetFragment {
    void showItems(List<Expert> experts);

    void showError(int code, Object msg, Object tag);

    void onFollowed(Expert expert);

    void showFollowError(int code, Object msg, Object tag);
}
