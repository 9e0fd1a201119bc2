package com.pelmebex.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelmebex.common.adapter.LotteryKeyAdapter;
import com.pelmebex.common.lotteryopen.LotteryGroup;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.RecentItemList;
import com.pelmebex.common.lotteryopen.SectionItem;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.ApiPathMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 添加关注: every lottery of the lottery config, grouped as the hall's tabs (全国/地方/高频), each with
 * an add/remove button. The follow list is the hall's RecentItemList "_vct_attention"; the result
 * is RESULT_OK when it differs from the list the page opened with.
 */
public class AddAttentionFragment extends FragmentBase {

    private ArrayList<String> initialKeys;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_attention, container, false);
        bindBackButton(rootView);

        RecentItemList attentionList = new RecentItemList() {
            @Override
            public void save() {
                super.save();
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(getItems().equals(initialKeys) ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
                }
            }
        };
        attentionList.setPrefKey("_vct_attention");
        attentionList.setMaxSize(-1);
        attentionList.load();
        initialKeys = new ArrayList<>(attentionList.getItems());

        LotteryKeyAdapter adapter = new LotteryKeyAdapter();
        adapter.setKeyManager(attentionList);
        adapter.setItems(buildItems());
        ((ListView) rootView.findViewById(R.id.list_view)).setAdapter(adapter);
        return rootView;
    }

    /**
     * Section, its lotteries, a divider, per group; a group keeps the hall's order for the
     * lotteries it shows and lists the other configs of the group after them by code.
     */
    private ArrayList buildItems() {
        LinkedHashMap<String, String> titles = new LinkedHashMap<>();
        titles.put("quanguo", "全国");
        titles.put("difang", "地方");
        titles.put("gaopin", "高频");
        LinkedHashMap<String, ArrayList<LotteryItem>> groups = new LinkedHashMap<>();
        for (String tag : titles.keySet()) {
            groups.put(tag, new ArrayList<LotteryItem>());
        }

        HashSet<String> added = new HashSet<>();
        if (ApiPathMap.lotteryGroups != null) {
            for (String tag : titles.keySet()) {
                ArrayList<LotteryGroup> hallGroups = ApiPathMap.lotteryGroups.get(tag);
                if (hallGroups == null) {
                    continue;
                }
                for (LotteryGroup group : hallGroups) {
                    if (group.results == null) {
                        continue;
                    }
                    for (LotteryResult result : group.results) {
                        if (ApiPathMap.lotteryConfigs.containsKey(result.config.code) && added.add(result.config.code)) {
                            groups.get(tag).add(createItem(result));
                        }
                    }
                }
            }
        }

        ArrayList<String> codes = new ArrayList<>(ApiPathMap.lotteryConfigs.keySet());
        Collections.sort(codes);
        for (String code : codes) {
            if (!added.add(code)) {
                continue;
            }
            LotteryConfig config = ApiPathMap.lotteryConfigs.get(code);
            if (!groups.containsKey(config.group)) {
                groups.put(config.group, new ArrayList<LotteryItem>());
            }
            LotteryResult result = config.createResult();
            result.config = config;
            groups.get(config.group).add(createItem(result));
        }

        ArrayList items = new ArrayList();
        for (Map.Entry<String, ArrayList<LotteryItem>> entry : groups.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            if (!items.isEmpty()) {
                items.add(LotteryKeyAdapter.DIVIDER);
            }
            String title = titles.get(entry.getKey());
            items.add(new SectionItem(title != null ? title : entry.getKey()));
            items.addAll(entry.getValue());
        }
        return items;
    }

    private LotteryItem createItem(LotteryResult result) {
        LotteryItem item = new LotteryItem();
        item.result = result;
        return item;
    }
}
