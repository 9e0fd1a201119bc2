/*
 * Shows the rank index of one lottery for the type given in the arguments. The type picks both the
 * title and the index requested from getRankIndex. The reply becomes PredictGroup rows shown
 * through GroupAdapter: itemType 1 rows are section titles, and the others show a category name
 * with one tappable line per ranked master. The groups list is refilled in place, and parse
 * failures go through onError.
 */
package com.pelmebex.rank;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.recycler.ClickableListAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.experimentalprediction.module.PredictGroup;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;

import org.json.JSONObject;

/**
 * 当前排行 (type 0) and 最大连中 (type 1) of one lottery ("lotterykey"): the rank index grouped by
 * prediction category, each group listing its ranked masters. A master opens his prediction
 * detail for that category.
 */
public class PredictionRankGridFragment extends FragmentBase implements ResultCallback {

    private String lotteryKey;
    /**
     * getInt gives 0 when the argument is absent, so the default is 当前排行. Any value other than 1
     * gets that title but is still sent unchanged to getRankIndex.
     */
    private int type;
    private final ArrayList<PredictGroup> groups = new ArrayList<>();
    private GroupAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prediction_grid, container, false);
        lotteryKey = getArguments().getString("lotterykey");
        type = getArguments().getInt("type");
        if (getActivity() instanceof FragmentLauncher) {
            ((FragmentLauncher) getActivity()).setTitleVisible();
            ((FragmentLauncher) getActivity()).setTitleText(type == 1 ? "最大连中" : "当前排行");
        }
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GroupAdapter();
        list.setAdapter(adapter);
        showProgress();
        // A single request with code 0 and no refresh or paging.
        MangoApi.getInstance().getRankIndex(0, this, lotteryKey, type);
        return rootView;
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        hideProgress();
        try {
            // Parsing happens before the clear, so a bad reply keeps the rows already shown.
            ArrayList<PredictGroup> parsed = PredictGroup.parseGroups(new JSONObject(result.toString()));
            groups.clear();
            groups.addAll(parsed);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure takes the same path as a failed request, hiding progress and running
            // the base handling.
            onError(requestCode, e, extra);
        }
    }

    @Override
    public boolean onError(int requestCode, Object err, Object extra) {
        hideProgress();
        return super.onError(requestCode, err, extra);
    }

    class GroupAdapter extends ClickableListAdapter<PredictGroup> {

        GroupAdapter() {
            super(getActivity(), groups);
        }

        @Override
        public int getLayoutId(int viewType) {
            // Type 1 uses the title layout; any other type uses the group layout.
            return viewType == 1 ? R.layout.item_prediction_grid_title : R.layout.item_prediction_grid;
        }

        @Override
        public int getViewType(int position, PredictGroup item) {
            return item.itemType;
        }

        @Override
        public void convert(ItemViewHolder holder, int position, final PredictGroup item) {
            // Title rows show only their text.
            if (item.itemType == 1) {
                holder.setText2(R.id.tv_title, item.title);
                return;
            }
            holder.setText2(R.id.tv_name, item.name);
            LinearLayout masters = (LinearLayout) holder.getView(R.id.ll_masters);
            // The clear runs before the null check, so a recycled holder bound to a group without
            // masters drops its old lines.
            masters.removeAllViews();
            if (item.masters == null) {
                return;
            }
            for (final PredictGroup.GroupMaster master : item.masters) {
                TextView row = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_prediction_grid_master, masters, false);
                // Each line is rank, name and record separated by two spaces, for example "3  A
                // R". A missing user leaves the name empty.
                row.setText(master.rank + "  " + (master.user == null ? "" : master.user.getName())
                        + "  " + master.record);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A line whose master has no user does nothing when tapped.
                        if (master.user != null) {
                            // An empty string is passed in the fourth argument, and the group id
                            // is converted to text for the fifth.
                            CommonUtils.openExpertPredictDetail(getActivity(), lotteryKey,
                                    master.user.getId(), "", String.valueOf(item.id));
                        }
                    }
                });
                masters.addView(row);
            }
        }
    }
}
