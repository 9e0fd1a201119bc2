/*
 * Reads the issue's WinWhere records from the arguments, makes one tab per record, and shows the
 * selected record's details in a RecyclerView through a fresh WhereDistributionAdapter. The two
 * sort headers act on whichever adapter is current, and each click flips its own direction flag.
 * With no records the page shows only the empty text and no tabs, and the sort headers do nothing
 * because no adapter exists.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.adapter.WhereDistributionAdapter;
import com.pelmebex.common.model.WinWhere;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;

import java.util.ArrayList;

/**
 * Where the prizes of one issue were won (中奖地区分布): one tab per prize ("win_lottery_result",
 * the WinWhere list of "win_lottery_key" / "win_lottery_issue"), each a province list sortable by
 * tickets sold or by winning bets.
 */
public class WinWhereDistributionFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Null or empty when the arguments carry no records; showWinWhere is only reached when the
     * list holds at least one.
     */
    private ArrayList<WinWhere> winWheres;
    private RecyclerView listView;
    private WhereDistributionAdapter adapter;
    /**
     * Each flag is flipped before it is used, so the first click on a header passes true, the next
     * false, and so on. The flags are not reset on a tab switch.
     */
    private boolean saleAscending = false;
    private boolean noteAscending = false;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_win_where_distribution, container, false);
        Bundle args = getArguments();
        // Each value falls back to null when there is no Bundle, so a missing Bundle leads to the
        // empty page.
        String lotteryKey = args == null ? null : args.getString("win_lottery_key");
        String issue = args == null ? null : args.getString("win_lottery_issue");
        winWheres = args == null ? null : (ArrayList<WinWhere>) args.getSerializable("win_lottery_result");
        // The title joins the lottery name, the issue as 第…期 when present, and 中奖地区; for example,
        // issue "123" adds 第123期.
        setTitle(view, TrendUtil.getNameByCode(lotteryKey) + (issue == null ? "" : "第" + issue + "期") + "中奖地区");
        bindBackButton(view);
        listView = (RecyclerView) view.findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.tv_sort_sale).setOnClickListener(this);
        view.findViewById(R.id.tv_sort_note).setOnClickListener(this);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        if (winWheres == null || winWheres.isEmpty()) {
            emptyView.setText("暂无中奖地区数据");
            emptyView.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            return view;
        }
        emptyView.setVisibility(View.GONE);
        // Tab positions match list indexes, which showWinWhere relies on when it is called with
        // tab.getPosition().
        for (WinWhere winWhere : winWheres) {
            tabLayout.addTab(tabLayout.newTab().setText(winWhere.name));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showWinWhere(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener was added after the tabs, so the first tab's list is filled here directly.
        showWinWhere(0);
        return view;
    }

    private void showWinWhere(int index) {
        // Each tab switch replaces the adapter, and the sort headers then act on the new one.
        adapter = new WhereDistributionAdapter(getActivity(), winWheres.get(index).details);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // No adapter exists on the empty page.
        if (adapter == null) {
            return;
        }
        if (v.getId() == R.id.tv_sort_sale) {
            saleAscending = !saleAscending;
            adapter.sortBySaleCount(saleAscending);
        } else if (v.getId() == R.id.tv_sort_note) {
            noteAscending = !noteAscending;
            adapter.sortByNoteNumber(noteAscending);
        }
        // The adapter reorders its rows; this call redraws them in the new order.
        adapter.notifyDataSetChanged();
    }
}
