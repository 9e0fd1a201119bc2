/*
 * Shows the latest draw result for each lottery of one group, chosen by the "type" argument. Data
 * comes from the shared map ApiPathMap.lotteryGroups. If that map is empty, the fragment posts
 * "loaddata" on RxBus and waits for a "load_home_data_success" message to rebuild. refresh fills
 * the one results list that both the adapter and the click handler read. For TYPE_FIRST it looks
 * up each followed lottery code across every group; for the other types it flattens the groups
 * under that type's tag. The RxBus subscription lives from onCreateView to onDestroyView.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.LotteryGroup;
import com.pelmebex.common.lotteryopen.RecentItemList;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.R;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * One page of the lottery hall (开奖大厅): the latest result of each lottery of a group. TYPE_FIRST
 * lists the followed lotteries, the others the nationwide, local and high-frequency groups that
 * LotteryHomeFragment loads ("loaddata" on RxBus, answered by "load_home_data_success"/"failed").
 */
public class LotteryHomeChildFragment extends Fragment {
    /**
     * These values are also indexes into GROUP_TAGS.
     */
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
    public static final int TYPE_FOURTH = 3;

    /**
     * Indexed by type: TYPE_SECOND reads "quanguo", TYPE_THIRD "difang", TYPE_FOURTH "gaopin".
     */
    private static final String[] GROUP_TAGS = { "shoucang", "quanguo", "difang", "gaopin" };

    private int type;
    /**
     * The adapter and the click handler share this list, so list position i is always
     * results.get(i).
     */
    private final ArrayList<LotteryResult> results = new ArrayList<>();
    private ResultAdapter adapter;
    private TextView emptyView;
    /**
     * Kept so onDestroyView can dispose it; otherwise bus messages would keep reaching a fragment
     * whose views are gone.
     */
    private Disposable loadSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lottery_home_child, container, false);
        type = getArguments().getInt("type");
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        adapter = new ResultAdapter(results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LotteryResult result = results.get(position);
                // Opens the detail page with the tapped lottery's code and name, using request
                // code 0.
                FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                        .putString("lottery_key", result.config.code)
                        .putString("lottery_name", result.config.name));
            }
        });
        // The subscription receives every String posted on the bus and ignores all but two;
        // observeOn moves delivery to the main thread because the handler touches views.
        loadSubscription = RxBus.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String msg) {
                        if ("load_home_data_success".equals(msg)) {
                            refresh();
                        } else if ("failed".equals(msg) && results.isEmpty()) {
                            emptyView.setText("加载失败，请稍后重试");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // With no groups loaded yet, it asks for them and waits for the success message; otherwise
        // it builds the list at once.
        if (ApiPathMap.lotteryGroups == null || ApiPathMap.lotteryGroups.isEmpty()) {
            RxBus.getInstance().post("loaddata");
        } else {
            refresh();
        }
        return view;
    }

    /** Rebuilds the page from the loaded groups (and the follow list for TYPE_FIRST). */
    public void refresh() {
        // adapter is null before onCreateView and after onDestroyView, so a refresh at those times
        // does nothing.
        if (adapter == null) {
            return;
        }
        // Cleared first, so repeated success messages rebuild the list instead of adding duplicate
        // rows.
        results.clear();
        if (ApiPathMap.lotteryGroups != null) {
            if (type == TYPE_FIRST) {
                RecentItemList attention = new RecentItemList();
                // The follow list is read from preferences under "_vct_attention" each time, so
                // changes made elsewhere show on the next refresh.
                attention.setPrefKey("_vct_attention");
                attention.load();
                // Rows keep the order of the follow list; a followed code with no loaded result is
                // skipped.
                for (String key : attention.getItems()) {
                    LotteryResult result = findResult(key);
                    if (result != null) {
                        results.add(result);
                    }
                }
            } else if (type < GROUP_TAGS.length) {
                ArrayList<LotteryGroup> groups = ApiPathMap.lotteryGroups.get(GROUP_TAGS[type]);
                if (groups != null) {
                    for (LotteryGroup group : groups) {
                        if (group.results != null) {
                            results.addAll(group.results);
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (results.isEmpty()) {
            emptyView.setText(type == TYPE_FIRST ? "还没有关注的彩种" : "暂无开奖信息");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search through every tag's groups for the first result whose config.code equals key;
     * returns null if none matches. It needs ApiPathMap.lotteryGroups to be non-null, which
     * refresh checks before calling.
     */
    private LotteryResult findResult(String key) {
        for (ArrayList<LotteryGroup> groups : ApiPathMap.lotteryGroups.values()) {
            if (groups == null) {
                continue;
            }
            for (LotteryGroup group : groups) {
                if (group.results == null) {
                    continue;
                }
                for (LotteryResult result : group.results) {
                    if (key.equals(result.config.code)) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
        // Marks the view as gone so a later refresh exits early.
        adapter = null;
    }

    class ResultAdapter extends BaseListAdapter<LotteryResult> {
        ResultAdapter(List<LotteryResult> items) {
            super(getActivity(), items, R.layout.item_lottery_home_child);
        }

        @Override
        public void bindViewHolder(ViewHolder holder, LotteryResult result) {
            holder.setText(R.id.name, result.config.name);
            // The issue gets "期" appended, so issue 123 shows "123期".
            holder.setText(R.id.issue, result.issue + "期");
            holder.setText(R.id.time, result.timeText);
            LotteryResultView2 view = holder.getView(R.id.lottery_result);
            view.setLotteryResult(result);
        }
    }
}
