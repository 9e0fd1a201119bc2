/*
 * Loads the week/month index once for the lottery key in the arguments and shows it through
 * RankAdapter. Rows with itemType 1 are section titles. Other rows show a category name and one
 * text line each for its week and month leaders, built by addLeaders. The ranks list is the
 * adapter's data, so onSuccess refills it in place instead of reassigning it. A reply that fails
 * to parse takes the same path as a failed request.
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
import com.pelmebex.common.fragment.PredictionNoticeDetailFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.experimentalprediction.module.PredictRank;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

/**
 * 周月榜 of one lottery ("lotterykey"): per prediction category the week and month leaders. A
 * category opens its week/month list (PredictionNoticeDetailFragment).
 */
public class PredictionNoticeGridFragment extends FragmentBase implements ResultCallback {

    private String lotteryKey;
    /**
     * This list is handed to RankAdapter in its constructor, so it must only be cleared and
     * refilled, never replaced.
     */
    private final ArrayList<PredictRank> ranks = new ArrayList<>();
    private RankAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prediction_grid, container, false);
        // The key is read as "lotterykey" here but is passed on to the detail page as
        // "lottery_key".
        lotteryKey = getArguments().getString("lotterykey");
        if (getActivity() instanceof FragmentLauncher) {
            ((FragmentLauncher) getActivity()).setTitleVisible();
            ((FragmentLauncher) getActivity()).setTitleText("周月榜");
        }
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RankAdapter();
        list.setAdapter(adapter);
        showProgress();
        // There is a single request with code 0 and no refresh or paging, so the list shows
        // whatever this one reply holds.
        MangoApi.getInstance().getWeekMonthIndex(0, this, lotteryKey);
        return rootView;
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        hideProgress();
        try {
            // Parsing happens before the clear, so a reply that throws leaves the previous rows
            // untouched.
            ArrayList<PredictRank> parsed = PredictRank.parseRankList(new JSONObject(result.toString()));
            ranks.clear();
            ranks.addAll(parsed);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure goes through onError, so progress is hidden and the base error
            // handling runs.
            onError(requestCode, e, extra);
        }
    }

    @Override
    public boolean onError(int requestCode, Object err, Object extra) {
        hideProgress();
        return super.onError(requestCode, err, extra);
    }

    /**
     * Builds one text line for a board: the label, then each entry's rank and name, each preceded
     * by two spaces. For example, label 周榜 with entries 1 (A) and 2 (B) gives "周榜  1.A  2.B". An
     * entry without a user adds an empty name. A null or empty list adds no line, so a category
     * may show only one board.
     */
    private void addLeaders(LinearLayout container, String label, ArrayList<PredictRank.RankEntry2> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder(label);
        for (PredictRank.RankEntry2 entry : entries) {
            text.append("  ").append(entry.rank).append(".")
                    .append(entry.user == null ? "" : entry.user.getName());
        }
        // The row is inflated against the container for its layout params without being attached,
        // then added explicitly below.
        TextView row = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.item_prediction_grid_master, container, false);
        row.setText(text.toString());
        container.addView(row);
    }

    class RankAdapter extends ClickableListAdapter<PredictRank> {

        RankAdapter() {
            super(getActivity(), ranks);
        }

        @Override
        public int getLayoutId(int viewType) {
            // Title rows (type 1) use the title layout; every other type uses the category layout.
            return viewType == 1 ? R.layout.item_prediction_grid_title : R.layout.item_prediction_grid;
        }

        @Override
        public int getViewType(int position, PredictRank item) {
            return item.itemType;
        }

        @Override
        public void convert(ItemViewHolder holder, int position, final PredictRank item) {
            // Title rows bind only their text and get no click listener.
            if (item.itemType == 1) {
                holder.setText2(R.id.tv_title, item.title);
                return;
            }
            holder.setText2(R.id.tv_name, item.predictName);
            LinearLayout masters = (LinearLayout) holder.getView(R.id.ll_masters);
            // Old leader lines are removed first because a recycled holder still carries the lines
            // from its previous item.
            masters.removeAllViews();
            addLeaders(masters, "周榜", item.weekRank);
            addLeaders(masters, "月榜", item.monthRank);
            // The listener is set on each bind so that it captures this position's item rather
            // than a recycled one.
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail page gets the lottery key, the category's predictId and its name
                    // as the subtitle.
                    FragmentSpec spec = new FragmentSpec(PredictionNoticeDetailFragment.class)
                            .putString("lottery_key", lotteryKey)
                            .putInt("predictId", item.predictId)
                            .putString("subTitle", item.predictName);
                    FragmentLauncher.launch(getActivity(), spec);
                }
            });
        }
    }
}
