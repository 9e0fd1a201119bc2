/*
 * Requests one page of issue groups and reports them under the caller's tag.
 */
package com.pelmebex.kaijiangqixingcai;

import com.pelmebex.base.BasePresenter;

public interface ChangtiaoIssueLoader extends BasePresenter<ChangtiaoLoadCallback>{
    void loadIssueGroups(int page,int count, String tag);
}
