/*
 * Lists the lottery types a user can pick when publishing a prediction, opened from the community
 * room with a "lotteryKey" argument. setupTitle sets the host activity's title, and setupList
 * filters LotteryConfig2's lotteries by that key and binds the result to a non-refreshing
 * XRecyclerView through CommunityTypeAdapter.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.CommunityTypeAdapter;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.LotteryConfig2;
import com.pelmebex.core.domain.LotteryType;
import com.pelmebex.core.view.ListDividerDecoration;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;

/**
 * 预测类型
 */
public class CommunityTypeFragment extends FragmentBase {
    /**
     * Read from the "lotteryKey" argument; it chooses the filter in setupList.
     */
    private String lotteryKey;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.community_type, container, false);

        lotteryKey = getArguments().getString("lotteryKey");
        setupTitle();
        setupList(mView);

        return mView;
    }


    private void setupTitle() {
        ((FragmentLauncher) getActivity()).setTitleVisible();
        ((FragmentLauncher) getActivity()).setTitleText("预测类型");
    }

    private void setupList(View mView) {
        ArrayList<LotteryType> lotteriesList = new ArrayList<LotteryType>();
        ArrayList<LotteryType> lotteries = LotteryConfig2.getInstance().lotteries;

        // "fucai3d" keeps its own entries except typeId "5"; "shuangseqiu" and "daletou" keep only
        // their own entries; any other key keeps every lottery except typeId "5". The default
        // placed mid-switch still runs only when no case matches.
        switch (lotteryKey) {
            case "fucai3d":
                for (int i = 0; i < lotteries.size(); i++) {
                    if (!lotteries.get(i).typeId.equals("5") && lotteries.get(i).lotteryKey.equals
                            (lotteryKey)) {
                        lotteriesList.add(lotteries.get(i));
                    }
                }
                break;

            default:
                for (int i = 0; i < lotteries.size(); i++) {
                    if (!lotteries.get(i).typeId.equals("5")) {
                        lotteriesList.add(lotteries.get(i));
                    }
                }
                break;
            case "shuangseqiu":
            case "daletou":
                for (int i = 0; i < lotteries.size(); i++) {
                    if (lotteries.get(i).lotteryKey.equals
                            (lotteryKey)) {
                        lotteriesList.add(lotteries.get(i));
                    }
                }
                break;


        }

        // The list is built once here; a key with no matching entries gives an empty list.
        CommunityTypeAdapter adapter = new CommunityTypeAdapter(getActivity(), lotteriesList);
        XRecyclerView recyclerView = (XRecyclerView) mView.findViewById(R.id.xrv_type_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addDivider(new ListDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Pull-to-refresh and load-more are off because the list comes fully from memory.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setHomeStyle(true);
        recyclerView.setAdapter(adapter);

    }


}
