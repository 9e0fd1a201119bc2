/*
 * Shows the saved condition groups for one lottery, read from LotteryFilterDbManager by the
 * lottery_key argument, and lets the user pick one. Picking is single-choice and kept in each
 * entry's selected flag. The join button returns the picked group's conditions to the calling
 * activity as a "data" parcelable list with RESULT_OK, after a confirm dialog when
 * need_show_conformDialog is set. The add and edit actions open AddFilterConditionFragment with
 * request code 0. When that request returns, the db manager and adapter are rebuilt and the list
 * is read again, and the database is closed in onDestroyView.
 */
package com.pelmebex.kaijiangqixingcai.filter;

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

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.kaijiangqixingcai.R;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class CommonFilterConditionFragment extends FragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ListView listView;
    private ConditionAdapter adapter;
    private TextView addButton;
    /**
     * Opened in setupAdapter and replaced on each reload; the adapter reads from whichever
     * instance is current.
     */
    private LotteryFilterDbManager dbManager;
    private FragmentActivity activity;
    private View emptyView;
    private TextView joinFilterButton;
    private View addConditionView;
    private String lotteryKey;
    /**
     * When true, joining first shows a confirm dialog and only its OK button returns the result.
     */
    private boolean needConfirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "常用缩水条件页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_common_filter_condition, container, false);
        // Both values come from the fragment arguments, which must be present; a missing boolean
        // reads as false, so no dialog is shown.
        lotteryKey = getArguments().getString("lottery_key");
        needConfirmDialog = getArguments().getBoolean("need_show_conformDialog");
        // initViews must run before setupAdapter, because loading entries changes the visibility
        // of listView, emptyView and joinFilterButton.
        initViews(view);
        setupAdapter();
        return view;
    }


    /**
     * 初始化视图
     */
    private void initViews(View view) {
        setTitle(view, "常用缩水条件");
        listView = (ListView) view.findViewById(R.id.list);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        // The separator between group cards is a 10dp light band rather than a thin line.
        listView.setDivider(new ColorDrawable(Color.parseColor("#f9f9f9")));
        listView.setDividerHeight(LotteryUtil.dpToPxInt(getContext(), 10.0F));
        emptyView = view.findViewById(R.id.list_empty_des);
        addConditionView = view.findViewById(R.id.add_filter_condition);
        addButton = (TextView) view.findViewById(R.id.set_btn);
        addButton.setText("新增");
        joinFilterButton = (TextView) view.findViewById(R.id.join_filter);
        // The title bar's set_btn is reused as the add button, so it is relabelled and made
        // visible here.
        CommonUtils.setVisibilityOf(addButton, View.VISIBLE);
        addButton.setOnClickListener(this);
        addConditionView.setOnClickListener(this);
        joinFilterButton.setOnClickListener(this);
    }


    /**
     * 设置Adapter
     */
    private void setupAdapter() {
        // Runs again after every return from the add/edit screen. A new db manager and adapter
        // replace the old ones (the old manager is closed), and rows are reread, so any selection
        // is dropped.
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        // Assigned before the adapter loads, since loadEntries queries through this field.
        dbManager = new LotteryFilterDbManager(getActivity());
        adapter = new ConditionAdapter(getContext());
        listView.setAdapter(adapter);
        adapter.loadEntries();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.set_btn:
            // Both add triggers open the editor with a new entry that carries only the lottery
            // key; the edit path passes an existing entry under the same "data" key.
            case R.id.add_filter_condition:

                CommonFilterConditionEntry entry = new CommonFilterConditionEntry();
                entry.setLotteryKey(lotteryKey);
                Bundle args = new Bundle();
                args.putParcelable("data", entry);
                // Request code 0 is the one dispatchActivityResult watches to reload the list.
                FragmentLauncher.launchForResult(activity, 0,
                        new FragmentSpec(AddFilterConditionFragment.class).withArguments(args));
                // The same event is logged with a type value telling which of the two views
                // started the add.
                if (v.getId()==R.id.set_btn){
                    EventLogger.logEventWithValues("GONGJU_SUOSHUI_CHANGYONG", getActivity(), new String[]{"type", "新增按钮"});
                }else if (v.getId()==R.id.add_filter_condition){
                    EventLogger.logEventWithValues("GONGJU_SUOSHUI_CHANGYONG", getActivity(), new String[]{"type", "加入筛选条件按钮"});
                }

                break;

            case R.id.join_filter:
                if (adapter != null) {
                    // Since toggleSelection keeps at most one entry selected, the first selected
                    // entry is the only one.
                    final CommonFilterConditionEntry selected = adapter.getSelectedEntry();
                    if (selected == null) {
                        // Nothing is returned and the screen stays open until a group is picked.
                        CommonUtils.showToast("请选择缩水条件", getActivity());
                    } else {
                        if (needConfirmDialog) {
                            // The listener gets every click in the dialog; only the view with id
                            // btn_ok sets the result and finishes, other clicks leave the screen
                            // as it is.
                            DialogHelper.showAddFilterConditionDialog(getContext(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (view.getId() == R.id.btn_ok) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        // Only the group's condition list is returned, not its
                                        // name or key; selected is final so the anonymous listener
                                        // can capture it.
                                        bundle.putParcelableArrayList("data", selected.getFilterConditions());
                                        intent.putExtras(bundle);
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                }
                            });
                        } else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("data", selected.getFilterConditions());
                            intent.putExtras(bundle);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }


                    }
                }
                break;
        }
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // The reload runs for any result code, so coming back by cancelling also rereads the
            // rows and clears the current selection.
            case 0:
                setupAdapter();
                break;
        }
        super.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // The selection lives in the entries themselves, so the list is redrawn to update
            // every row's check state.
            adapter.toggleSelection(position);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Adapter over the groups of the current lottery; it reads the fragment's dbManager,
     * lotteryKey and views directly, so those must be set up before it loads.
     */
    private class ConditionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<CommonFilterConditionEntry> entries = new ArrayList<>();

        public ConditionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void loadEntries() {
            // Reads all groups stored for lotteryKey; the result decides between showing the list
            // and showing the empty view.
            showEntries(dbManager.queryGroups(lotteryKey));
        }

        public void showEntries(ArrayList<CommonFilterConditionEntry> entries) {

            // Null or empty shows the empty view and hides the join button, so joining cannot
            // start without a group.
            if (entries == null || entries.size() <= 0) {
                //空视图
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                joinFilterButton.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                joinFilterButton.setVisibility(View.VISIBLE);
            }
            // On null the previous entries stay in the adapter, though the list itself is hidden.
            if (entries != null) {
                this.entries = entries;
                notifyDataSetChanged();
            }
        }


        public CommonFilterConditionEntry getSelectedEntry() {
            CommonFilterConditionEntry entry = null;
            for (int i = 0; i < entries.size(); i++) {
                entry = entries.get(i);
                if (entry.isSelected()) {
                    return entry;
                }
            }
            return null;
        }


        /**
         * 单选
         */
        public void toggleSelection(int position) {
            // Clears every flag, then sets the tapped entry to the opposite of its old state. For
            // rows A (selected) and B: tapping B leaves only B selected; tapping A again leaves
            // nothing selected.
            if (entries != null && position >= 0 && position <= entries.size()) {
                if (entries != null && entries.size() > 0) {
                    CommonFilterConditionEntry entry = entries.get(position);
                    boolean selected = entry.isSelected();
                    for (int i = 0; i < entries.size(); i++) {
                        entries.get(i).setSelected(false);
                    }
                    entry.setSelected(selected ? false : true);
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
            if (convertView == null) {
                // Holder and edit listener are made once per inflated row and reused whenever the
                // row is recycled.
                convertView = inflater.inflate(R.layout.list_item_filter_condition, null);
                ViewHolder holder = new ViewHolder();
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.modifyView = (TextView) convertView.findViewById(R.id.tv_modify);
                holder.conditionContainer = (LinearLayout) convertView
                        .findViewById(R.id.filter_condition_container);

                holder.modifyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position comes from the tag refreshed on every getView, so a
                        // recycled row edits the entry it shows now, not the one it was created
                        // for; request code 0 triggers the same reload as adding.
                        CommonFilterConditionEntry item = (CommonFilterConditionEntry) getItem((Integer) v.getTag());
                        Bundle args = new Bundle();
                        args.putParcelable("data", item);
                        FragmentLauncher.launchForResult(activity, 0,
                                new FragmentSpec(AddFilterConditionFragment.class).withArguments(args));
                    }
                });
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.modifyView.setTag(position);
            // Recycled rows still hold the condition cells of their previous entry, so they are
            // cleared before rebinding.
            holder.conditionContainer.removeAllViews();
            bindItem(position, holder);
            return convertView;
        }

        private void bindItem(int position, ViewHolder holder) {
            CommonFilterConditionEntry entry = entries.get(position);
            holder.nameView.setText(entry.getName());
            // The checkbox is a plain View whose selected state mirrors the entry's flag.
            holder.checkBox.setSelected(entry.isSelected());


            /**
             * 筛选条件
             */
            ArrayList<FilterConditionEntry> conditions = entry.getFilterConditions();

            for (int i = 0; i < conditions.size(); i++) {
                FilterConditionEntry filterConditionEntry = conditions.get(i);
                // One cell per condition, built fresh on each bind, holding its name, its exclude
                // label and its sub-filter rows.
                View v = inflater.inflate(R.layout.list_item_filter_condition_cell, holder.conditionContainer, false);
                // Only the last cell hides its divider: with three conditions, index 2 is the one
                // without.
                if (i == conditions.size() - 1) {
                    v.findViewById(R.id.divider_line).setVisibility(View.GONE);
                }
                ((TextView) v.findViewById(R.id.name)).setText(filterConditionEntry.getFilterName());
                ((TextView) v.findViewById(R.id.is_exclude)).setText(filterConditionEntry.getIsExclude() == 0 ? "(排除)" : "(保留)");
                // The label above shows the first text when isExclude is 0 and the second for any
                // other value; the cell's sub-filter rows are then built from its content list.
                bindSubFilters(v, filterConditionEntry.getFilterConditions());
                holder.conditionContainer.addView(v);
            }

        }


        private void bindSubFilters(View root, ArrayList<FilterConditionEntry.FilterConditionContent> contents) {

            LinearLayout subFilterContainer = (LinearLayout) root.findViewById(R.id.sub_filter_container);
            // Emptied first so the container holds only the rows built in this call.
            subFilterContainer.removeAllViews();

            if (contents == null || contents.size() <= 0) {
                return;
            }
            for (int i = 0; i < contents.size(); i++) {
                FilterConditionEntry.FilterConditionContent content = contents.get(i);

                // The outer row centres its label vertically against the column of values beside
                // it.
                LinearLayout layout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(layoutParams);
                LinearLayout layout2 = new LinearLayout(getActivity());
                ViewGroup.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout2.setLayoutParams(layoutParams2);
                layout2.setOrientation(LinearLayout.VERTICAL);
                subFilterContainer.addView(layout);
                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(linearLayoutParams);
                textView.setTextColor(Color.parseColor("#404040"));
                textView.setText(content.getName() + " : ");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                layout.addView(textView);
                layout.addView(layout2);
                // Each data string becomes its own TextView, stacked in the vertical column.
                for (int j = 0; j < content.getData().size(); j++) {
                    String name = content.getData().get(j);
                    if (j == 0) {
                        name = content.getData().get(j);
                    }
                    TextView tv = new TextView(getContext());
                    tv.setTextColor(Color.parseColor("#404040"));
                    tv.setText(name);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    tv.setLayoutParams(params);
                    layout2.addView(tv);
                }
            }
        }


        /**
         * Cached views of one row, stored as the row's tag.
         */
        class ViewHolder {
            TextView nameView;
            TextView modifyView;
            LinearLayout conditionContainer;
            View checkBox;

        }

    }


    /**
     * Closes the manager opened by the last setupAdapter once the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
    }
}
