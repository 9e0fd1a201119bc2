package com.pelmebex.kaijiangqixingcai;

import com.pelmebex.base.BasePresenter;

/**
 * Pages the strip pictures of one name; results and errors reach the ChangtiaoLoadCallback with the
 * caller's tag.
 */
public interface CategoryNameLoader extends BasePresenter<ChangtiaoLoadCallback> {
    void loadPicsByName(int page, String name, int count, String tag);
}
