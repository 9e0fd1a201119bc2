/*
 * Declares expert requests: loading the expert list or a page of favourites, both answered through
 * NoticeListener, and following an expert, answered through NoticeItemListener.
 */
package com.pelmebex.common.model.mvp.contract.expert;

import com.pelmebex.common.model.expert.Expert;

import java.util.List;

/**
 * Failures come back through onResult; successes come back through onExpertsLoaded or onFollowed.
 */
public interface ExpertContract {
    public interface NoticeListener {

        void onResult(int errorCode, Object errorInfo, Object tag);

        void onExpertsLoaded(List<Expert> experts);
    }

    void loadExperts(NoticeListener listener);
    /**
     * page picks which page of favourites to load, while loadExperts takes no paging.
     */
    void loadFavoriteExperts(NoticeListener listener, int page);

    public interface NoticeItemListener {

        void onResult(int errorCode, Object errorInfo, Object tag);

        void onFollowed(final Expert expert);
    }

    void followExpert(NoticeItemListener listener, Expert expert);
}
