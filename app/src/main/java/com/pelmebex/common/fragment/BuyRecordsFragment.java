package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.experimentalprediction.PredictionMultiTypeAdapter;
import com.pelmebex.experimentalprediction.module.PredictRecord;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;

/**
 * 订单: the prediction orders of the signed-in user (v7/rank/myorders), newest first, paged by
 * the id of the last row. Opened from the refund page's " 订单 " link.
 */
public class BuyRecordsFragment extends FragmentBase implements ResultCallback {

    private static final int REQUEST_FIRST = 0;
    private static final int REQUEST_MORE = 1;

    private XRecyclerView recyclerView;
    private CommonViewStatusLayout statusLayout;
    private final ArrayList<PredictRecord> records = new ArrayList<>();
    private PredictionMultiTypeAdapter<PredictRecord> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buyrecord_list, container, false);
        if (getActivity() instanceof FragmentLauncher) {
            ((FragmentLauncher) getActivity()).setTitleVisible();
            ((FragmentLauncher) getActivity()).setTitleText("我的订单");
        }
        statusLayout = (CommonViewStatusLayout) rootView.findViewById(R.id.ll_empty);
        recyclerView = ((XRecyclerViewWithTips) rootView.findViewById(R.id.xrecycle_list)).getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        adapter = new PredictionMultiTypeAdapter<>(getActivity(), records);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                MangoApi.getInstance().getOrderHistory(REQUEST_FIRST, 0, BuyRecordsFragment.this);
            }

            @Override
            public void onLoadMore() {
                int maxId = records.isEmpty() ? 0 : records.get(records.size() - 1).getRecordId();
                MangoApi.getInstance().getOrderHistory(REQUEST_MORE, maxId, BuyRecordsFragment.this);
            }
        });
        showProgress();
        MangoApi.getInstance().getOrderHistory(REQUEST_FIRST, 0, this);
        return rootView;
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        hideProgress();
        List<PredictRecord> page = new ArrayList<>();
        try {
            page = PredictRecord.parseList(new JSONObject(result.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestCode == REQUEST_FIRST) {
            records.clear();
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }
        records.addAll(page);
        adapter.notifyDataSetChanged();
        if (records.isEmpty()) {
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.showEmpty("");
        } else {
            statusLayout.setVisibility(View.GONE);
        }
        if (requestCode == REQUEST_MORE && page.isEmpty()) {
            recyclerView.setNoMore(true);
        }
    }

    @Override
    public boolean onError(int requestCode, Object err, Object extra) {
        hideProgress();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        return super.onError(requestCode, err, extra);
    }
}
