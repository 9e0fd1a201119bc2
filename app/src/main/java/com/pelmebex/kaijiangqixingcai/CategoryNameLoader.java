package com.pelmebex.kaijiangqixingcai;

/**
 * Pages the strip pictures of one name; results and errors reach the ChangtiaoLoadCallback with the
 * caller's tag.
 */
public interface CategoryNameLoader {
    void setCallback(ChangtiaoLoadCallback callback);

    void stop();

    void loadPicsByName(int page, String name, int count, String tag);
}
