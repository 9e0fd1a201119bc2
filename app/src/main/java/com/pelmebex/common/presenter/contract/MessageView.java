package com.pelmebex.common.presenter.contract;

import java.util.ArrayList;
import java.util.List;

/**
 * loadTrend carries its rows as lists of strings. saveOrFilterSelection reports a flag for one
 * string key.
 */
public interface MessageView {
    void init();

    void loadNextIssue(String str);

    void loadTrend(String str, String str2, int i, ArrayList<List<String>> arrayList);

    void saveOrFilterSelection(String str, boolean z);
}
