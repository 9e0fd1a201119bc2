package com.pelmebex.common.presenter.contract;

import java.util.ArrayList;
import java.util.List;

/**
 * onMessageDetail carries its rows as lists of strings. onMessageToggled reports a flag for one
 * string key.
 */
public interface MessageView {
    void onMessageCleared();

    void onMessageShown(String str);

    void onMessageDetail(String str, String str2, int i, ArrayList<List<String>> arrayList);

    void onMessageToggled(String str, boolean z);
}
