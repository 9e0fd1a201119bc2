/*
 * Connects trend and saved-number screens to the network API and the local MyNumsDbManager
 * database. Network methods pass results to the caller's callback, while database methods open a
 * new MyNumsDbManager on the application instance for each call. loadUnopenedResults keeps the
 * issue list it builds in the unopenedIssues field while it asks the API for the results of those
 * issues.
 */
package com.pelmebex.common.model.expert.impl;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.model.mvp.contract.TrendContract;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeature;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.ApiPathMap;

import java.util.ArrayList;


public class LotteryNumsRepository implements TrendContract {

    /**
     * Points at the list passed to loadUnopenedResults, which gets the database's unopened issues
     * appended to it.
     */
    private ArrayList<String> unopenedIssues;



    @Override
    public void loadTrendFeature(final TrendCallback callback, String key) {
        // Request code 10 marks the trend call; a null or empty result list ends without any
        // callback.
        MangoApi.getInstance().getTrend(10, key, new ResultCallback() {
            @Override
            public boolean onError(int requestCode, Object errorCode, Object message) {
                callback.onError(requestCode, errorCode, message);
                return false;
            }

            @Override
            public void onSuccess(int requestCode, Object result, Object message) {
                ArrayList trends = (ArrayList) result;
                if (trends == null || trends.size() == 0) {
                    return;
                }
                // 只取列表中的第一条
                TrendFeature trend = (TrendFeature) trends.get(0);
                callback.onTrend(trend);

            }
        }, true);
    }

    @Override
    public void loadSavedLotteryKeys(KeysCallback callback) {
        MyNumsDbManager manager = new MyNumsDbManager(DoubleBallApplication.getInstance());
        callback.onKeys(manager.getLotteryKeys());
    }

    @Override
    public void loadSavedNumbers(NumbersCallback callback, TrendUtil.LotteryConfig2 config) {
        MyNumsDbManager manager = new MyNumsDbManager(DoubleBallApplication.getInstance());

        // Every issue returned by queryIssues for this lottery code is deleted before the
        // remaining numbers are read, so onNumbers receives the table after those deletions.
        ArrayList<String> issues = manager.queryIssues(config.code);
        if (issues != null && issues.size() > 0) {
            for (String issue : issues) {
                manager.deleteIssue(config.code, issue);
            }
        }
        callback.onNumbers(manager.queryAllNumbers(config.code));
    }


    @Override
    public void deleteOpenedSingleIssues(TrendUtil.LotteryConfig2 config) {
        MyNumsDbManager manager = new MyNumsDbManager(DoubleBallApplication.getInstance());

        try {
            // Groups saved rows by issue and keeps issues whose isopen values add up to 1, that
            // is, exactly one row flagged open.
            String querySql = " lotterykey = '" + config.code + "' group by issue having sum(isopen)==1";
            ArrayList<String> openedIssues = manager.queryIssueList(MyNumsDbManager.getTableName(), null, querySql);
            if (openedIssues != null) {
                for (int i = 0; i < openedIssues.size(); i++) {
                    String issue = openedIssues.get(i);
                    ArrayList<Numbers> numbers = manager.queryNumbers(config.code, issue);
                    // An issue is deleted only if it has one row in total and that row is open; an
                    // issue with two rows, one of them open, passes the sum test but is kept.
                    if (numbers != null && numbers.size() == 1 && numbers.get(0).mIsOPen == 1) {
                        manager.deleteIssue(config.code, issue);
                    }
                }
            }
        } catch (Exception ee) {
            // Any exception from the queries or deletes is printed, and the remaining issues of
            // this call are skipped.
            ee.printStackTrace();
        }
    }

    @Override
    public void loadUnopenedResults(final ResultsCallback callback, TrendUtil.LotteryConfig2 config, ArrayList<String> arrayList, String code) {
        // A null config does nothing, and no callback runs.
        if (config != null) {
            unopenedIssues = arrayList;

            MyNumsDbManager manager = new MyNumsDbManager(DoubleBallApplication.getInstance());

            // Issues whose isopen values sum to 0 have no opened row; they are appended to the
            // caller's list, which is changed in place.
            String querySql = " lotterykey = '" + config.code + "' group by issue having sum(isopen)==0";
            ArrayList<String> notOpenedIssues = manager.queryIssueList(MyNumsDbManager.getTableName(), null, querySql);
            // If this query returns null, no request is made, even when the caller's list already
            // holds issues.
            if (notOpenedIssues != null) {
                unopenedIssues.addAll(notOpenedIssues);

                if (unopenedIssues != null && unopenedIssues.size() > 0) {
                    // Joins the issues with commas, so ["101", "102"] becomes "101,102" with no
                    // comma after the last one.
                    String issues = "";
                    for (int i = 0; i < unopenedIssues.size(); i++) {
                        issues += unopenedIssues.get(i) + (i < unopenedIssues.size() - 1 ? "," : "");
                    }

                    // The API config is looked up by code in ApiPathMap.lotteryConfigs, while the
                    // database filter above uses config.code.
                    MangoApi.getInstance().getBatchLotteryResults(0, new ResultCallback() {

                        @Override
                        public boolean onError(int requestCode, Object errorCode, Object message) {

                            // Errors return true and reach no caller callback.
                            return true;
                        }

                        @Override
                        public void onSuccess(int requestCode, Object result, Object message) {
                            ArrayList results = (ArrayList) result;

                            callback.onResults(results);
                        }
                    }, ApiPathMap.lotteryConfigs.get(code), issues);
                }
            }
        }
    }
}
