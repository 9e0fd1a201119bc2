/*
 * Declares one article-loading call whose outcome reaches ArticleListener as a loaded list or an
 * error code.
 */
package com.pelmebex.common.model.mvp.contract.expert;

import java.util.ArrayList;

public interface ArticleContract {
    public interface ArticleListener {

        void onResult(int errorCode, Object errorInfo, Object tag);

        void onArticlesLoaded(ArrayList articles);
    }

    void loadArticles(ArticleListener listener, int location, String tag, int count, long arOffset, String userID);
}
