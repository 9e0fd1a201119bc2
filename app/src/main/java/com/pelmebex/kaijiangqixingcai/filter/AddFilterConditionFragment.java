/*
 * Lets the user build or edit a named set of filter conditions for one lottery and store it
 * through LotteryFilterDbManager. The lottery's rule tree is parsed from the shrink text into
 * types, subtypes and value columns. The types fill the indicator grid, and tapping one opens a
 * dialog of value grids in which a disabled cell counts as selected. Confirming the dialog turns
 * those cells into a FilterConditionEntry in filterEntries, the one list shared by the condition
 * list adapter, the indicator grid state and the save step. Types at index shareSize and above
 * stay locked until a bus event with code 2 caches a shared flag for that index. Saving deletes
 * the rows loaded for editing, inserts the current list and finishes the activity with RESULT_OK.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.FilterBean;
import com.pelmebex.core.domain.FilterBean.TypeBean;
import com.pelmebex.core.domain.FilterBean.TypeBean.SubtypeBean;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ListViewForScrollView;
import com.pelmebex.core.view.SoftKeyBoardLinearLayout;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.experimentalprediction.ShareHelper;
import com.pelmebex.experimentalprediction.ShareResultEvent;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.kaijiangqixingcai.filter.FilterConditionEntry.FilterConditionContent;
import com.tencent.tauth.Tencent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in bindViews. The dialog adapters take no arguments for the editing
 * state and read it from fields instead: rule, subTypes, filterMode and filterEntries.
 */
public class AddFilterConditionFragment extends FragmentBase implements View.OnClickListener {
    private List<FilterConditionEntry> filterEntries;
    private ListView conditionList;
    private TextView titleView;
    private ImageView backButton;
    private View rootView;
    private LotteryFilterDbManager dbManager;
    private Button clearButton;
    private EditText nameEdit;
    private GridView indicatorGrid;
    private LinearLayout saveLayout;
    private LinearLayout descLayout;
    private Button filterButton;
    /**
     * List copy of the entries loaded for editing, used by the save and delete paths to remove the
     * stored rows. It is set only in the delayed edit-mode fill, so in add mode it stays null.
     */
    private List<FilterConditionEntry> originalFilters;
    private CommonFilterConditionEntry conditionData;
    private FragmentActivity activity;
    /**
     * Maps a subtype name to its key. parseFilterTree fills it, and saveDialogSelection uses it to
     * set each content's key. If two subtypes share a name, the later one wins.
     */
    private HashMap<String, String> subKeyMap;
    /**
     * Maps a type name to its key; setupConditionViews fills it and saveDialogSelection uses it to
     * set each entry's filterKey.
     */
    private HashMap<String, String> typeKeyMap;
    private TrendUtil.LotteryConfig2 trendData;
    private ArrayList<FilterBean.TypeBean> types;
    private ArrayList<FilterBean.TypeBean.SubtypeBean> subTypes;
    private Dialog filterDialog;
    private List<FilterBean.TypeBean> typeList;
    private TextView headerSetting;
    /**
     * True while the dialog's last row is being built for a rule that has no entry yet; it then
     * selects exclude mode by default.
     */
    private boolean isNotAdded;
    private boolean isEditMode;
    private boolean isDuplicate;
    /**
     * Static, so one value is shared by every instance and carries over from one dialog to the
     * next. It holds 0 or 1 and is copied into isExclude of the current rule's entry.
     */
    private static int filterMode;
    private SoftKeyBoardLinearLayout softKeyboardLayout;
    /**
     * Kept as a field, so it persists across dialogs: each arrow click flips the last state,
     * whichever dialog it came from.
     */
    private boolean isArrowUp;
    private boolean hasPlusColumn;
    /**
     * The type whose dialog is open. The indicator and condition list click handlers set it, and
     * ValueGridAdapter, DialogFilterAdapter and updateExcludeFlag read it.
     */
    private FilterBean.TypeBean rule;
    /**
     * Types at this index or above need a recorded share before a selection is stored; with 6,
     * indexes 0 to 5 are always usable.
     */
    private int shareSize = 6;
    private Disposable subscribe;
    private boolean hasShared = false;
    private FilterBean filterTree;
    private String lotteryName;
    /**
     * Index of the last locked type whose dialog was opened. The share event handler builds its
     * cache key from this value.
     */
    private int position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "新增缩水条件页面";
        super.onCreate(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater
            .inflate(R.layout.addconditionfragment_layout, container, false);
        // With adjust-nothing, the window is not resized or panned when the keyboard opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        bindViews(rootView);
        // A null parcel means a new set: lotteryName stays null and the else branch below chooses
        // add mode.
        conditionData = getArguments().getParcelable("data");
        if (conditionData != null) {
            lotteryName = conditionData.getLotteryKey();
        }
        activity = getActivity();
        trendData = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryName));
        dbManager = new LotteryFilterDbManager(getActivity());
        titleView = (TextView) rootView.findViewById(R.id.page_header_title);
        final TextView setButton = (TextView) rootView.findViewById(R.id.set_btn);
        filterEntries = new ArrayList<FilterConditionEntry>();
        // The tree must be parsed before setupConditionViews, because that method builds
        // typeKeyMap and the type grid from filterTree.
        String filterTreeStr = ShrinkTextReader.readShrinkText(getActivity());
        filterTree = parseFilterTree(filterTreeStr);
        setupConditionViews();
        if (conditionData != null && conditionData.getFilterConditions() != null) {
            isEditMode = true;
            // 延时后再填充已有的缩水条件
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Runs 10 ms later on the main thread. Using clear and addAll keeps the same
                    // list object that ConditionListAdapter already holds, so notifyDataSetChanged
                    // shows the loaded rows.
                    filterEntries.clear();
                    filterEntries.addAll(conditionData.getFilterConditions());
                    titleView.setText("修改缩水条件");
                    nameEdit.setText(conditionData.getName());
                    CommonUtils.setVisibilityOf(setButton, View.VISIBLE);
                    setButton.setText("删除");
                    // Only in edit mode does the header button get this listener; onClick then
                    // handles it as the delete action.
                    setButton.setOnClickListener(AddFilterConditionFragment.this);
                    refreshFilterList();
                    // A separate list, so removing or replacing items in filterEntries later does
                    // not change which rows the save step deletes.
                    originalFilters = new ArrayList<FilterConditionEntry>();
                    originalFilters.addAll(filterEntries);
                }
            }, 10);
        } else {
            isEditMode = false;
            titleView.setText("新增缩水条件");
        }
        // The subscription is held in subscribe and disposed in onDestroyView.
        subscribe = RxBus.getInstance().toObservable(ShareResultEvent.class).filter(new Predicate<ShareResultEvent>() {
            @Override
            public boolean test(ShareResultEvent shareResultEvent) throws Exception {
                // Only events whose code equals 2 reach the consumer; all others are dropped.
                return shareResultEvent.code == 2;
            }
        }).subscribe(new Consumer<ShareResultEvent>() {
            @Override
            public void accept(ShareResultEvent shareResultEvent) throws Exception {
                hasShared = true;
                // Records the share for the locked type last opened. For example, after opening
                // index 7 the key is "filterSharePosition_7", and the next dialog for index 7
                // reads it as true.
                CacheUtils.putCacheBoolean(getContext(), "filterSharePosition_" + position, true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
        return rootView;
    }

    /**
     * conditionList is cast to ListViewForScrollView, so the layout must declare that view type
     * under this id.
     */
    private void bindViews(View rootView) {
        descLayout = (LinearLayout) rootView.findViewById(R.id.ll_filter_desc);
        saveLayout = (LinearLayout) rootView.findViewById(R.id.ll_save);
        conditionList = (ListViewForScrollView) rootView.findViewById(R.id.listview_condition_filter);
        indicatorGrid = (GridView) rootView.findViewById(R.id.gride_indicator_filter);
        nameEdit = (EditText) rootView.findViewById(R.id.et_condition_name);
        clearButton = (Button) rootView.findViewById(R.id.btn_clear_filter);
        filterButton = (Button) rootView.findViewById(R.id.btn_filter_filter);
        headerSetting = (TextView) rootView.findViewById(R.id.page_header_setting);
        backButton = (ImageView) rootView.findViewById(R.id.page_header_back_btn);
        softKeyboardLayout = (SoftKeyBoardLinearLayout) rootView.findViewById(R.id.ll_softkeyboard);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            // The list is emptied only when the dialog's OK button is the view that was clicked;
            // any other button leaves the conditions as they are.
            DialogHelper.showClearFilterConditionDialog(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_ok) {
                        filterEntries.clear();
                        refreshFilterList();
                    }
                }
            });
        } else if (v == filterButton) {
            //------保存缩水条件------
            if (filterEntries.size() == 0) {
                // The set is checked for at least one condition before the name is checked, so an
                // empty set gets this message first.
                Toast.makeText(activity, "缩水条件不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(nameEdit.getText().toString().trim())|| nameEdit.getText().toString().trim().length() > 16) {
                Toast.makeText(activity, "名称为1-16位的汉字、字母或数字", Toast.LENGTH_SHORT).show();
            } else {
                // Read once, so every entry of one save shares the same createTime.
                long currentTime = System.currentTimeMillis();
                if(isEditMode){
                    // In edit mode the previously stored rows are removed first; the insert loop
                    // then writes the whole current list, so editing replaces rows instead of
                    // adding to them.
                    dbManager.deleteAll(originalFilters);
                }
                for (int i = 0; i < filterEntries.size(); i++) {
                    filterEntries.get(i).setSaveTitle(nameEdit.getText().toString());
                    filterEntries.get(i).setLotteryKey(lotteryName);
                    filterEntries.get(i).setCreateTime(currentTime);
                    filterEntries.get(i).getFilterConditions();
                    dbManager.insert(filterEntries.get(i));
                }
                // Signals to the opening screen that the stored conditions changed.
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            }
        } else {
            if (v.getId() == R.id.set_btn) {//删除
                DialogHelper.showFilterConditionDeleteDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_delete) {//确定删除
                            // Deletes both the rows loaded at start and the current list, so
                            // entries added during this edit are removed from the database as
                            // well.
                            dbManager.deleteAll(originalFilters);
                            dbManager.deleteAll(filterEntries);
                            getActivity().finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes the database used by this view. Disposing the bus subscription stops the share
     * consumer from writing the cache after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }

    /**
     * Walks a JSON array of lotteries down to type, subtype and column lists, and keeps only the
     * lottery whose name equals lotteryName. If no lottery matches, the returned bean has neither
     * a name nor types.
     */
    private FilterBean parseFilterTree(String json) {
        subKeyMap = new HashMap<String, String>();
        FilterBean filterTreeBean;
        filterTreeBean = new FilterBean();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int length = jsonArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Only the first matching lottery is read; the break below stops the scan.
                if (lotteryName.equals(object.getString("name"))) {
                    filterTreeBean.setName(object.getString("name"));
                    List<TypeBean> typeBeans = new ArrayList<TypeBean>();
                    JSONArray jsonArray2 = object.getJSONArray("type");
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        TypeBean typeBean = new TypeBean();
                        JSONObject object2 = jsonArray2.getJSONObject(j);
                        typeBean.setName(object2.getString("name"));
                        typeBean.setKey(object2.getString("key"));
                        typeBean.setReadme(object2.getString("readme"));
                        JSONArray jsonArray3 = object2.getJSONArray("subtype");
                        List<SubtypeBean> subtypeBeans = new ArrayList<SubtypeBean>();
                        for (int k = 0; k < jsonArray3.length(); k++) {
                            JSONObject object3 = jsonArray3.getJSONObject(k);
                            SubtypeBean subtypeBean = new SubtypeBean();
                            subtypeBean.setName(object3.getString("name"));
                            subtypeBean.setKey(object3.getString("key"));
                            // Filled during parsing, so it covers only the matched lottery's
                            // subtypes.
                            subKeyMap.put(subtypeBean.getName(), subtypeBean.getKey());
                            JSONArray jsonArray4 = object3.getJSONArray("column");
                            List<String> strings = new ArrayList<String>();
                            for (int l = 0; l < jsonArray4.length(); l++) {
                                // optString gives an empty string instead of throwing for a
                                // non-string element.
                                strings.add(jsonArray4.optString(l));
                            }
                            subtypeBean.setColumn(strings);
                            subtypeBeans.add(subtypeBean);
                        }
                        typeBean.setSubtypes(subtypeBeans);
                        typeBeans.add(typeBean);
                    }
                    filterTreeBean.setTypes(typeBeans);
                    break;
                }
            }
        } catch (JSONException e) {
            // A missing field throws JSONException. The bean is then returned as far as it was
            // filled: a name may already be set, but the types are set only after every type
            // parsed.
            e.printStackTrace();
        }
        return filterTreeBean;
    }

    /**
     * Builds the type lookup and the two adapters. The indicator grid opens a type's dialog
     * directly, while the condition list opens the dialog of its entry's type.
     */
    private void setupConditionViews() {
        // The cast requires getTypes to return an ArrayList.
        types = (ArrayList<FilterBean.TypeBean>) filterTree.getTypes();
        typeKeyMap = new HashMap<String, String>();
        for (int i = 0; i < types.size(); i++) {
            typeKeyMap.put(types.get(i).getName(), types.get(i).getKey());
        }
        typeList = filterTree.getTypes();
        indicatorGrid.setAdapter(new TypeGridAdapter());
        indicatorGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFilterDialog(position);
                // rule is set just after the dialog is opened; the dialog's row adapters read it
                // when they build their views.
                rule = typeList.get(position);
            }
        });
        conditionList.setAdapter(new ConditionListAdapter(activity, this, filterEntries));
        conditionList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored filter name is matched against the indicator labels; if no label
                // matches, the first type's dialog opens.
                int pos = findIndicatorPosition(filterEntries.get(position).getFilterName());
                showFilterDialog(pos);
                rule = typeList.get(pos);
            }
        });
        softKeyboardLayout.setInputWindowListener(new SoftKeyBoardLinearLayout.InputWindowListener() {
            @Override
            public void onInputWindowShown() {

            }

            @Override
            public void onInputWindowHidden() {
                // Hiding the keyboard also removes focus from the name field.
                nameEdit.clearFocus();
            }
        });
        refreshFilterList();
    }

    /**
     * Matches by label text over the grid's child views only, which are the cells that currently
     * exist. Returns 0 when nothing matches, so callers then fall back to the first type.
     */
    private int findIndicatorPosition(String name) {
        for (int i = 0; i < indicatorGrid.getChildCount(); i++) {
            TextView textView = (TextView) indicatorGrid.getChildAt(i).findViewById(R.id.text);
            if (name.equals(textView.getText().toString())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Each call creates a new dialog and stores it in filterDialog, which the confirm handler
     * later dismisses.
     */
    private void showFilterDialog(int position) {
        filterDialog = new Dialog(activity, R.style.common_dialog) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                View content = findViewById(R.id.content);
                // Measures the content with no size limit to get its natural height.
                int m = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                content.measure(m, m);
                // Caps the dialog height at 450 dp. For example, content measuring 300 dp gets a
                // wrap-content window, while content measuring 600 dp gets a fixed 450 dp window
                // and scrolls inside it.
                if (content.getMeasuredHeight() < CommonUtils.dpToPx(activity, 450))
                    getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                else
                    getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(activity, 450));

            }
        };
        // The content view is set and the dialog shown before its views are looked up and filled.
        filterDialog.setContentView(R.layout.dialog_filter);
        filterDialog.show();
        LinearLayout rootView = (LinearLayout) filterDialog.findViewById(R.id.content);
        fillFilterDialog(position, rootView);
    }

    /**
     * Wires the dialog for the type at position. The readme toggle, the clear action and the
     * confirm action all work on the value grids made by DialogFilterAdapter.
     */
    private void fillFilterDialog(final int position, LinearLayout rootView) {
        final TypeBean typeBean = filterTree.getTypes().get(position);
        // Stored in a field because DialogFilterAdapter reads the row count and names from
        // subTypes.
        subTypes = (ArrayList<SubtypeBean>) typeBean.getSubtypes();
        final ListView dialogList = (ListView) rootView.findViewById(R.id.lv_dialog_filter);
        TextView saveTv = (TextView) rootView.findViewById(R.id.tv_dialog_filter);
        final TextView infoTv = (TextView) rootView.findViewById(R.id.tv_info);
        final ImageView arrowBtn = (ImageView) rootView.findViewById(R.id.ib_dialog_filter);
        Button clearBtn = (Button) rootView.findViewById(R.id.btn_clear);
        Button notarizeBtn = (Button) rootView.findViewById(R.id.btn_notarize);
        // Read once when the dialog is built; the label and the confirm handler use this captured
        // value, not the field of the same name.
        final boolean hasShared = CacheUtils.getCacheBoolean(getContext(), "filterSharePosition_" + position);

        // For example, with shareSize 6, index 5 always shows the plain confirm label, while index
        // 6 shows the share label until its cache flag is set. Only the locked case updates
        // this.position.
        if(position>=shareSize&&!hasShared){
            this.position = position;
            notarizeBtn.setText("分享后使用");
        }else {
            notarizeBtn.setText("确定");
        }
        saveTv.setText("  " + typeBean.getName());
        infoTv.setText(typeBean.getReadme());
        //点击箭头收缩
        arrowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the shared arrow state and shows or hides the readme text to match.
                isArrowUp = !isArrowUp;
                if (isArrowUp) {
                    arrowBtn.setImageResource(R.drawable.up_arrow);
                    infoTv.setVisibility(View.VISIBLE);
                } else {
                    arrowBtn.setImageResource(R.drawable.down_arrow);
                    infoTv.setVisibility(View.GONE);
                }

            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables every cell in every row that currently has a view, which clears the
                // selection in the dialog; nothing is saved until confirm.
                for (int i = 0; i < dialogList.getChildCount(); i++) {
                    GridView sublist = (GridView) dialogList.getChildAt(i).findViewById(R.id.gride_dialog_filter);
                    for (int j = 0; j < sublist.getChildCount(); j++) {
                        sublist.getChildAt(j).setEnabled(true);
                    }
                }
            }
        });
        notarizeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {//保存点击确定按钮选择的item操作(以grid子view为单位)

                // A locked rule is not stored: its button only opens the share.
                if (position < shareSize || hasShared) {
                    // Reads the selections first, then refreshes the main list and indicator
                    // states from the updated filterEntries.
                    saveDialogSelection(typeBean.getName(), subTypes.size(), dialogList);
                    refreshFilterList();
                }
                    // The dialog closes in both cases, whether the selection was stored or the
                    // type is locked.
                    filterDialog.dismiss();
                // A locked type only starts the share here; its selections are discarded and the
                // type must be chosen again after sharing.
                if(position>=shareSize&&!hasShared){//需分享后使用的规则
                    PredictionNavigator.shareFromActivity(getActivity(), "我在使用七星彩缩水功能",
                            "分享一个很棒的七星彩软件，看长条奖表，画规律，助力中大奖！",
                            "http://sj.qq.com/myapp/detail.htm?apkName=com.pelmebex.kaijiangqixingcai",
                            "http://cdn.example/qixingcai.png", "缩水过滤vip分享");
                }

            }
        });
        // The adapter is set last, after every listener above is in place.
        dialogList.setAdapter(new DialogFilterAdapter());
    }

    /**
     * @param selectedRule 被选的规则
     * @param subTypeNum   子项数量
     * @param dialogList   弹框中的子项列表
     */
    private void saveDialogSelection(String selectedRule, int subTypeNum, ListView dialogList) {
        // Turns the dialog's disabled cells into one FilterConditionEntry for selectedRule. An
        // entry with the same name is replaced at its index, otherwise the new entry is appended;
        // if nothing is selected, an existing entry with that name is removed.
        isDuplicate = false;
        FilterConditionEntry  filterConditionEntry = new FilterConditionEntry ();
        ArrayList<FilterConditionContent> filterConditions = new ArrayList<FilterConditionEntry.FilterConditionContent>();
        // Reads only rows and cells that currently have child views; selection state lives in
        // those views.
        for (int i = 0; i < dialogList.getChildCount(); i++) {
            GridView grid = (GridView) dialogList.getChildAt(i).findViewById(R.id.gride_dialog_filter);
            TextView keyView = (TextView) dialogList.getChildAt(i).findViewById(R.id.tv_grid_name);
            FilterConditionContent entry = new FilterConditionContent();
            ArrayList<String> data = new ArrayList<String>();
            for (int j = 0; j < grid.getChildCount(); j++) {
                TextView item = (TextView) grid.getChildAt(j);
                if (!item.isEnabled()) {//被选中变灰的item
                    data.add(item.getText().toString());
                }
            }
            // Only rows with at least one selected cell become contents. For example, if row A has
            // two selected cells and row B none, the entry gets a single content for A.
            if(data.size()>0) {
                filterConditionEntry.setFilterConditions(filterConditions);
                filterConditions.add(entry);
                entry.setName(keyView.getText().toString());
                entry.setData(data);
            }
        }
        // Stays 0 when there is no duplicate; the removal branch below checks the name at this
        // index, so it removes nothing unless that entry really has this rule's name.
        int editIndex = 0;
        //判断是否已经存在
        for (int j = 0; j < filterEntries.size(); j++) {
            // Names are unique in the list because each rule is stored once, so the first match is
            // the one to replace.
            if (selectedRule.equals(filterEntries.get(j).getFilterName())) {
                isDuplicate = true;
                editIndex = j;
                break;
            }
        }
        // If no row had a selection, the content list was never attached, so this check covers
        // both the null and the empty case.
        if(filterConditionEntry.getFilterConditions()!=null&&filterConditionEntry.getFilterConditions().size()>0) {
            // The mode currently chosen by the save and exclude buttons becomes the stored
            // isExclude.
            filterConditionEntry.setIsExclude(filterMode);
            filterConditionEntry.setFilterName(selectedRule);
            if (!isDuplicate) {
                filterEntries.add(filterConditionEntry);
            } else {
                filterEntries.remove(editIndex);
                filterEntries.add(editIndex, filterConditionEntry);
            }
        }else if(filterEntries.size()>0&&filterEntries.get(editIndex).getFilterName().equals(selectedRule)){
            filterEntries.remove(editIndex);
        }
            //初始化lotteryKey,filterKey,subKey
            for (int i = 0; i < filterEntries.size(); i++) {
                // Every entry, not only the new one, gets its lottery, filter and subtype keys
                // recomputed. A name that is missing from a map gives a null key.
                filterEntries.get(i).setLotteryKey(lotteryName);
                List<FilterConditionEntry.FilterConditionContent> filterConditionContents = filterEntries.get(i).getFilterConditions();
                filterEntries.get(i).setFilterKey(typeKeyMap.get(filterEntries.get(i).getFilterName()) );
                for (int j = 0; j < filterConditionContents.size(); j++) {
                    filterConditionContents.get(j).setKey( subKeyMap.get(filterConditionContents.get(j).getName()));
                }
            }

    }

    // 恢复grid子项的选择状态
    private void restoreItemState(String key, String subName, TextView textView) {
        // Disables the cell when its text is among the values stored for the rule key and subtype
        // subName; that is how reopened dialogs show earlier selections.
        String currentGridItem = textView.getText().toString();
        for (int i = 0; i < filterEntries.size(); i++) {
            FilterConditionEntry filterConditionEntry = filterEntries.get(i);
            if (!filterConditionEntry.getFilterName().equals(key)) continue;
            ArrayList<FilterConditionContent> filterConditions = filterConditionEntry.getFilterConditions();
            for (int j = 0; j < filterConditions.size(); j++) {
                if (!filterConditions.get(j).getName().equals(subName)) continue;
                ArrayList<String> data = filterConditions.get(j).getData();
                for (int k = 0; k < data.size(); k++) {
                    if (data.get(k).equals(currentGridItem)) {
                        textView.setEnabled(false);
                        break;
                    }
                }
            }
            // Only the first entry with the rule's name is examined, which is enough because each
            // rule is stored once.
            break;
        }
    }

    /**
     * Shows either the empty description or the condition list, and enables the clear button only
     * when there is at least one condition. It then marks types that already have a condition by
     * disabling their indicator cells.
     */
    private void refreshFilterList() {
        if (filterEntries.size() != 0) {
            descLayout.setVisibility(View.GONE);
            conditionList.setVisibility(View.VISIBLE);
            clearButton.setEnabled(true);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            conditionList.setVisibility(View.GONE);
            clearButton.setEnabled(false);
        }
        // Every indicator is re-enabled first, so a type whose condition was removed no longer
        // looks taken.
        for (int i = 0; i < indicatorGrid.getChildCount(); i++) {
            TextView indicator = (TextView) indicatorGrid.getChildAt(i).findViewById(R.id.text);
            indicator.setEnabled(true);
        }
        // For example, if entries exist for two types, exactly those two indicator cells end up
        // disabled and all others enabled.
        for (int j = 0; j < filterEntries.size(); j++) {
            String filterKey = filterEntries.get(j).getFilterName();
            for (int i = 0; i < indicatorGrid.getChildCount(); i++) {
                TextView indicator = (TextView) indicatorGrid.getChildAt(i).findViewById(R.id.text);
                if (filterKey.equals(indicator.getText().toString())) {
                    indicator.setEnabled(false);
                    break;
                }
            }
        }
        // The adapter wraps filterEntries itself, so notifying is enough to show the changes.
        ConditionListAdapter listAdapter = (ConditionListAdapter) conditionList.getAdapter();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Called from a condition row's delete icon with the row index. It frees the matching
     * indicator, removes the entry and refreshes the views.
     */
    public void removeFilter(int position) {
        String currentFilterName = filterEntries.get(position).getFilterName();
        for (int k = 0; k < indicatorGrid.getChildCount(); k++) {
            TextView indicator = (TextView) indicatorGrid.getChildAt(k).findViewById(R.id.text);
            if (currentFilterName.equals(indicator.getText().toString())) {
                indicator.setEnabled(true);
                break;
            }
        }
        filterEntries.remove(position);
        refreshFilterList();
    }

    /**
     * Shows each type name in the indicator grid. It reuses QixingcaiFilterFragment.ViewHolder and
     * always hides the vip icon.
     */
    class TypeGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QixingcaiFilterFragment.ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new QixingcaiFilterFragment.ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_filtergride_n7xing, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
                viewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.vip);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (QixingcaiFilterFragment.ViewHolder) convertView.getTag();
            }
            String name = typeList.get(position).getName();
            viewHolder.textView.setText(name);
            viewHolder.vipIcon.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Fills one dialog row's grid with the subtype's column values. key is the subtype name, used
     * to restore earlier selections.
     */
    class ValueGridAdapter extends BaseAdapter {
        private ArrayList<String> values;
        private String key;

        public ValueGridAdapter(String key, ArrayList<String> values) {
            this.values = values;
            this.key = key;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IndicatorViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new IndicatorViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_gride_indicator, null);
                viewHolder.label = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (IndicatorViewHolder) convertView.getTag();
            }
            viewHolder.label.setText(values.get(position));
            // Each new or recycled cell is checked against the stored entry for the open rule, so
            // saved values appear selected.
            restoreItemState(rule.getName(), this.key, viewHolder.label);
            return convertView;
        }
    }

    /**
     * One row per subtype of the open type. The last row also carries the save and exclude buttons
     * that set filterMode, except for the single-choice history rule.
     */
    class DialogFilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return subTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QixingcaiFilterFragment.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_dialog_filter, null, false);
                viewHolder = new QixingcaiFilterFragment.ViewHolder();
                viewHolder.numberGrid = (GridView) convertView.findViewById(R.id.gride_dialog_filter);
                viewHolder.saveButton = (TextView) convertView.findViewById(R.id.btn_save);
                viewHolder.excludeButton = (TextView) convertView.findViewById(R.id.btn_exclude);
                viewHolder.buttonGroup = (LinearLayout) convertView.findViewById(R.id.ll_btn_group);
                viewHolder.gridNameView = (TextView) convertView.findViewById(R.id.tv_grid_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (QixingcaiFilterFragment.ViewHolder) convertView.getTag();
            }
            viewHolder.gridNameView.setText(subTypes.get(position).getName());
            // The subtype name is shown only when the type has more than one subtype.
            if (subTypes.size() > 1) {
                viewHolder.gridNameView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.gridNameView.setVisibility(View.GONE);
            }
            // Reset for each row, so the column count depends only on this row's values.
            hasPlusColumn = false;
            List<String> strings = subTypes.get(position).getColumn();
            final ArrayList<String> values = (ArrayList<String >) strings;
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).contains("+")) {
                    hasPlusColumn = true;
                    break;
                }
            }
            // Later checks override earlier ones. The default is 4 columns and 3 if any value
            // contains "+"; "号码区段" gives 2, and a name containing "五行" gives 5 even when a value
            // has "+".
            if (hasPlusColumn)
                viewHolder.numberGrid.setNumColumns(3);//在弹框页面确定加号的存在，在弹框条目中实现不同的布局
            else
                viewHolder.numberGrid.setNumColumns(4);
            if (subTypes.get(position).getName().equals("号码区段")) {
                viewHolder.numberGrid.setNumColumns(2);
            }
            if (subTypes.get(position).getName().contains("五行")) {
                viewHolder.numberGrid.setNumColumns(5);
            }
            ValueGridAdapter adapter = new ValueGridAdapter(subTypes.get(position).getName(), values);
            viewHolder.numberGrid.setAdapter(adapter);
            // Subtypes with this exact name allow a single selection and hide the mode buttons.
            final boolean historyBlocked = subTypes.get(position).getName().equals("历史屏蔽");
            final QixingcaiFilterFragment.ViewHolder finalViewHolder = viewHolder;
            viewHolder.numberGrid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    // Single choice: every cell is re-enabled, then the tapped one is toggled. A
                    // tapped cell therefore always ends up disabled (selected), even if it was
                    // selected before.
                    if (historyBlocked) {//历史屏蔽只能单选，先恢复其他项
                        for (int i = 0; i < finalViewHolder.numberGrid.getChildCount(); i++) {
                            finalViewHolder.numberGrid.getChildAt(i).setEnabled(true);
                        }
                    }
                    view.setEnabled(!view.isEnabled());
                }
            });
            // The mode buttons belong only to the last row, and are set up once the row data is in
            // place.
            if (position == subTypes.size() - 1) {//条目中数据记载完成后依据相关规则设置相应的灰化状态
                // Checks whether the open rule already has an entry; the result decides the
                // default mode below.
                isNotAdded = true;
                for (int i = 0; i < filterEntries.size(); i++) {
                    if (filterEntries.get(i).getFilterName().equals(rule.getName())) {
                        isNotAdded = false;
                        break;
                    }
                }
                if (isNotAdded) {//没有添加过规则
                    viewHolder.saveButton.setEnabled(false);
                    // A rule with no entry yet starts in mode 1, with the save button disabled to
                    // mark that mode.
                    filterMode = 1;
                    updateExcludeFlag();
                }

                viewHolder.buttonGroup.setVisibility(View.VISIBLE);
                viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 保存按钮
                        // The two buttons toggle in opposite states, and the disabled one marks
                        // the active mode. For example, tapping an enabled save button disables
                        // it, enables exclude and sets mode 1.
                        v.setEnabled(!v.isEnabled());
                        finalViewHolder.excludeButton.setEnabled(!v.isEnabled());
                        if (v.isEnabled()) {
                            filterMode = 0;
                        } else {
                            filterMode = 1;
                        }
                        updateExcludeFlag();
                    }
                });
                viewHolder.excludeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//屏蔽按钮
                        // Mirror of the save handler: once exclude is disabled the mode is 0;
                        // while it is enabled the mode is 1.
                        v.setEnabled(!v.isEnabled());
                        finalViewHolder.saveButton.setEnabled(!v.isEnabled());
                        if (v.isEnabled()) {// 屏蔽按钮
                            filterMode = 1;
                        } else {
                            filterMode = 0;
                        }
                        updateExcludeFlag();
                    }
                });
                // For a rule that already has an entry, the stored mode sets the button states and
                // replaces the default chosen above.
                String currentFilterName = rule.getName();
                for (int i = 0; i < filterEntries.size(); i++) {//设置按钮状态
                    if (filterEntries.get(i).getFilterName().equals(currentFilterName)) {
                        // Shows the stored mode of this rule and takes it as the current mode.
                        // isExclude 0 disables the exclude button, and any other value disables save.
                        filterMode = filterEntries.get(i).getIsExclude() == 0 ? 0 : 1;
                        if (filterEntries.get(i).getIsExclude() == 0)
                            viewHolder.excludeButton.setEnabled(false);
                        else viewHolder.saveButton.setEnabled(false);
                        break;
                    }
                }
                // The history rule keeps its last row without mode buttons.
                if(historyBlocked){
                    viewHolder.buttonGroup.setVisibility(View.GONE);
                    return convertView;
                }
            } else {
                // Rows other than the last never show the mode buttons, even when a recycled view
                // had them visible.
                viewHolder.buttonGroup.setVisibility(View.GONE);
                return convertView;
            }
            viewHolder.buttonGroup.setVisibility(View.VISIBLE);
            return convertView;
        }
    }

    /**
     * Writes filterMode into the open rule's existing entry at once, so a mode change applies even
     * if the dialog is then dismissed without confirming. A rule with no entry is left unchanged.
     */
    private void updateExcludeFlag() {
        for (int i = 0; i < filterEntries.size(); i++) {
            FilterConditionEntry entity = filterEntries.get(i);
            if (rule.getName().equals(entity.getFilterName())) {
                entity.setIsExclude(filterMode);
                break;
            }
        }
    }

    /**
     * Lists the current conditions, one row per entry, with its name, a mode label, a delete icon
     * and a nested list of its subtype values.
     */
    class ConditionListAdapter extends BaseAdapter {
        private Context context;
        private List<FilterConditionEntry> entries;
        private AddFilterConditionFragment owner;
        /**
         * Overwritten on every bind; each row's SubTypeAdapter keeps its own reference, so this
         * field does not decide what a row shows.
         */
        private ArrayList<FilterConditionEntry.FilterConditionContent> conditionContents;

        public ConditionListAdapter(Context context, AddFilterConditionFragment owner, List<FilterConditionEntry> entries) {
            super();
            this.context = context;
            this.owner = owner;
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConditionViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ConditionViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listcondition_item, null, false);
                initHolder(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ConditionViewHolder) convertView.getTag();
            }
            bindItem(viewHolder, position);
            return convertView;
        }

        /**
         * Shows the mode label for isExclude 0 and the other label for any other value, which
         * matches the button mapping in the dialog.
         */
        private void bindItem(final ConditionViewHolder viewHolder, final int position) {
            FilterConditionEntry entity = entries.get(position);
            viewHolder.nameText.setText(entity.getFilterName());
            if (entity.getIsExclude() == 0) {
                viewHolder.descText.setText("(排除)");
            } else {
                viewHolder.descText.setText("(保留)");
            }

            conditionContents = entity.getFilterConditions();
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 删除相应的规则类型
                    // The position captured at bind time is passed to removeFilter, which then
                    // refreshes the list so the rows are bound again.
                    owner.removeFilter(position);
                }
            });
            viewHolder.subList.setAdapter(new SubTypeAdapter(conditionContents));
        }

        private void initHolder(ConditionViewHolder viewHolder, View convertView) {
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.img_btn_listcon);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
            viewHolder.subList = (ListView) convertView.findViewById(R.id.listview_text_group);
        }

        class ConditionViewHolder {
            TextView nameText;
            TextView descText;
            ImageView deleteIcon;
            ListView subList;
            TextView subNameText;
            TextView subDescText;
        }

        /**
         * Shows each content of one entry as its name followed by its values.
         */
        class SubTypeAdapter extends BaseAdapter {
            /** This row's own contents, so every row shows its own values. */
            private final ArrayList<FilterConditionEntry.FilterConditionContent> conditionContents;

            SubTypeAdapter(ArrayList<FilterConditionEntry.FilterConditionContent> conditionContents) {
                this.conditionContents = conditionContents;
            }

            @Override
            public int getCount() {
                // A row whose entry has no content list shows no sub-rows.
                return conditionContents==null?0:conditionContents.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ConditionViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ConditionViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.sub_ll_desc, null, false);
                    viewHolder.subNameText = (TextView) convertView.findViewById(R.id.tv_typename);
                    viewHolder.subDescText  = (TextView) convertView.findViewById(R.id.tv_typedesc);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ConditionViewHolder) convertView.getTag();
                }
                viewHolder.subNameText.setText(conditionContents.get(position).getName() + ":");
                ArrayList<String> data = conditionContents.get(position).getData();
                // Values are joined with newlines and no trailing newline; for example, "1", "2",
                // "3" become three lines. Null data gives an empty description.
                StringBuffer content = new StringBuffer();
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        String temp = data.get(i);
                        if (i == data.size() - 1)
                            content.append(temp);
                        else
                            content.append(temp + "\n");
                    }
                }
                // Any literal backslash-n sequence in the values is also turned into a real line
                // break.
                viewHolder.subDescText.setText(content.toString().replace("\\n", "\n"));
                return convertView;
            }
        }
    }

    /**
     * Holder for a value grid cell, stored as the view tag so recycled cells skip findViewById.
     */
    static class IndicatorViewHolder {
        TextView label;
    }

    /**
     * Share results come back through activity results; only the share request codes are passed on
     * to the SDK, together with the listener from ShareHelper.
     */
    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        if (requestCode == Tencent.REQUEST_QQ_SHARE ||
                requestCode == Tencent.REQUEST_QZONE_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareHelper.getInstance().getQqListener());
        }
    }
}
