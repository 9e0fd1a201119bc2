package com.pelmebex.common.fragment.view.bet;

import java.util.ArrayList;

/**
 * An article list page as the article presenter drives it; key tells which request answered.
 */
public interface BetResultFragment {
    void onDataLoaded(ArrayList res, String key);

    void onDataFailed(int errno, Object result, Object extra, String key);
}
