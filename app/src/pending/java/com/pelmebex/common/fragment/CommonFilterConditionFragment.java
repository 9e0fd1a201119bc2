/*
 * Lists the saved filter-condition sets that LotteryFilterDbManager holds for one lottery key,
 * lets the user toggle one as checked, and returns its conditions to the calling activity.
 * onCreateView reads the arguments and builds the views. setupAdapter then opens a database
 * manager and loads the entries into FilterConditionAdapter, whose setEntries also switches the
 * list, empty view and join button. Adding or editing a set launches AddFilterConditionFragment
 * with request code 0, and dispatchActivityResult rebuilds the adapter from the database when that
 * request returns. Joining puts the checked set's conditions into the result under "data" with
 * RESULT_OK and finishes the activity, optionally after a confirmation dialog.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.kaijiangqixingcai.filter.CommonFilterConditionEntry;
import com.pelmebex.kaijiangqixingcai.filter.FilterConditionEntry;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.LotteryFilterDbManager;
import com.pelmebex.core.util.CommonUtils;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class CommonFilterConditionFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the "lottery_key" argument. It filters the database query and is set on each new
     * entry.
     */
    private String lotteryKey;

    private View emptyView;
    private ListView listView;
    private FilterConditionAdapter adapter;
    private LotteryFilterDbManager dbManager;
    private TextView addButton;
    private View addFilterView;
    private TextView joinButton;
    private boolean needConfirmDialog;//是否在返回前显示确认对话框
    /**
     * Captured in onCreateView and used as the launcher for the add and edit screens.
     */
    private FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set while the base class's onCreate
        // runs.
        pageName = "常用缩水条件页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        View root = inflater.inflate(R.layout.fragment_common_filter_condition, container, false);
        lotteryKey = getArguments().getString("lottery_key");
        // getArguments() must return a bundle here. If "need_show_conformDialog" is absent it
        // reads as false, and joining returns without a dialog.
        needConfirmDialog = getArguments().getBoolean("need_show_conformDialog");
        // Must run before setupAdapter, because setEntries changes the visibility of listView,
        // emptyView and joinButton.
        initViews(root);
        setupAdapter();

        return root;
    }

    private void initViews(View root) {
        setTitle(root, "常用缩水条件");

        listView = (ListView) root.findViewById(R.id.list);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);

        // Replaces the null divider set just above with a #f9f9f9 band 10dp tall between rows.
        listView.setDivider(new ColorDrawable(Color.parseColor("#f9f9f9")));
        listView.setDividerHeight(LotteryUtil.dpToPxInt(getContext(), 10.0F));

        emptyView = root.findViewById(R.id.list_empty_des);
        addFilterView = root.findViewById(R.id.add_filter_condition);
        addButton = (TextView) root.findViewById(R.id.set_btn);
        // The title-bar action button and the add_filter_condition view both open the add screen
        // through onClick.
        addButton.setText("新增");
        joinButton = (TextView) root.findViewById(R.id.join_filter);
        CommonUtils.setVisibilityOf(addButton, View.VISIBLE);
        addButton.setOnClickListener(this);
        addFilterView.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }



    /**
     * Closes any earlier manager before creating the next, so only the newest one is still open
     * when onDestroyView closes it. The adapter is also replaced, so the list shows whatever
     * queryEntries returns at this moment.
     */
    private void setupAdapter() {
        if (null != dbManager) {
            dbManager.close();
        }
        dbManager = new LotteryFilterDbManager(getActivity());
        adapter = new FilterConditionAdapter(getContext());
        listView.setAdapter(adapter);
        adapter.reloadEntries();
    }

    @Override
    public String getDefaultPageName() {
        return "common_filter_condition";
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.join_filter) {
            if (adapter != null) {
                // The checked entry is the first in list order whose isChecked is true. If there
                // is none, a toast asks the user to choose and nothing else happens.
                final CommonFilterConditionEntry checked = adapter.getCheckedEntry();
                if (null == checked) {
                    CommonUtils.showToast("请选择缩水条件", getActivity());
                } else {
                    // With the confirmation flag set, the result is sent only for a click on the
                    // dialog's btn_ok; any other click passed to this listener leaves the screen
                    // open.
                    if (needConfirmDialog) {
                        DialogHelper.showAddFilterConditionDialog(getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.btn_ok) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("data", checked.getConditions());
                                    intent.putExtras(bundle);
                                    // Finishing the host activity closes this screen too; the
                                    // caller reads the conditions list under "data".
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                            }
                        });
                    } else {
                        //直接返回
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("data", checked.getConditions());
                        intent.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        } else if (id == R.id.set_btn || id == R.id.add_filter_condition) {

            // A new entry carries only the lottery key, so the add screen starts from an otherwise
            // empty set.
            final CommonFilterConditionEntry entry = new CommonFilterConditionEntry();
            entry.setLotteryKey(lotteryKey);

            Bundle bundle = new Bundle();
            bundle.putParcelable("data",entry);
            // Request code 0 is shared with the edit link in getView, so both return through the
            // same case in dispatchActivityResult.
            FragmentLauncher.launchForResult(activity, 0, new FragmentSpec(AddFilterConditionFragment.class).withArguments(bundle));
        }
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0 : {

                // Runs for any resultCode, so a cancelled add or edit still rebuilds the list from
                // the database.
                setupAdapter();

                break;
            }
            default : break;
        }
        super.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // toggleEntry only changes the entries' checked flags; notifyDataSetChanged is what
            // redraws the check marks.
            adapter.toggleEntry(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the manager most recently created by setupAdapter.
        if (null != dbManager) {
            dbManager.close();
        }
    }

    /**
     * Holds the displayed entries, and the selection as each entry's checked flag. It reads the
     * fragment's dbManager, lotteryKey and views, so it is usable only after initViews and
     * setupAdapter have set them.
     */
    private class FilterConditionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<CommonFilterConditionEntry> entries = new ArrayList<>();

        public FilterConditionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void reloadEntries() {
            // Queries through the fragment's current dbManager, which setupAdapter must already
            // have created.
            setEntries(dbManager.queryEntries(lotteryKey));
        }

        /**
         * A null list switches to the empty state but keeps the previous entries; an empty list
         * replaces them. Example: after three entries, null hides the list while getCount still
         * returns 3.
         */
        public void setEntries(ArrayList<CommonFilterConditionEntry> entries) {

            if (entries != null && entries.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
            }

            if (null != entries) {
                this.entries = entries;
                notifyDataSetChanged();
            }
        }

        /**
         * Returns null for an empty list or when no entry is checked.
         */
        public CommonFilterConditionEntry getCheckedEntry() {

            CommonFilterConditionEntry rt = null;
            for (int i = 0; i < entries.size(); ++i) {
                CommonFilterConditionEntry entry = entries.get(i);
                if (entry.isChecked()) {
                    rt = entry;
                    break;
                }
            }

            return rt;
        }

        /**
         * Single selection: every entry is cleared, then the tapped one gets the opposite of its
         * old flag. Example: A checked, tap B → only B is checked; tap B again → none is checked.
         */
        public void toggleEntry(int pos) {
            if (entries != null && pos >= 0 && pos <= entries.size()) {
                if (entries != null && entries.size() > 0) {
                    CommonFilterConditionEntry entry = entries.get(pos);
                    boolean isChecked = entry.isChecked();

                    // 遍历清除所有选中项的checked属性
                    for (int i = 0; i < entries.size(); ++i) {
                        CommonFilterConditionEntry ent = entries.get(i);
                        ent.setChecked(false);
                    }

                    // 切换当前项的选中状态
                    entry.setChecked(!isChecked);
                }
            }
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is given. Its child views are cached in
            // a FilterViewHolder tag and reused on later binds.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.list_item_filter_condition, null);

                FilterViewHolder holder = new FilterViewHolder();
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.modifyText = (TextView) convertView.findViewById(R.id.tv_modify);
                holder.subContainer = (LinearLayout) convertView.findViewById(R.id.filter_condition_container);
                convertView.setTag(holder);
            }

            FilterViewHolder holder = (FilterViewHolder) convertView.getTag();
            // The edit listener is set on every bind, so it captures this call's position rather
            // than the one the recycled row showed before.
            holder.modifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonFilterConditionEntry entry = (CommonFilterConditionEntry) getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data",entry);

                    // 跳转到修改页面
                    FragmentLauncher.launchForResult(activity, 0, new FragmentSpec(AddFilterConditionFragment.class).withArguments(bundle));
                }
            });
            // Condition cells are rebuilt on each bind. Clearing first keeps a recycled row from
            // showing the previous entry's cells.
            holder.subContainer.removeAllViews();
            bindItem(position, holder);

            return convertView;
        }

        private void bindItem(int pos, FilterViewHolder holder) {

            CommonFilterConditionEntry entry = entries.get(pos);
            holder.nameText.setText(entry.getName());

            // The check mark is carried by the selected state of a plain View.
            holder.checkBox.setSelected(entry.isChecked());

            ArrayList<FilterConditionEntry> filterConditionEntries = entry.getConditions();
            // One cell per condition, in stored order; an empty condition list adds no cells,
            // leaving only the name.
            for (int i = 0; i < filterConditionEntries.size(); ++i) {
                FilterConditionEntry condition = filterConditionEntries.get(i);
                View subView = inflater.inflate(R.layout.list_item_filter_condition_cell, holder.subContainer, false);

                // 最后一个cell隐藏divider
                if (i == filterConditionEntries.size() - 1) {
                    subView.findViewById(R.id.divider_line).setVisibility(View.GONE);
                }
                TextView nameText = (TextView) subView.findViewById(R.id.name);
                nameText.setText(condition.getName());

                TextView exclude = (TextView) subView.findViewById(R.id.is_exclude);
                // keepMode 0 labels the condition as excluded (排除); any other value labels it as
                // kept (保留).
                exclude.setText(condition.getKeepMode() == 0 ? "(排除)" : "(保留)");

                bindSubConditions(subView, condition.getContents());
                holder.subContainer.addView(subView);
            }
        }

        /** 添加子缩水条件 */
        private void bindSubConditions(View rootView, ArrayList<FilterConditionEntry.FilterConditionContent> subConditions) {
            // Each content becomes one horizontal row: a "name : " label, then a vertical column
            // with one label per value, all 14sp in #404040. A null or empty list leaves the
            // container empty, since it is cleared first.
            LinearLayout subConditionsContainer = (LinearLayout) rootView.findViewById(R.id.sub_filter_container);
            subConditionsContainer.removeAllViews();

            if (subConditions != null && subConditions.size() > 0) {
                for (int i = 0; i < subConditions.size(); ++i) {
                    FilterConditionEntry.FilterConditionContent content = subConditions.get(i);

                    LinearLayout rowLayout = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowLp.gravity = Gravity.CENTER_VERTICAL;
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setLayoutParams(rowLp);

                    LinearLayout colLayout = new LinearLayout(getActivity());
                    colLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    colLayout.setOrientation(LinearLayout.VERTICAL);

                    subConditionsContainer.addView(rowLayout);

                    TextView condNameText = new TextView(getActivity());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    condNameText.setLayoutParams(lp);
                    condNameText.setTextColor(Color.parseColor("#404040"));
                    condNameText.setText(content.getName() + " : ");
                    condNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

                    rowLayout.addView(condNameText);
                    rowLayout.addView(colLayout);

                    for (int j = 0; j < content.getValues().size(); ++j) {
                        // Each value is cast to String, so every element of getValues() must be a
                        // String.
                        String colStr = (String) content.getValues().get(j);
                        if (j == 0) {
                            colStr = (String) content.getValues().get(j);
                        }

                        TextView condValText = new TextView(getContext());
                        condValText.setTextColor(Color.parseColor("#404040"));
                        condValText.setText(colStr);
                        condValText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                        condValText.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        colLayout.addView(condValText);
                    }
                }
            }
        }

        /**
         * Cached child views of one list_item_filter_condition row. checkBox is a plain View
         * because only its selected state is used.
         */
        class FilterViewHolder {
            View checkBox;
            TextView nameText;
            TextView modifyText;
            LinearLayout subContainer;
        }
    }
}
