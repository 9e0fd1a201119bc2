package com.pelmebex.common.fragment.mvp.bet;

import com.pelmebex.common.model.expert.Expert;

import java.util.List;

/**
 * An expert list with follow buttons, as NoticePresenter drives it.
 */
public interface BetFragment {
    void showItems(List<Expert> experts);

    void showError(int code, Object msg, Object tag);

    void onFollowed(Expert expert);

    void showFollowError(int code, Object msg, Object tag);
}
