/*
 * Holds the state of one shrink-filter run: the picked numbers with their type, places, issue and
 * issue format, plus a growing list of conditions. Numbers come from the launch arguments or from
 * the picker's result in onActivityResult. Conditions come from CommonFilterConditionFragment's
 * result, and removeCondition drops one by index. startFilter checks that both are present,
 * serializes them with buildFilterBody and hands them to FilterDataHandler. onSuccess stores the
 * answer in the static lastResult before launching FilterResultFragment with the conditions and
 * issue.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.kaijiangqixingcai.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * The shrink filter's host: the picked 七星彩 numbers, the conditions added from the saved
 * condition sets, and the run that sends both to v6/shrink/filter/{key}. The result is kept in
 * lastResult for FilterResultFragment. Opened without numbers (home, toolbox) it opens the number
 * picker NumberSelectionMainN7xingFragment in its filter mode, which hands the picked numbers back.
 */
public class QixingcaiFilterFragment extends FragmentBase implements View.OnClickListener, ResultCallback, FilterCallback {

    /** The last filter result, read by FilterResultFragment when it opens. */
    public static FilterResultEntity lastResult;

    /**
     * REQUEST_CONDITIONS and REQUEST_NUMS tell the two launched fragments apart in
     * onActivityResult, and REQUEST_FILTER is the only code onSuccess acts on.
     */
    private static final int REQUEST_CONDITIONS = 1;
    private static final int REQUEST_FILTER = 0;
    private static final int REQUEST_NUMS = 2;

    /**
     * Empty string when the arguments lack it; it is sent with every launch and with the filter
     * request.
     */
    private String lotteryKey;
    private String nums;
    /**
     * Defaults to 0 when absent and is sent as nums_type in the request body.
     */
    private int numsType;
    /**
     * Taken from the arguments, then overwritten by each picker result, possibly with null; it is
     * only passed on to FilterResultFragment.
     */
    private String issue;
    private String issueFormat;
    /** The places the picked numbers stand on ("0,3" for AXXD), null for all four. */
    private String position;
    /**
     * Conditions in the order they were added, with duplicates kept. The adapter holds this same
     * list object, so every change must be followed by refreshConditions.
     */
    private final ArrayList<FilterConditionEntry> conditions = new ArrayList<>();
    private FilterConditionAdapter adapter;
    private View rootView;
    private TextView numsView;
    private View emptyView;

    /** Row views of the condition lists built by AddFilterConditionFragment. */
    static class ViewHolder {
        TextView textView;
        ImageView vipIcon;
        TextView label;
        GridView numberGrid;
        TextView saveButton;
        TextView excludeButton;
        LinearLayout buttonGroup;
        TextView gridNameView;
        ImageView toggleIcon;
        TextView nameText;
        TextView descText;
        ListView subList;
        TextView subNameText;
        TextView subDescText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.qixingcai_filter, container, false);
        // Missing arguments become an empty Bundle, so each read below falls back to its default:
        // empty key, null numbers, type 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        lotteryKey = args.getString(NumberSelectionMainFragment.LOTTERY_KEY_ARG, "");
        nums = args.getString(NumberSelectionMainFragment.NUMS_ARG);
        numsType = args.getInt(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG, 0);
        issue = args.getString("issue");
        issueFormat = args.getString("issue_format");

        numsView = (TextView) rootView.findViewById(R.id.filter_nums);
        emptyView = rootView.findViewById(R.id.filter_condition_empty);
        ListView listView = (ListView) rootView.findViewById(R.id.filter_condition_list);
        // The adapter gets this fragment and the conditions list itself, not a copy.
        adapter = new FilterConditionAdapter(getActivity(), this, conditions);
        listView.setAdapter(adapter);
        rootView.findViewById(R.id.filter_add_condition).setOnClickListener(this);
        rootView.findViewById(R.id.filter_start).setOnClickListener(this);
        // showNums and refreshConditions use numsView, emptyView and adapter, so they run only
        // after those are set above.
        showNums();
        refreshConditions();
        numsView.setOnClickListener(this);
        // The picker opens by itself only on a first creation without numbers. On recreation
        // savedInstanceState is non-null, so no second picker is opened.
        if (TextUtils.isEmpty(nums) && savedInstanceState == null) {
            openPicker();
        }
        return rootView;
    }

    /** The number picker in its filter mode; its 保存 hands the picked numbers back. */
    private void openPicker() {
        // The field is static, so it holds only the most recently opened host.
        NumberSelectionMainN7xingFragment.backHandler = this;
        // The current numbers, possibly null, are passed along with filter mode.
        FragmentLauncher.launchForResult(this, REQUEST_NUMS, new FragmentSpec(NumberSelectionMainN7xingFragment.class)
                .putString(NumberSelectionMainN7xingFragment.LOTTERY_KEY, lotteryKey)
                .putString(NumberSelectionMainN7xingFragment.NUMS_KEY, nums)
                .putString(NumberSelectionMainN7xingFragment.MODE_KEY, "filter"));
    }

    /** The picker was left with back: a host still without numbers closes with it. */
    @Override
    public void onPickerClosed() {
        // Once numbers have been picked, backing out of the picker leaves this host open. The null
        // check skips finish on a fragment that is already detached.
        if (TextUtils.isEmpty(nums) && getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showNums() {
        if (TextUtils.isEmpty(nums)) {
            numsView.setText("请先选号");
        } else {
            numsView.setText(nums);
        }
    }

    private void refreshConditions() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(conditions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Drops the condition at this position of the list. */
    public void removeCondition(int position) {
        // Out-of-range positions such as -1 or size() are ignored, instead of letting
        // ArrayList.remove throw.
        if (position >= 0 && position < conditions.size()) {
            conditions.remove(position);
            refreshConditions();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_nums) {
            openPicker();
        } else if (v.getId() == R.id.filter_add_condition) {
            Bundle args = new Bundle();
            args.putString("lottery_key", lotteryKey);
            args.putBoolean("need_show_conformDialog", false);
            // The conditions chosen there come back under "data" and are handled in
            // onActivityResult.
            FragmentLauncher.launchForResult(this, REQUEST_CONDITIONS,
                    new FragmentSpec(CommonFilterConditionFragment.class).withArguments(args));
        } else if (v.getId() == R.id.filter_start) {
            startFilter();
        }
    }

    private void startFilter() {
        // Both checks run before showProgress, so a toast never leaves a spinner to hide.
        if (TextUtils.isEmpty(nums)) {
            CommonUtils.showToast("请先选号", getActivity());
            return;
        }
        if (conditions.isEmpty()) {
            CommonUtils.showToast("请添加缩水条件", getActivity());
            return;
        }
        try {
            // The spinner shown here is hidden in onSuccess or onError. It is also hidden in the
            // catch below, because no callback follows when building the body throws.
            showProgress();
            // position is null, meaning all four places, unless the picker returned one.
            FilterDataHandler.getInstance().requestFilter(REQUEST_FILTER, lotteryKey, this, buildFilterBody(), position);
        } catch (JSONException e) {
            hideProgress();
            e.printStackTrace();
        }
    }

    /**
     * The request body: the picked numbers, their pick type and every condition with its rule key,
     * whether it excludes, and its chosen values.
     */
    private String buildFilterBody() throws JSONException {
        // With one condition the body has the shape {"nums":…, "nums_type":…,
        // "conditions":[{"key":…, "name":…, "exclude":…, "content":[…]}]}.
        JSONObject body = new JSONObject();
        body.put("nums", nums);
        body.put("nums_type", numsType);
        JSONArray array = new JSONArray();
        for (FilterConditionEntry entry : conditions) {
            JSONObject condition = new JSONObject();
            condition.put("key", entry.getFilterKey());
            condition.put("name", entry.getFilterName());
            // isExclude 0 is the 排除 (exclude) choice, any other value 保留 (keep)
            condition.put("exclude", entry.getIsExclude() == 0);
            String content = entry.toJsonString();
            // An empty content string becomes [] instead of a parse error. A string that is not a
            // JSON array throws JSONException, which startFilter catches.
            condition.put("content", TextUtils.isEmpty(content) ? new JSONArray() : new JSONArray(content));
            array.put(condition);
        }
        body.put("conditions", array);
        return body.toString();
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        if (requestCode != REQUEST_FILTER) {
            return;
        }
        hideProgress();
        // Stored statically before the launch so FilterResultFragment finds it when it opens; each
        // later run overwrites it.
        lastResult = (FilterResultEntity) result;
        Bundle args = new Bundle();
        args.putString("lottery_key", lotteryKey);
        // The conditions stay on this host, so another run can reuse or extend them.
        args.putParcelableArrayList("filter_condition", conditions);
        args.putString("issue", issue);
        args.putString("issue_format", issueFormat);
        FragmentLauncher.launch(getActivity(), FilterResultFragment.class, args);
    }

    @Override
    public boolean onError(int requestCode, Object errorCode, Object message) {
        // Hides the spinner that startFilter showed.
        hideProgress();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result replaces numbers, position, issue and issue format together, and an
        // extra missing from the Intent becomes null. The chosen conditions are left as they are.
        if (requestCode == REQUEST_NUMS && resultCode == Activity.RESULT_OK && data != null) {
            nums = data.getStringExtra(NumberSelectionMainFragment.NUMS_ARG);
            position = data.getStringExtra("position");
            issue = data.getStringExtra("issue");
            issueFormat = data.getStringExtra("issue_format");
            showNums();
        }
        if (requestCode == REQUEST_CONDITIONS && resultCode == Activity.RESULT_OK && data != null
                && data.getExtras() != null) {
            // Returned conditions are appended to those already chosen, not swapped in.
            ArrayList<FilterConditionEntry> added = data.getExtras().getParcelableArrayList("data");
            if (added != null) {
                conditions.addAll(added);
                refreshConditions();
            }
        }
    }
}
