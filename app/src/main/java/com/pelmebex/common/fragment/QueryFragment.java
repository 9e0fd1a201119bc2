/*
 * Parses the typed numbers on each query and fetches the latest HISTORY_COUNT draws of the lottery
 * named in the arguments. It then rebuilds a text list with one row per draw and that draw's hit
 * count. onClick stores the parsed numbers in queryNums before requesting, and onSuccess and
 * countHits read them when the page arrives, so a new query replaces them. Only
 * RedOnlyLotteryResult draws are listed or counted; other kinds are skipped.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Number query (号码查询): the user types numbers of the lottery "lottery_key" and the recent draws
 * are listed with how many of them each draw hit, counted position by position.
 */
public class QueryFragment extends FragmentBase implements View.OnClickListener, ResultCallback {
    /** Draws fetched for a query. */
    private static final int HISTORY_COUNT = 100;

    private String lotteryKey;
    private EditText numsEdit;
    private TextView summaryText;
    /**
     * This list backs the adapter directly. onSuccess edits it in place and then notifies the
     * adapter, so the list object must not be replaced.
     */
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Set only by onClick before each request, and read by onSuccess through countHits.
     */
    private String[] queryNums;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query, container, false);
        // With no arguments the key is null. The same key is used to look up the API path when
        // querying.
        lotteryKey = getArguments() == null ? null : getArguments().getString("lottery_key");
        setTitle(view, TrendUtil.getNameByCode(lotteryKey) + "号码查询");
        bindBackButton(view);
        numsEdit = (EditText) view.findViewById(R.id.et_query_nums);
        summaryText = (TextView) view.findViewById(R.id.tv_query_summary);
        view.findViewById(R.id.btn_query).setOnClickListener(this);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows);
        ((ListView) view.findViewById(R.id.list_view)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_query) {
            String text = numsEdit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                CommonUtils.showToast("请输入号码", getActivity());
                return;
            }
            // Separators are runs of whitespace, ASCII comma, full-width comma or plus, so "01,
            // 05+12" gives ["01","05","12"].
            queryNums = text.split("[\\s,，+]+");
            showProgress();
            // The API path is looked up in ApiPathMap.lotteryConfigs by the lottery key.
            MangoApi.getInstance().getLotteryNumsList(0, this, ApiPathMap.lotteryConfigs.get(lotteryKey), HISTORY_COUNT);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        hideProgress();
        // Rows from an earlier query are dropped first, so each answer shows only its own draws.
        rows.clear();
        int hitDraws = 0;
        LotteryResultPage page = (LotteryResultPage) result;
        for (LotteryResult draw : page.results) {
            // Draws of any other result kind are left out of both the list and the counts.
            if (!(draw instanceof RedOnlyLotteryResult)) {
                continue;
            }
            String[] numbers = ((RedOnlyLotteryResult) draw).numbers;
            int hits = countHits(numbers);
            if (hits > 0) {
                hitDraws++;
            }
            rows.add(draw.issue + "期  " + TextUtils.join(" ", numbers) + "  命中" + hits + "个");
        }
        // rows.size() counts only the listed draws, so it can be below HISTORY_COUNT, e.g. 98
        // listed draws of which 12 had at least one hit.
        summaryText.setText("近" + rows.size() + "期中有" + hitDraws + "期命中 " + Arrays.toString(queryNums));
        adapter.notifyDataSetChanged();
    }

    /** Digits typed as one run ("1234567") or one number per place are compared place by place. */
    private int countHits(String[] numbers) {
        String[] query = queryNums;
        // A single token as long as the draw's number count is read as one digit per place. For
        // example, "307" against three numbers becomes "3","0","7".
        if (query.length == 1 && query[0].length() == numbers.length) {
            query = query[0].split("");
            // On older Java runtimes split("") starts with an empty entry, which would shift every
            // place by one, so that entry is dropped here.
            if (query.length > 0 && query[0].isEmpty()) {
                query = Arrays.copyOfRange(query, 1, query.length);
            }
        }
        int hits = 0;
        // Compares only up to the shorter array. For example, query 3 1 7 against draw 3 0 7
        // matches places 0 and 2, giving 2 hits. Matching is exact text, so "5" does not match
        // "05".
        for (int i = 0; i < numbers.length && i < query.length; i++) {
            if (numbers[i].trim().equals(query[i].trim())) {
                hits++;
            }
        }
        return hits;
    }

    @Override
    public boolean onError(int requestCode, Object result, Object extra) {
        // On failure the list keeps the rows from the previous query.
        hideProgress();
        return super.onError(requestCode, result, extra);
    }
}
