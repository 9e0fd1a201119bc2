/*
 * Shows the outcome of a filter run: before and after counts, a probability text, and one row per
 * resulting number combination. Each row is a map from a combination string to a list of extra
 * cell strings. The results are not passed in the arguments. loadLastResult reads them from
 * FilterFragment's static filterResultEntity, while the lottery key, conditions, issue and issue
 * format come from the arguments. Page buttons save every row to the number library, copy all rows
 * to the clipboard, store the conditions under a typed name, or finish the activity. Each row's
 * menu repeats save and copy for that row and adds DNA and delete.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryconfig.RedBlueConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.kaijiangqixingcai.filter.FilterConditionEntry;
import com.pelmebex.kaijiangqixingcai.filter.FilterResultEntity;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.LotteryFilterDbManager;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.FlowLayout;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mango.common.navigation.FragmentSpec;

/**
 * 过滤条件结果页面
 */
public class FilterResultFragment extends FragmentBase implements
        OnClickListener {

    private LotteryFilterDbManager filterDbManager;
    /**
     * Handed to the adapter in setupList. It stays null when no filter entity was stored, and
     * refreshEmptyState then shows the splash.
     */
    private ArrayList<HashMap<String, ArrayList<String>>> filterResults;
    private ArrayList<FilterConditionEntry> conditions;
    private FilterResultEntity filterEntity;
    private Button keyboardSaveButton;
    private Button shareButton;
    private Button saveButton;
    private Button returnButton;
    private ListView listView;
    private FragmentActivity activity;
    private String lotteryKey;
    /**
     * Taken from the arguments. When it is empty, both save paths ask for an issue and store the
     * typed value here, so later saves on this page reuse it without asking again.
     */
    private String issue;
    private View rootView;
    private LayoutInflater inflater;
    private MyNumsDbManager numsDbManager;
    private RelativeLayout splashLayout;
    private TextView beforeText;
    private TextView afterText;
    private TextView probabilityText;

    /**
     * Must exist before refreshEmptyState runs, because that method calls notifyDataSetChanged on
     * it.
     */
    private FilterResultAdapter resultAdapter;

    private String issueFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "缩水结果页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The mode is set on the host activity's window, so the soft keyboard neither resizes nor
        // pans the whole activity, not just this page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        // Arguments must be set, or the calls below throw on a null bundle.
        Bundle bundle = getArguments();
        // A missing lottery_key becomes an empty string rather than null before it is passed to
        // the TrendUtil and config lookups.
        lotteryKey = bundle.getString("lottery_key") == null ? "" : bundle
                .getString("lottery_key");
        // May be null. bindViews then disables the save-conditions button, and the save branch in
        // onClick also checks for null and empty.
        conditions = bundle.getParcelableArrayList("filter_condition");
        issue = bundle.getString("issue");
        // Used both as the input hint and inside the message of the issue dialogs.
        issueFormat = bundle.getString("issue_format");

        activity = getActivity();
        numsDbManager = new MyNumsDbManager(getContext());
        filterDbManager = new LotteryFilterDbManager(getActivity());
        this.inflater = LayoutInflater.from(activity);
        rootView = this.inflater.inflate(
                R.layout.filterresult_layout, null, false);
        // The order is needed. bindViews reads conditions, which are set above. setupList needs
        // the bound views and the filterResults loaded by loadLastResult. refreshEmptyState,
        // called from setupList, needs the adapter that setupList creates.
        bindViews(rootView);
        loadLastResult();
        setupList();
        return rootView;
    }

    private void loadLastResult() {
        // This is static state shared with FilterFragment, so this page shows whatever result that
        // class stored last. When it is null, the header texts keep their layout values and the
        // list gets a null data list.
        filterEntity = FilterFragment.filterResultEntity;
        if (filterEntity != null) {
            filterResults = filterEntity.getResults();
        }
    }

    private void setupList() {
        if (filterEntity != null) {
            // Appending "" turns each count into a String before setText.
            beforeText.setText(filterEntity.getBeforeCount() + "");
            afterText.setText(filterEntity.getAfterCount() + "");
            probabilityText.setText(filterEntity.getProbability());
        }
        resultAdapter = new FilterResultAdapter(activity, filterResults, R.layout.item_filter_result_layout);
        listView.setAdapter(resultAdapter);
        refreshEmptyState();
    }


    @Override
    public String getPageKey() {
        return "filter_detail";
    }

    private void bindViews(View layout) {
        listView = (ListView) layout.findViewById(R.id.listview_filterresult);
        keyboardSaveButton = (Button) layout
                .findViewById(R.id.btn_keyboard_save);
        shareButton = (Button) layout.findViewById(R.id.btn_share);
        saveButton = (Button) layout.findViewById(R.id.btn_save);
        returnButton = (Button) layout.findViewById(R.id.btn_return);
        splashLayout = (RelativeLayout) layout.findViewById(R.id.rl_splash);

        beforeText = (TextView) layout.findViewById(R.id.tv_before);
        afterText = (TextView) layout.findViewById(R.id.tv_after);
        probabilityText = (TextView) layout.findViewById(R.id.tv_probability);

        keyboardSaveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Saving conditions is refused up front when there are none. A successful save in onClick
        // also disables this button.
        if (conditions == null || conditions.size() == 0) {
            saveButton.setEnabled(false);
        }

        returnButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == keyboardSaveButton) {
            // Returns when the list has no adapter or a different adapter type, so the cast below
            // cannot fail.
            if (listView.getAdapter() == null
                    || !(listView.getAdapter() instanceof FilterResultAdapter)) {
                return;
            }
            final FilterResultAdapter adapter = (FilterResultAdapter) listView.getAdapter();
            // More than 100 rows are refused; exactly 100 still saves.
            if (adapter.getCount() > 100) {
                CommonUtils.showToast(
                        "一键保存不可超过100注",
                        getActivity());
                return;
            }

            // With no issue, a dialog asks for one before saving. Its DigitsKeyListener(false,
            // true) accepts digits and a decimal point but no sign.
            if (TextUtils.isEmpty(issue)) {
                final CommonDialog dialog = CommonDialog.create(getActivity(),
                        "", "您可以手动输入期号之后，将号码保存到号码库。"
                                + TrendUtil.getNameByCode(lotteryKey)
                                + "" + issueFormat + "", "", false);
                dialog.showInput();
                dialog.setInputMode(0);
                dialog.setInputHint(issueFormat);
                dialog.getInputView().setKeyListener(new DigitsKeyListener(false, true));
                dialog.setNegativeButton("", 0,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.setPositiveButton("", 0,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // An empty input keeps the dialog open with a toast; nothing is
                                // saved.
                                String input = dialog.getInputText();
                                if (TextUtils.isEmpty(input)) {
                                    CommonUtils.showToast("期号不能为空",
                                            getContext());
                                    return;
                                }
                                // Stores the typed issue in the field, so the per-row save in the
                                // adapter also uses it afterwards.
                                issue = input;
                                saveAllNumbers(adapter);
                                CommonUtils.showToast(
                                        "已成功保存选号,可到'号码库'查看",
                                        getContext());
                                dialog.dismiss();
                            }
                        });

            } else {
                saveAllNumbers(adapter);
                CommonUtils.showToast("已成功保存选号,可到'号码库'查看",
                        getContext());
            }
        } else if (v == shareButton) {
            if (listView.getAdapter() == null
                    || !(listView.getAdapter() instanceof FilterResultAdapter)) {
                return;
            }
            FilterResultAdapter adapter = (FilterResultAdapter) listView.getAdapter();
            // The clipboard text is the lottery's name followed by each row's combination and a
            // newline. For name "N" and rows "01,02" and "03,04", it becomes "N01,02\n03,04\n",
            // with no separator after the name.
            String lotteryName = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey)).name
                    + "";
            for (int i = 0; i < adapter.getCount(); i++) {
                HashMap<String, ArrayList<String>> numString = (HashMap<String, ArrayList<String>>) adapter
                        .getItem(i);
                // The break keeps only the first key in the map's iteration order.
                for (String key : numString.keySet()) {
                    lotteryName += key + "\n";
                    break;
                }
            }
            CommonUtils.copyToClipboard(lotteryName, getContext());
            CommonUtils.showToast("已成功复制号码到剪切板",
                    getContext());
        } else if (v == saveButton) {
            if (conditions != null && conditions.size() > 0) {
                // Taken once, when the dialog opens, so every saved condition shares this
                // timestamp rather than the moment OK is tapped.
                final long date = System.currentTimeMillis();
                DialogHelper.showFilterConditionSaveDialog(getContext(), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.btn_ok) {
                            // The typed name is read from the OK view's tag.
                            String name = view.getTag().toString();
                            if (TextUtils.isEmpty(name)) {
                                CommonUtils.showToast(
                                        "缩水方案名称不能为空", getContext());
                                return;
                            } else if (name.length() > 16) {
                                CommonUtils.showToast(
                                        "缩水方案名称不能超过16位", getContext());
                                return;
                            } else {
                                // Every condition gets the same name and time and is saved one by
                                // one through filterDbManager.
                                for (int i = 0; i < conditions.size(); i++) {
                                    FilterConditionEntry entry = conditions
                                            .get(i);
                                    entry.setName(name);
                                    entry.setSaveTime(date);
                                    filterDbManager.saveCondition(entry);
                                }
                                CommonUtils.showToast("保存缩水条件成功",
                                        getContext());
                                // Disabled after saving, so the same set cannot be stored twice
                                // from this page.
                                saveButton.setEnabled(false);
                            }
                        }
                    }
                });
            }
        } else if (v == returnButton) {
            // Finishes the whole host activity, not just this fragment.
            activity.finish();
        }
    }

    /**
     * 保存多组号码
     */
    private void saveAllNumbers(FilterResultAdapter adapter) {
        // Each row contributes only its first key, because of the break at the end of the inner
        // loop. saveNumbers repeats the same steps for a single row.
        for (int i = 0; i < adapter.getCount(); i++) {
            HashMap<String, ArrayList<String>> maps = (HashMap<String, ArrayList<String>>) adapter
                    .getItem(i);
            for (String numbers : maps.keySet()) {
                String code = "";
                String redArrayString = "";
                String blueArrayString = "";
                TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey));
                if (TrendUtil.isSingleZone(lotteryKey)) {
                    config.bluePickCount = 0;
                }
                // The first redPickCount comma-separated parts form the red part, and the rest
                // form the blue part. Each part has its trailing comma cut off, and the two are
                // joined with "+". With redPickCount 6, "01,02,03,04,05,06,07" becomes
                // "01,02,03,04,05,06+07". When nothing is left for blue, no "+" is added.
                String[] numsArray = numbers.split(",");
                for (int j = 0; j < numsArray.length; j++) {
                    if (j < config.redPickCount) {
                        redArrayString += numsArray[j] + ",";
                    } else {
                        blueArrayString += numsArray[j] + ",";
                    }
                }
                if (blueArrayString.length() == 0) {
                    code = redArrayString.substring(0,
                            redArrayString.length() - 1);
                } else {
                    code = redArrayString.substring(0, redArrayString.length()
                            - 1)
                            + "+"
                            + blueArrayString.substring(0,
                            blueArrayString.length() - 1);
                }
                // Each row is inserted separately under the current issue, including an issue
                // typed into the dialog.
                Numbers dbNumbers = new Numbers(lotteryKey, issue, 0, code);
                numsDbManager.insertNumbers(
                        MyNumsDbManager.getTableName(), dbNumbers);
                break;
            }
        }
    }

    class FilterResultAdapter extends BaseListAdapter<HashMap<String, ArrayList<String>>> {

        public FilterResultAdapter(Context context, List<HashMap<String, ArrayList<String>>> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void bindViewHolder(ViewHolder holder, HashMap<String, ArrayList<String>> item) {
            // After the loop, str holds the last key iterated. An empty map leaves it "", and the
            // lookup of "" then decides whether the group is hidden.
            String str = "";
            for (String key : item.keySet()) {
                str = key;
            }
            ArrayList<String> history = item
                    .get(str);
            // The extra-cells group is hidden when the list is null or empty, so a recycled row
            // never keeps the previous row's cells on view.
            if (history != null && history.size() > 0) {
                bindNumberList(holder, history);
                holder.setVisibility2(R.id.ll_type_group,
                        View.VISIBLE);
            } else {
                holder.setVisibility2(R.id.ll_type_group, View.GONE);
            }
            // The key string is also parsed as the lottery result shown in the number balls view.
            bindLotteryResult(holder, str);
            bindActions(holder, item);
        }

        private void bindActions(ViewHolder holder, final HashMap<String, ArrayList<String>> item) {
            holder.setOnClickListener4(R.id.iv_more, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogHelper.showFilterResultOperationDialog(getContext(), TrendUtil.isInDigitCodes(lotteryKey) || TrendUtil.isFastLottery(lotteryKey), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.btn_dna) {
                                // A logged-out user is sent to login with a null spec; the DNA
                                // page is not opened from here afterwards.
                                if (!User.isLoggedIn()) {
                                    LoginActivity.start(getContext(), (FragmentSpec) null);
                                } else {
                                    // Like the other row actions, this uses only the first key of
                                    // the row map.
                                    for (String number : item.keySet()) {
                                        LinkUtil.openDna(lotteryKey, number, getContext());
                                        break;
                                    }
                                }
                            } else if (id == R.id.btn_save) {
                                if (TextUtils.isEmpty(issue)) {
                                    final CommonDialog dialog = CommonDialog
                                            .create(getActivity(), "",
                                                    "您可以手动输入期号之后，将号码保存到号码库。"
                                                            + TrendUtil
                                                            .getNameByCode(lotteryKey)
                                                            + ""
                                                            + issueFormat
                                                            + "",
                                                    "", false);
                                    dialog.showInput();
                                    dialog.setInputMode(0);
                                    dialog.setInputHint(issueFormat);
                                    // Unlike the page-level issue dialog, this one can also be
                                    // dismissed by touching outside it.
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.getInputView().setKeyListener(
                                            new DigitsKeyListener(false, true));
                                    dialog.setNegativeButton("", 0,
                                            new OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.setPositiveButton("", 0,
                                            new OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        View v) {
                                                    String input = dialog
                                                            .getInputText();
                                                    if (TextUtils.isEmpty(input)) {
                                                        CommonUtils.showToast(
                                                                "期号不能为空",
                                                                getContext());
                                                        return;
                                                    }
                                                    issue = input;
                                                    saveNumbers(item);
                                                    CommonUtils.showToast(
                                                            "已成功保存选号,可到'号码库'查看",
                                                            getContext());
                                                    dialog.dismiss();
                                                }
                                            });
                                } else {
                                    saveNumbers(item);
                                    CommonUtils.showToast(
                                            "已成功保存选号,可到'号码库'查看",
                                            getContext());
                                }
                            } else if (id == R.id.btn_copy) {
                                String lotteryName = TrendUtil
                                        .getConfig(TrendUtil.findTypeByCode(lotteryKey)).name
                                        + "";
                                for (String ballString : item.keySet()) {
                                    lotteryName += ballString + "\n";
                                    break;
                                }
                                CommonUtils.copyToClipboard(lotteryName, getContext());
                                CommonUtils.showToast(
                                        "已成功复制号码到剪切板",
                                        getContext());
                            } else if (id == R.id.btn_delete) {
                                // Removes the row from the adapter's own list. refreshEmptyState
                                // then calls notifyDataSetChanged so the row disappears, and it
                                // checks filterResults for the splash and the bottom bar.
                                items.remove(item);
                                refreshEmptyState();
                            }
                        }
                    });
                }
            });
        }

        private void bindNumberList(ViewHolder holder, ArrayList<String> data) {
            FlowLayout gridView = (FlowLayout) holder
                    .getView(R.id.flow_layout);
            // The holder's FlowLayout is reused across rows, so old cells are cleared before
            // rebuilding.
            gridView.removeAllViews();
            for (int i = 0; i < data.size(); i++) {
                String numbers = data.get(i);
                addNumberCell(gridView, numbers);
            }
        }

        private void addNumberCell(FlowLayout parent, String cellString) {
            // The spacing is reset to 10dp for every cell; the value never changes between calls.
            parent.setHorizontalSpacing(LotteryUtil.dpToPxInt(context, 10.0F));
            parent.setVerticalSpacing(LotteryUtil.dpToPxInt(context, 10.0F));
            LinearLayout cellLayout = (LinearLayout) inflater.inflate(
                    R.layout.cellview, null, false);
            TextView numText = (TextView) cellLayout
                    .findViewById(R.id.first);
            TextView lotText = (TextView) cellLayout
                    .findViewById(R.id.second);
            // A cell "a=b" shows a in the first text and b in the second. A cell without "=" keeps
            // the texts from the inflated layout. For "1=2=3", only 1 and 2 are shown.
            if (cellString.contains("=")) {
                String[] nums = cellString.split("=");
                numText.setText(nums[0]);
                lotText.setText(nums[1]);
            }
            parent.addView(cellLayout);
        }

        private void bindLotteryResult(ViewHolder holder, String data) {
            LotteryResultView2 numbers = (LotteryResultView2) holder
                    .getView(R.id.numbers);
            // The config comes from the static ApiPathMap map. For single-zone lotteries, setting
            // blueCount to 0 changes that stored object, so the zero also applies to later uses of
            // the same config.
            LotteryConfig config = ApiPathMap.lotteryConfigs
                    .get(lotteryKey);
            if (TrendUtil.isSingleZone(lotteryKey)) {
                ((RedBlueConfig) config).blueCount = 0;
            }
            LotteryResult result = config.createResult();
            config.parseResultString(data, result);
            numbers.setLotteryResult(result);
        }
    }

    private void refreshEmptyState() {
        // The splash is shown exactly when there are no results.
        if (filterResults == null || filterResults.size() == 0) {
            splashLayout.setVisibility(View.VISIBLE);
        } else {
            splashLayout.setVisibility(View.GONE);
        }
        // The bottom bar is only hidden here; no branch in this method makes it visible again.
        if (filterResults == null || filterResults.size() == 0) {
            View layout = rootView.findViewById(R.id.bottom_layout);
            layout.setVisibility(View.GONE);
        }
        resultAdapter.notifyDataSetChanged();
    }

    private void saveNumbers(HashMap<String, ArrayList<String>> item) {
        // Like saveAllNumbers, only the first key of the row is saved, because of the break below.
        for (String numbers : item.keySet()) {
            String code = "";
            String redArrayString = "";
            String blueArrayString = "";
            TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey));
            if (TrendUtil.isSingleZone(lotteryKey)) {
                config.bluePickCount = 0;
            }
            String[] numsArray = numbers.split(",");
            for (int j = 0; j < numsArray.length; j++) {
                if (j < config.redPickCount) {
                    redArrayString += numsArray[j] + ",";
                } else {
                    blueArrayString += numsArray[j] + ",";
                }
            }
            if (blueArrayString.length() == 0) {
                code = redArrayString.substring(0, redArrayString.length() - 1);
            } else {
                code = redArrayString.substring(0, redArrayString.length() - 1)
                        + "+"
                        + blueArrayString.substring(0,
                        blueArrayString.length() - 1);
            }
            Numbers dbNumbers = new Numbers(lotteryKey, issue, 0, code);
            numsDbManager.insertNumbers(MyNumsDbManager.getTableName(),
                    dbNumbers);
            break;
        }
    }

}
