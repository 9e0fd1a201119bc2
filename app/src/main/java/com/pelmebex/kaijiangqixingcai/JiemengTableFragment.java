/*
 * Builds a table of recent draws with the dream texts that match each drawn number. The requests
 * run as a chain through onSuccess: task 0 fetches the next issue, task 1 pages back through drawn
 * results until at least twenty are collected or page zero is reached, and task 2 sends every
 * result's joined numbers and gets back texts keyed by them. Rows are built for the results that
 * have texts, followed by one placeholder row for the next issue, and the list scrolls to that
 * last row. Failures go to FragmentBase, since onError is not overridden here.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.widget.XRecyclerListWithLoadingView;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.ApiPathMap;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiemengTableFragment extends FragmentBase implements View.OnClickListener, ResultCallback {

    private View rootView;
    private ImageView backButton;

    private String lotteryKey;

    private XRecyclerListWithLoadingView listWithLoading;
    private XRecyclerViewWithTips recyclerWithTips;
    private XRecyclerView recyclerView;
    private JiemengTableAdapter adapter;

    /**
     * Next issue from task 0; onResume starts the chain only while this is null, so once it is
     * set, coming back to the screen sends nothing.
     */
    private String latestIssue;

    /**
     * Page that loadResults asks for; -1 is sent with the first request, and after each page it
     * becomes that page's nextPage minus one.
     */
    private int pageIndex = -1;

    /**
     * Drawn results collected across pages, read both by requestDreamTexts and by the task-2
     * branch.
     */
    private ArrayList rawResults = new ArrayList();
    private ArrayList tableRows = new ArrayList();

    private ArrayList items = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jiemeng_table_fragment, container, false);
        lotteryKey = getArguments().getString("lottery_key");
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLatestIssueIfNeeded();
    }

    private void loadLatestIssueIfNeeded() {
        if (latestIssue == null) {
            MangoApi.getInstance().getNextIssue(0, lotteryKey, this);
        }
    }

    private void loadResults() {
        // lotteryKey must have an entry in ApiPathMap.lotteryConfigs, whose code picks the lottery
        // to page through.
        MangoApi.getInstance().getLotteryNumsByIssue(1, this, ApiPathMap.lotteryConfigs.get(lotteryKey).code, pageIndex);
    }

    private void requestDreamTexts() {
        // Each result's numbers are joined with no separator and the results with commas; numbers
        // 1,2,3 then 4,5,6 give "123,456". The task-2 branch rebuilds the same strings to look up
        // the reply, so both loops must stay in step.
        String key = "";
        for (int i = 0; i < rawResults.size(); ++i) {
            RedOnlyLotteryResult result;
            result = (RedOnlyLotteryResult) rawResults.get(i);
            String rk = "";
            for (int k = 0; k < result.numbers.length; ++k) {
                if (k == 0) {
                    rk = result.numbers[0];
                } else {
                    rk += result.numbers[k];
                }
            }
            if (i == 0) {
                key = rk;
            } else {
                key += ",";
                key += rk;
            }
        }
        MangoApi.getInstance().getGuessList(2, this, key);
    }

    private void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        listWithLoading = (XRecyclerListWithLoadingView) rootView.findViewById(R.id.recyclerview_withloaddingview);
        recyclerWithTips = listWithLoading.getRecyclerViewWithTips();
        recyclerView = recyclerWithTips.getRecyclerView();

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
            }
        });

        adapter = new JiemengTableAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            getActivity().finish();
        }
    }

    @Override
    public void onSuccess(int taskCode, Object result, Object extra) throws JSONException {
        if (taskCode == 0) {
            latestIssue = (String) result;
            loadResults();
        } else if (taskCode == 1) {
            LotteryResultPage r = com.pelmebex.core.datahandler.AdJsonParser.parseLotteryList((JSONObject) result, ApiPathMap.lotteryConfigs.get(lotteryKey));
            // A page reporting nextPage 3 makes the next request ask for page 2; paging stops once
            // this reaches 0.
            pageIndex = r.nextPage - 1;
            // Each page is reversed and put in front of what was already collected: pages [B2,B1]
            // then [A2,A1] give [A1,A2,B1,B2].
            Collections.reverse(r.results);
            rawResults.addAll(0, r.results);
            // Whole pages are added, so the total can go past twenty, and reaching page zero stops
            // paging even with fewer.
            if (rawResults.size() >= 20 || pageIndex == 0) {
                requestDreamTexts();
            } else {
                loadResults();
            }
        } else if (taskCode == 2) {
            JSONObject jObject =  (JSONObject)result;
            JSONObject data = jObject.optJSONObject("data");
            for (int i = 0; i < rawResults.size(); ++i) {
                RedOnlyLotteryResult item = (RedOnlyLotteryResult) rawResults.get(i);
                String rk = "";
                for (int k = 0; k < item.numbers.length; ++k) {
                    if (k == 0) {
                        rk = item.numbers[0];
                    } else {
                        rk += item.numbers[k];
                    }
                }
                // A result with no entry in the reply's data is skipped and gets no row.
                JSONArray array = data.optJSONArray(rk);
                if (array == null) {
                    continue;
                }
                JiemengTableRow row = new JiemengTableRow();
                row.setIssue(item.issue);
                row.setOpenTime(item.openTime);
                row.setNumbers(rk);
                // Only the first two texts are used; one text leaves the second null, which the
                // item view draws centred, and an empty array leaves both unset.
                if (array.length() == 1) {
                    row.setFirstText((String) array.get(0));
                } else if (array.length() > 1) {
                    row.setFirstText((String) array.get(0));
                    row.setSecondText((String) array.get(1));
                }
                tableRows.add(row);
            }
            // Placeholder row for the next, undrawn issue with fixed texts; as the last row the
            // adapter highlights it, so the item view draws only its issue and numbers text.
            JiemengTableRow row = new JiemengTableRow();
            row.setIssue(latestIssue);
            row.setNumbers("未开奖");
            row.setFirstText("恭喜发财");
            row.setSecondText("早日中奖");
            tableRows.add(row);
            listWithLoading.showContent();
            listWithLoading.setVisibility(View.VISIBLE);
            recyclerView.reset();
            appendItems(tableRows);
        }
    }

    private void appendItems(ArrayList inputs) {
        items.addAll(inputs);
        adapter.notifyDataSetChanged();
        // Scrolls to the last row, which is the placeholder.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }
}
