/*
 * Shared base for the number-picking pages. It inflates the common layout, resolves the lottery
 * type and config from selectionNums, and wires the bottom buttons, two popups and the
 * accelerometer. Column building, bet counting, saving and copying are left to subclasses through
 * abstract methods. setSelectionData must run before onCreateView, which reads selectionNums at
 * once. Save, copy and filter clicks pass through handlers that check hasSelected and
 * getSelectionError before acting. Shakes, popup dismissals and the shake button lead to
 * generateRandom, and refreshNums rebuilds the columns and lays the red, blue or pair values under
 * each number.
 */
package com.pelmebex.common.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.pelmebex.common.fragment.more.SerializableMap;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.model.Ball;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.model.SelectionNums.TypeBean;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.view.AmountPopupWindow;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsLatestLayout;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.core.view.SelectionListPopupWindow;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public abstract class NumsSelectionBaseClass extends Fragment implements
        OnClickListener, SensorEventListener {
    protected TextView selectNumberView;
    /**
     * The ordinary subclass shows its filter button only when the page's lottery type is one of
     * these four.
     */
    protected LotteryBase.LotteryType lotteryTypes[] = CommonUtils.arrayOf(new LotteryBase.LotteryType[]{
            LotteryBase.LotteryType.SHUANGSEQIU, LotteryBase.LotteryType.DALETOU,
            LotteryBase.LotteryType.QILECAI, LotteryBase.LotteryType.FUCAI15XUAN5});

    protected TrendUtil.LotteryConfig2 lotteryConfig = null;
    protected LotteryBase.LotteryType lotteryType;
    // 号码
    protected ArrayList<NumsView> numsViews = new ArrayList<NumsView>();

    public ArrayList<LotteryResult> latestResults = null;
    protected LinearLayout bottomLayout;
    protected LinearLayout bottomFilterLayout;
    protected TextView hasSelectedView;
    protected TextView hasFilterView;

    protected TextView setTabGoneView;
    protected TextView filterBtn;


    protected TextView jixuanHaomaView;
    // 快速选取
    protected TextView randNumView;

    /**
     * generateRandom returns at once unless this is true, so shakes, popups and the shake button
     * do nothing without it.
     */
    public boolean sensorEnabled; //是否允许摇一摇
    protected SensorManager sensorManager = null;
    protected Vibrator vibrator = null;
    protected SelectionListPopupWindow amountPopup;
    protected AmountPopupWindow ballPopup;
    private View ballPopupView;

    // 额外选号
    protected TextView selectNumView;

    protected LinearLayout numsLayout;
    protected NumsLatestLayout latestLayout;
    protected LinearLayout randNumsLayout;

    protected SelectionNums.TypeBean typeBean;
    /**
     * The values shown beneath the numbers are kept in these three fields so that refreshNums can
     * lay them again after rebuilding the views.
     */
    protected int redValues[];
    protected int blueValues[];
    protected int pairValues[][];

    // 临时存储保号期号
    protected String pendingIssue = "";
    /**
     * The amount last seen from amountPopup; the dismiss listener compares against it so that only
     * a changed amount triggers a new random pick.
     */
    private int selectedAmount = 0;

    // 传入的选号文本
    protected SelectionNums selectionNums;
    /**
     * Numbers handed in as text; getSelectionList splits it into per-column parts.
     */
    protected String selectionStr;
    protected int pickCount;
    /**
     * Set by the subclass's summary; onReturnNums refuses more than 10000.
     */
    protected long selectedBetCount;
    // Time of the last shake that refreshed the numbers; further readings within a second are ignored.
    private long lastShakeTime;
    /**
     * Passed to the order page under "map" by openCreateOrder.
     */
    protected HashMap<Integer, Ball> ballMap;
    /**
     * Any pending callbacks are dropped in onDestroy.
     */
    private Handler handler = new Handler();
    private Numbers numbers;

    protected String filterText;

    // 标题
    protected abstract String getTitle();

    // 取消
    protected abstract void clearSelected();

    // 保存
    protected abstract void saveSelected();

    // 是否已选号
    protected abstract boolean hasSelected();

    // 复制
    protected abstract String getCopyText();

    /**
     * Must run before onCreateView: onCreateView reads selectionNums right away, and initViews
     * reads filterText to choose the bottom bar.
     */
    public void setSelectionData(SelectionNums.TypeBean typeBean, SelectionNums selectionNums,
                                 String selectionStr, String filterText) {
        this.typeBean = typeBean;
        this.selectionNums = selectionNums;
        this.selectionStr = selectionStr;
        this.filterText = filterText;
    }

    protected abstract void prepareNums();

    protected abstract String getSelectionError();

    protected abstract void onAddNums();

    protected abstract void onReturnNums();

    protected volatile boolean loading = false;

    /**
     * refreshNums resets this to 0 before rebuilding.
     */
    protected int totalCount = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Forces portrait on every resume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registered on resume and unregistered in onPause, so shakes count only while the page is
        // in front.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 取消加速度传感器监听
        sensorManager.unregisterListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(
                R.layout.fragment_number_selection, container, false);
        // The selection's name is used as the lottery code to find the type and its config.
        lotteryType = TrendUtil.findTypeByCode(selectionNums.getName());
        lotteryConfig = TrendUtil.getConfig(lotteryType);
        // onResume registers with this manager, which relies on onCreateView having run first, as
        // the fragment lifecycle orders.
        sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);

        initViews(contentView);
        initAmountPopup();
        initBallPopup();

        // Fills the latest-draw list only when latestResults is non-empty.
        refreshLatest();

        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews(View contentView) {
        numsLayout = (LinearLayout) contentView
                .findViewById(R.id.nums_layout);
        numsLayout.setVisibility(View.VISIBLE);

        hasSelectedView = (TextView) contentView.findViewById(R.id.has_selected_view);

        selectNumberView = (TextView) contentView.findViewById(R.id.tv_select_number);
        selectNumberView.setTextColor(Color.rgb(0x44, 0x44, 0x44));
        selectNumberView.setText("");

        setTabGoneView = (TextView) contentView.findViewById(R.id.set_tab_gone);
        filterBtn = (TextView) contentView.findViewById(R.id.filter_btn);

        // 快速选取
        jixuanHaomaView = (TextView) contentView.findViewById(R.id.jixuan_haoma);
        randNumView = (TextView) contentView.findViewById(R.id.rand_num_view);
        randNumView.setOnClickListener(this);

        // 额外选号
        selectNumView = (TextView) contentView
                .findViewById(R.id.select_num_view);
        selectNumView.setOnClickListener(this);

        // 底部布局
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.bottom_layout);
        bottomFilterLayout = (LinearLayout) contentView.findViewById(R.id.bottom_filter_layout);
        // A non-empty filterText swaps the normal bottom bar for the filter bar and hides the
        // selected count; subclasses mirror the count into hasFilterView.
        if (!TextUtils.isEmpty(filterText)) {
            bottomFilterLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            hasSelectedView.setVisibility(View.GONE);
        }
        hasFilterView = (TextView) contentView.findViewById(R.id.has_filte_view);


        if (!TrendUtil.getNameByCode(selectionNums.getName()).equals("") && !TrendUtil.getNameByCode(selectionNums.getName()).equals(""))
            selectNumView.setVisibility(View.GONE);
        else
            selectNumView.setVisibility(View.VISIBLE);

        randNumsLayout = (LinearLayout) contentView
                .findViewById(R.id.rand_nums_layout);
        randNumsLayout.setVisibility(View.VISIBLE);

        latestLayout = (NumsLatestLayout) contentView
                .findViewById(R.id.history_nums_layout);
        // The latest-draw list starts hidden.
        latestLayout.setVisibility(View.GONE);

        // All these buttons route to onClick.
        CommonUtils.setClickListenerAll(contentView, this, new int[]{R.id.clean_btn,
                R.id.filter_btn, R.id.save_btn, R.id.copy_btn, R.id.shaking_btn, R.id.ll_number_selection, R.id.filter_save_btn});
    }

    /** Hides the random-pick controls on a page without random picks (style 2, 胆拖). */
    protected void initViews(TextView title, TextView amount, TextView balls, int style) {
        if (style == 2) {
            title.setVisibility(View.GONE);
            amount.setVisibility(View.GONE);
            balls.setVisibility(View.GONE);
        }
    }

    protected void clearNumsViews() {
        for (int i = 0; i < numsViews.size(); i++) {
            numsViews.get(i).clearSelection(true);
        }
    }

    /**
     * isSave true saves to the number library, false copies. With no picks a toast refuses; an
     * incomplete selection shows the subclass's error in a dialog.
     */
    protected void handleSaveOrCopy(boolean isSave) {
        if (!hasSelected()) {
            CommonUtils.showToast("未点选号码, 无法进行", getActivity());
        } else {
            String selectionError = getSelectionError();
            if (TextUtils.isEmpty(selectionError)) {
                saveNums(isSave);
            } else {
                showMessageDialog(selectionError);
            }
        }
    }

    /**
     * Same checks as saving, but a valid selection is returned to the caller through onReturnNums.
     */
    protected void handleFilterSave() {
        if (!hasSelected()) {
            CommonUtils.showToast("未点选号码, 无法进行", getActivity());
        } else {
            String selectionError = getSelectionError();
            if (TextUtils.isEmpty(selectionError)) {
                onReturnNums();
            } else {
                showMessageDialog(selectionError);
            }
        }
    }

    /**
     * The filter page opens only for a complete selection, through onAddNums.
     */
    protected void handleFilter() {
        if (!hasSelected()) {
            CommonUtils.showToast("未点选号码, 无法进行", getActivity());
        } else {
            String selectionError = getSelectionError();
            if (TextUtils.isEmpty(selectionError)) {
                onAddNums();
            } else {
                showMessageDialog(selectionError);
            }
        }
    }

    /**
     * Filled by the subclass's summary on each change; openCreateOrder joins them into the order
     * text.
     */
    ArrayList<String> selectedRed = new ArrayList<String>();
    ArrayList<String> selectedBlue = new ArrayList<String>();

    public void showMessageDialog(String selectionError) {
        // A single-button dialog whose button only dismisses it.
        final CommonDialog dialog = CommonDialog.create(getActivity(), "", selectionError, "", true);
        dialog.setPositiveButton("", 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    protected void saveNums(boolean isSave) {
        if (isSave) {
            // A non-blank stored issue saves at once. Otherwise the issue dialog asks for one and
            // calls saveSelected only after accepting an issue.
            if (pendingIssue != null && pendingIssue.trim().length() > 0) {
                saveSelected();
            } else {
                showIssueDialog(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveSelected();
                    }
                });
            }
        } else {
            copyNums();
        }
    }

    /**
     * Returns 0 for null or empty input. Otherwise it returns the position of a match in the fixed
     * 12-entry table. Failing a match, it parses the text as a number and subtracts 1, so "5"
     * gives 4; text that is neither throws NumberFormatException.
     */
    public static int issueToIndex(String name) {
        int index = 0;
        if (!TextUtils.isEmpty(name)) {
            String strs[] = new String[]{"", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    ""};
            index = -1;
            for (int i = 0; i < strs.length; i++) {
                if (name.equals(strs[i])) {
                    index = i;
                    break;
                }
            }
            // 不在名称表中时按数字号码换算下标
            if (index < 0) {
                index = Integer.valueOf(name) - 1;
            }
        }
        return index;
    }

    protected boolean isShakeEnabled() {
        // Shaking is allowed only when the type's shake flag is "1"; without a type bean it is
        // off.
        return typeBean != null ? "1".equals(typeBean.getShake()) : false;
    }

    /**
     * The values are stored for refreshNums. Type 0 lays them per number value. Type 1 uses pairs
     * for a three-column style without a blue column, else singles. Types 2 and 3 use pairs for a
     * three-column style, else singles. Any other type adds nothing.
     */
    public void applyValues(int redValues[], int blueValues[],
                            int pairValues[][], int applyType) {
        this.redValues = redValues;
        this.blueValues = blueValues;
        this.pairValues = pairValues;
        switch (applyType) {
            case 0:
                fillNums(numsViews, redValues, blueValues, pairValues,
                        selectionNums);
                break;
            case 1:
                if (hasThreeColumnStyle(selectionNums) && !hasBlueColumn(selectionNums)) {
                    fillPairs(numsViews, pairValues);
                } else
                    fillSingles(numsViews, redValues, blueValues);
                break;
            case 2:
            case 3:
                if (hasThreeColumnStyle(selectionNums)) {
                    fillPairs(numsViews, pairValues);
                } else
                    fillSingles(numsViews, redValues, blueValues);
                break;
        }
    }

    private void fillNums(ArrayList<NumsView> numsViews, int redValues[],
                          int blueValues[], int pairValues[][], SelectionNums selectionNums) {
        if (numsViews != null && numsViews.size() > 0) {
            for (NumsView numsView : numsViews) {
                for (int i = 0; i < numsView.getSubItems().size(); i++) {
                    // A column already holding one description per item is skipped, so a repeat
                    // call adds no second row to it.
                    if (numsView.getSubItemsDes() != null && numsView.getSubItemsDes().size() == numsView.getSubItems().size())
                        break;
                    NumberView subItem = numsView.getSubItem(i);
                    // This return, like the one below, leaves the whole method, so later columns
                    // get no values either.
                    if (subItem.getTag() == null)
                        return;
                    String text = getNumText(subItem);
                    if (TextUtils.isEmpty(text))
                        return;

                    // After getNumText "07" becomes "7", giving 7; text that is not a number goes
                    // through issueToIndex.
                    int num = parseNum(text);

                    if (subItem.getTag().toString().contains("red")) {
                        if (pairValues != null) {
                            // The row is chosen by item position and falls back to row 0 past the
                            // last row; within the row the number's value picks the entry.
                            int j = (i >= pairValues.length ? 0 : i);
                            numsView.addSubItemDes(new TextView[]{NumsView
                                    .createDesView(getActivity(),
                                            String.valueOf(pairValues[j][num]))});
                        } else if (redValues != null)
                            fillOne(numsView, selectionNums, redValues, num);
                    } else {
                        // Non-red columns use pair values only for a three-column style; otherwise
                        // they use the blue values by number.
                        if (pairValues != null && hasThreeColumnStyle(selectionNums)) {
                            numsView.addSubItemDes(new TextView[]{NumsView
                                    .createDesView(getActivity(),
                                            String.valueOf(pairValues[i >= pairValues.length ? 0 : i][num]))});
                        } else if (blueValues != null)
                            fillOne(numsView, selectionNums, blueValues, num);
                    }
                }
            }
        }
    }

    /**
     * Drops one leading zero: "07" gives "7", "0" stays "0", "007" gives "07".
     */
    private String getNumText(NumberView subItem) {
        String text = subItem.getText().toString();
        if (text.startsWith("0") && text.length() > 1)
            text = text.substring(1, text.length());
        return text;
    }

    private int parseNum(String text) {
        int num;
        try {
            num = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // Non-numeric labels become an index through the name table.
            num = issueToIndex(text);
        }
        return num;
    }

    private void fillPairs(ArrayList<NumsView> numsViews, int[][] pairValues) {
        if (numsViews == null || numsViews.size() <= 0 || pairValues == null)
            return;
        for (int i = 0; i < numsViews.size(); i++) {
            // Columns beyond the pair rows reuse row 0.
            int j = (i >= pairValues.length ? 0 : i);
            final NumsView numsView = numsViews.get(i);
            // Here the value is taken by item position k, not by number value as in fillNums.
            for (int k = 0; k < numsView.getSubItems().size(); k++) {
                numsView.addSubItemDes(new TextView[]{NumsView.createDesView(getActivity(),
                        String.valueOf(pairValues[j][k]))});
            }
        }
    }

    private void fillSingles(ArrayList<NumsView> numsViews, int redValues[],
                             int blueValues[]) {
        if (numsViews == null || numsViews.size() <= 0)
            return;
        for (NumsView numsView : numsViews) {
            // A column tagged "red" takes redValues by item position, one description per item.
            if ("".equals(numsView.getTag()) || "".equals(numsView.getTag()) || "red".equals(numsView.getTag())) {
                for (int i = 0; i < numsView.getSubItems().size(); i++) {
                    if (redValues != null)
                        numsView.addSubItemDes(new TextView[]{NumsView.createDesView(getActivity(),
                                String.valueOf(redValues[i]))});
                }
            } else if ("".equals(numsView.getTag()) || "".equals(numsView.getTag()) || "blue".equals(numsView.getTag())) {
                for (int i = 0; i < numsView.getSubItems().size(); i++) {
                    if (this.blueValues != null)
                        numsView.addSubItemDes(new TextView[]{NumsView.createDesView(getActivity(),
                                String.valueOf(blueValues[i]))});
                }
            }

        }
    }

    private void fillOne(NumsView numsView, SelectionNums selectionNums, int[] blueValues, int num) {
        // For a three-column style with a blue column, number n reads index n. Otherwise it reads
        // n-1, so number 1 reads index 0.
        final TextView subItem = NumsView
                .createDesView(getActivity(), hasThreeColumnStyle(selectionNums) && hasBlueColumn(selectionNums) ? String
                        .valueOf(blueValues[num]) : String
                        .valueOf(blueValues[num - 1]));
        numsView.addSubItemDes(new TextView[]{subItem});
    }

    /**
     * A stored pendingIssue prefills the input. Otherwise the hint is the latest known issue plus
     * one, and that latest issue becomes the minimum. Example: latest 1050 gives hint 1051, and
     * entering 1050 is refused. When the latest issue is unknown, the minimum stays 0.
     */
    public void showIssueDialog(final OnClickListener listener) {
        if (selectionNums != null) {
            final CommonDialog dialog = CommonDialog.create(getActivity(), "", "您可以手动输入期号之后，将号码保存到号码库。" + TrendUtil.getNameByCode(selectionNums.getName()) + "" + selectionNums.getIssue() + "", "", false);
            dialog.showDialog();

            dialog.setInputVisibility(0);
            int minIssue = 0;
            if (!TextUtils.isEmpty(pendingIssue)) {
                dialog.setInputText(pendingIssue);
            } else {
                // 查找当前最新期号
                if (ApiPathMap.lotteryItems != null && ApiPathMap.lotteryItems.get(lotteryConfig.code) != null) {
                    String latestIssue = ApiPathMap.lotteryItems.get(lotteryConfig.code).result.issue;
                    try {
                        minIssue = Integer.parseInt(latestIssue);
                        dialog.setInputHint(String.valueOf(minIssue + 1));
                    } catch (NumberFormatException e) {
                        dialog.setInputHint(selectionNums.getIssue());
                    }
                }

            }

            // Unsigned digits with a decimal point. An entry like "12.5" fails to parse, leaves
            // inputValue at 0, and is refused whenever the minimum is 0 or more.
            dialog.getInputView().setKeyListener(new DigitsKeyListener(false, true));

            dialog.setNegativeButton("", 0, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The inner click listener needs a final copy of the minimum.
            final int finalMinInssue = minIssue;
            dialog.setPositiveButton("", 0, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String issue = dialog.getInputText();
                    if (TextUtils.isEmpty(issue) || issue.trim().length() <= 0) {
                        showToastMsg("");
                        return;
                    }
                    int inputValue = 0;
                    try {
                        inputValue = Integer.valueOf(issue.trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (inputValue > finalMinInssue) {
                        dialog.dismiss();
                        // Stored as the parsed number, so "0012" becomes "12"; the save callback
                        // runs only after this.
                        pendingIssue = inputValue + "";
                        listener.onClick(v);
                    } else {
                        showToastMsg("请输入还未开奖的期号");
                    }
                }
            });
        }
    }

    private void showToastMsg(String msg) {
        CommonUtils.showToast(msg, getActivity());
    }

    protected void copyNums() {
        // The toast appears only when the copy reports success.
        if (CommonUtils.copyToClipboard(getCopyText(), getActivity()))
            CommonUtils.showToast("已成功复制号码到剪切板", getActivity());
    }

    private void initAmountPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                getActivity().LAYOUT_INFLATER_SERVICE);
        View mPopupWindowView = layoutInflater.inflate(R.layout.selection_list,
                null);

        amountPopup = new SelectionListPopupWindow(mPopupWindowView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        // Starts from the popup's initial amount, so closing it without a change triggers nothing.
        selectedAmount = amountPopup.amount;
        ColorDrawable dw = new ColorDrawable(0);
        amountPopup.setTouchable(true);

        // 设置弹窗外可点击
        amountPopup.setOutsideTouchable(true);
        amountPopup.setFocusable(true);
        // 必须要有一个背景才能隐藏
        amountPopup.setBackgroundDrawable(dw);
        amountPopup.getContentView().setFocusableInTouchMode(true);
        amountPopup.getContentView().setFocusable(true);

        amountPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

                // Only a changed amount relabels the button and regenerates.
                if (selectedAmount != amountPopup.amount) {
                    selectedAmount = amountPopup.amount;
                    randNumView.setText(getString(
                            R.string.selection_amount,
                            String.valueOf(selectedAmount)));

                    generateRandom(true);
                }
            }
        });
    }

    /**
     * Adds each column's least count by colour. Example: red "6-20" and blue "1-16" give {6, 1}.
     * Columns of any other colour are left out.
     */
    public int[] sumByColor(TypeBean typeBean) {
        int red = 0;
        int blue = 0;
        for (int i = 0; i < typeBean.getColumn().size(); i++) {
            TypeBean.ColumnBean column = typeBean.getColumn().get(i);
            int limitColumn = Integer.parseInt(column.getLimit().split("[-,]")[0]);
            if ("red".equals(column.getBall())) {
                red = red + limitColumn;
            } else if ("blue".equals(column.getBall())) {
                blue = blue + limitColumn;
            }
        }
        return new int[]{red, blue};
    }

    private void initBallPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                getActivity().LAYOUT_INFLATER_SERVICE);
        // One branch inflates the daletou layout with preset (5, 2); the other inflates the
        // general layout with preset (6, 1).
        if (TrendUtil.getNameByCode(selectionNums.getName()).equals("")) {

            ballPopupView = layoutInflater.inflate(R.layout.selection_number_daletou,
                    null);
            ballPopup = new AmountPopupWindow(ballPopupView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    "",
                    true);
            ballPopup.setSelection(5, 2);
        } else {
            ballPopupView = layoutInflater.inflate(R.layout.selection_number,
                    null);
            ballPopup = new AmountPopupWindow(ballPopupView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    "",
                    true);
            ballPopup.setSelection(6, 1);
        }
        ColorDrawable dw = new ColorDrawable(0);
        ballPopup.setTouchable(true);

        // 设置弹窗外可点击
        ballPopup.setOutsideTouchable(true);
        ballPopup.setFocusable(true);
        // 必须要有一个背景才能隐藏
        ballPopup.setBackgroundDrawable(dw);
        ballPopup.getContentView().setFocusableInTouchMode(true);
        ballPopup.getContentView().setFocusable(true);

        ballPopup.setOnDismissListener(new OnDismissListener() {


            @Override
            public void onDismiss() {
                // Shows the choice as "amount+type" and regenerates on every dismissal, changed or
                // not.
                selectNumView.setText(String.valueOf(ballPopup.selectedAmount) + "+" + String.valueOf(ballPopup.selectedType));
                generateRandom(true);
            }
        });
    }

    /**
     * 随机生成某注号码或者根据当前已点选号码补全至某注号码
     */
    public void generateRandom(boolean shake) {
        // Same gate as the subclass: it needs the type's shake flag and sensorEnabled.
        if (!isShakeEnabled() || !sensorEnabled) {
            return;
        }
        if (shake && vibrator != null) {
            vibrator.vibrate(50);
        }
        refreshNums();
    }

    public void refreshNums() {

        // The order matters: prepareNums rebuilds numsViews, so the values can only be laid on the
        // new views afterwards, then the show-miss preference is applied.
        randNumsLayout.removeAllViews();

        numsViews.clear();
        // 机选号码
        totalCount = 0;
        prepareNums();
        applyValues(redValues, blueValues, pairValues, 0);
        // Descriptions show only when the "_vct_show_miss" preference is true; it defaults to
        // false.
        setShowDes(PrefsManager.getInstance().getBoolean("_vct_show_miss",
                false));

    }

    public int getFirstColumnMin(TypeBean typeBean) {
        // Expects the dash form: "6-16" gives 6, while "6,7" has no dash, so parseInt sees "6,7"
        // and throws.
        return Integer.parseInt(typeBean.getColumn().get(0).getLimit().split("-")[0]);
    }

    public int getSecondColumnMinAlt(TypeBean typeBean) {
        return Integer.parseInt(typeBean.getColumn().get(1).getLimit().split("-")[0]);
    }

    public int getSecondColumnMin(TypeBean typeBean) {
        return Integer.parseInt(typeBean.getColumn().get(1).getLimit().split("-")[0]);
    }

    public int getFirstColumnMax(TypeBean typeBean) {
        // The second piece of a dash limit: "6-16" gives 16.
        return Integer.parseInt(typeBean.getColumn().get(0).getLimit().split("-")[1]);
    }

    public int getFirstColumnFirst(TypeBean typeBean) {
        // Expects the comma form: "6,7" gives 6, while "6-16" throws.
        return Integer.parseInt(typeBean.getColumn().get(0).getLimit().split(",")[0]);
    }

    public int getSecondColumnFirst(TypeBean typeBean) {
        return Integer.parseInt(typeBean.getColumn().get(1).getLimit().split(",")[0]);
    }

    public int getThirdColumnMin(TypeBean typeBean) {
        return Integer.parseInt(typeBean.getColumn().get(2).getLimit().split("-")[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.sensor == null || event.values == null) {
            return;
        }
        try {
            float[] values = event.values;
            int sensorType = event.sensor.getType();
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {// 如果是加速度感应
                // Gravity alone is about 9.8 m/s², so a phone at rest stays under 17 on every
                // axis; only a sharp shake crosses it.
                int limit = 17;
                if ((Math.abs(values[0]) > limit) ||/*x*/
                        (Math.abs(values[1]) > limit) ||/*y*/
                        (Math.abs(values[2]) > limit))/*z*/ {
                    long now = System.currentTimeMillis();
                    // Shakes less than a second apart count once.
                    if (now - lastShakeTime > 1000) {
                        lastShakeTime = now;
                        generateRandom(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.clean_btn) { // 清空
            clearNumsViews();
            clearSelected();
        } else if (vid == R.id.save_btn) { // 保存
            handleSaveOrCopy(true);
        } else if (vid == R.id.copy_btn) { // 拷贝
            handleSaveOrCopy(false);
        } else if (vid == R.id.rand_num_view) { // 号码个数
            showAmountPopup();
        } else if (vid == R.id.shaking_btn) { // 手动摇号
            // 生成随机号码
            generateRandom(true);
        } else if (vid == R.id.select_num_view) { // 额外选号
            showBallPopup();
        } else if (vid == R.id.filter_btn) {
            handleFilter();

        } else if (vid == R.id.filter_save_btn) {
            // In "mynums" mode the filter bar's save button saves to the library instead of
            // returning the numbers.
            if ("mynums".equals(getFilterMode())) {
                handleSaveOrCopy(true);
            } else
                handleFilterSave();
        } else if (vid == R.id.ll_number_selection) { //开通订单
            openCreateOrder();
        }
    }

    private void showAmountPopup() {
        if (amountPopup != null) {
            // Shifts the popup up and left by two thirds of the anchor's size; a width of 90 gives
            // -60 by integer division.
            amountPopup.showAsDropDown(
                    randNumView,
                    -randNumView.getWidth() / 3 * 2,
                    -randNumView.getHeight() / 3 * 2
            );
        }
    }

    private void showBallPopup() {
        if (ballPopup != null) {
            ballPopup.showAsDropDown(
                    selectNumView,
                    -selectNumView.getWidth() / 3 * 2, -selectNumView.getHeight() / 3 * 2);
        }
    }

    /**
     * Builds "reds+blues". Red 01,02 and blue 03 give "01,02+03"; reds alone give "01,02+"; blues
     * alone give "+03". The order page's result comes back to the activity under request code 100.
     */
    private void openCreateOrder() {
        String redBallStr = "";
        String blueBallStr = "";
        String ballStr = "";
        if (selectedRed != null && selectedRed.size() > 0) {
            // 红色球
            for (int i = 0; i < selectedRed.size(); i++) {
                redBallStr += selectedRed.get(i)
                        + (i < selectedRed.size() - 1 ? "," : "");
            }
        }

        if (selectedBlue != null && selectedBlue.size() > 0) {
            blueBallStr = "";
            for (int i = 0; i < selectedBlue.size(); i++) {
                // 蓝色球

                blueBallStr += selectedBlue.get(i)
                        + (i < selectedBlue.size() - 1 ? "," : "");
            }
        }
        if (!TextUtils.isEmpty(redBallStr)) {
            ballStr += redBallStr + "+";
        }

        if (!TextUtils.isEmpty(blueBallStr)) {
            ballStr = redBallStr + "+" + blueBallStr;
        }

        SerializableMap bundlemap = new SerializableMap();
        bundlemap.setMap(ballMap);
        Bundle args = new Bundle();
        args.putString("lottery_key", lotteryConfig.code);
        args.putString("ball_number",
                ballStr);
        args.putSerializable("map", bundlemap);
        FragmentLauncher.launchForResult(getActivity(), 100, new FragmentSpec(
        NumberCreateDingDanFragment.class).withArguments(args));
    }

    protected void setShowDes(boolean isShowDes) {
        if (numsViews != null && numsViews.size() > 0) {
            for (int i = 0; i < numsViews.size(); i++) {
                numsViews.get(i).setNeedShowDes(isShowDes);
            }
        }
    }

    protected void refreshLatest() {
        if (hasLatest()) {
            latestLayout.removeAllViews();
            // Adds the results from last to first, passing each one's original index.
            for (int i = latestResults.size() - 1; i >= 0; i--) {
                latestLayout.addItemView(NumsLatestLayout.createItemView(getActivity(),
                        latestResults.get(i), i));
            }
        }
    }

    public boolean hasLatest() {
        return latestResults != null && latestResults.size() > 0;
    }

    public int[] getRangeBounds(TypeBean typeBean) {
        String strs[] = typeBean.getColumn().get(0).getRange().split("-");
        int min = Integer.parseInt(strs[0]);
        int max = Integer.parseInt(strs[1]);
        return new int[]{min, max};
    }

    public int[] getRangeByIndex(TypeBean typeBean, Boolean hasTwoColumns) {
        int min;
        int max;

        if (hasTwoColumns) {
            String strs[] = typeBean.getColumn().get(1).getRange().split("-");
            min = Integer.parseInt(strs[0]);
            max = Integer.parseInt(strs[1]);
        } else {
            String strs[] = typeBean.getColumn().get(2).getRange().split("-");
            min = Integer.parseInt(strs[0]);
            max = Integer.parseInt(strs[1]);
        }
        return new int[]{min, max};
    }

    public boolean isTwoDigitRange(TypeBean typeBean) {
        String strs[] = typeBean.getColumn().get(0).getRange().split("-");
        int max = Integer.parseInt(strs[1]);
        // The first column's maximum decides: "1-33" gives true, "0-9" false.
        return max >= 10 ? true : false;
    }


    /**
     * A double reaches factorials past long's range, at the cost of exactness; zero or a negative
     * count gives 1.
     */
    public static double factorial(int factorialCount) {
        double x = 1;
        for (int p = 1; p <= factorialCount; p++) {
            x = x * p;
        }
        return x;
    }

    public static int combinations(int n, int m) {
        // n!/(m!(n-m)!) rounded to the nearest whole number. Example: C(33,6) = 1107568.
        return (int) Math.rint(factorial(n) / (factorial(m) * factorial(n - m)));
    }


    /**
     * True when any type of the lottery, not just the current one, has style "2" and at least
     * three columns.
     */
    public boolean hasThreeColumnStyle(SelectionNums selectionNums) {
        boolean hasThreeColums = false;
        for (TypeBean typeBean:selectionNums.getType()){
            if (typeBean.getStyle().equals("2")&&typeBean.getColumn().size()>=3){
                hasThreeColums = true;
                break;
            }
        }
        return hasThreeColums;

    }

    /**
     * True when any column of any type is blue, subject to the name check below.
     */
    public boolean hasBlueColumn(SelectionNums selectionNums) {
        boolean hasBlueColum = false;
        for (TypeBean typeBean: selectionNums.getType()){
            for (TypeBean.ColumnBean columnBean:typeBean.getColumn()){
                if (columnBean.getBall().equals("blue")){
                    hasBlueColum = true;
                    break;
                }
            }
        }
        if (selectionNums.getName().equals("")){
            hasBlueColum = false;
        }

        return hasBlueColum;
    }



    public ArrayList<String> getSelectionList() {


        ArrayList<String> list = new ArrayList<String>();
        // Splits on "+", then "&", then ")(", and strips the brackets: "(1,2)(3)(4)" gives "1,2",
        // "3" and "4".
        String[] strs = selectionStr.split("\\+");
        for (int i = 0; i < strs.length; i++) {
            String[] ns = strs[i].split("&");

            for (int j = 0; j < ns.length; j++) {
                String[] ps = ns[j].split("\\)\\(");

                for (int k = 0; k < ps.length; k++) {
                    String str = ps[k].replace("(", "");
                    str = str.replace(")", "");
                    list.add(str);
                }
            }
        }
        // When the part count differs from the column count, the text is split down to single
        // numbers instead. Example: "01,02+03" for three columns gives "01", "02" and "03".
        if (list.size() != typeBean.getColumn().size()){
            list.clear();
            String[] strs1 = selectionStr.split("\\+");
            for (String str1:strs1){
               String[] item = str1.split("&");
                for (String item1:item){
                    Collections.addAll(list,item1.split(","));
                }
            }
        }
        return list;
    }

    public String[] getSelectionParts(int index) {
        ArrayList<String> list = getSelectionList();
        // An index outside the list, such as -1 or one past the end, gives an empty array; the dan
        // and tuo branches rely on this when looking at their neighbour column.
        if (index >= 0 && index < list.size()) {
            String strs[] = list.get(index).split(",");
            return strs;
        }
        return new String[]{};
    }

    public void applyColumnSelection(TypeBean.ColumnBean columnBean, NumsView numsView, int index) {
        ArrayList<String> alPoint = new ArrayList<String>();
        int min = 0;
        boolean isContain = false;
        String strRant = columnBean.getRange();
        // For a dash range a number's item index is its value minus the minimum, so 7 in "1-33" is
        // index 6. For a comma list it is the number's position in the list.
        if (strRant.contains("-")) {
            String strs[] = strRant.split("-");
            min = Integer.parseInt(strs[0]);
            isContain = true;
        } else {
            String str1[] = strRant.split(",");
            for (int i = 0; i < str1.length; i++) {
                alPoint.add(str1[i]);
            }
            isContain = false;
        }

        // 胆码
        if (columnBean.getDan() != null && !columnBean.getDan().equals("") && Integer.parseInt(columnBean.getDan()) >= 1) {
            // A dan column selects its own numbers, excludes those of the next column, and
            // disables them so the same number can't be in both.
            if (getSelectionParts(index) != null && getSelectionParts(index).length > 0) {
                for (int j = 0; j < getSelectionParts(index).length; j++) {
                    numsView.excludedIndexes = new ArrayList<Integer>();
                    for (int i = 0; i < getSelectionParts(index + 1).length; i++) {
                        numsView.excludedIndexes.add(Integer
                                .valueOf(getSelectionParts(index + 1)[i])
                                - min);
                    }
                    numsView.selectItem(Integer.valueOf(getSelectionParts(index)[j])
                            - min, true);
                }
            }
            if (getSelectionParts(index + 1) != null && getSelectionParts(index + 1).length > 0) {
                for (int j = 0; j < getSelectionParts(index + 1).length; j++) {
                    numsView.setItemEnabled(Integer.valueOf(getSelectionParts(index + 1)[j])
                            - min, false);
                }
            }
            //拖码
        } else if (columnBean.getTuo() != null && !columnBean.getTuo().equals("") && Integer.parseInt(columnBean.getTuo()) >= 1) {
            // A tuo column mirrors the dan case, looking at the previous column.
            if (getSelectionParts(index) != null && getSelectionParts(index).length > 0) {
                for (int j = 0; j < getSelectionParts(index).length; j++) {
                    numsView.excludedIndexes = new ArrayList<Integer>();
                    for (int i = 0; i < getSelectionParts(index - 1).length; i++) {
                        numsView.excludedIndexes.add(Integer
                                .valueOf(getSelectionParts(index - 1)[i])
                                - min);
                    }
                    numsView.selectItem(Integer.valueOf(getSelectionParts(index)[j])
                            - min, true);
                }
            }
            if (getSelectionParts(index - 1) != null && getSelectionParts(index - 1).length > 0) {
                for (int j = 0; j < getSelectionParts(index - 1).length; j++) {
                    numsView.setItemEnabled(Integer.valueOf(getSelectionParts(index - 1)[j])
                            - min, false);
                }
            }
        } else {
            if (getSelectionParts(index) != null && getSelectionParts(index).length > 0) {
                for (int j = 0; j < getSelectionParts(index).length; j++) {
                    if (isContain)
                        numsView.selectItem(Integer.valueOf(getSelectionParts(index)[j])
                                - min, true);
                    else
                        numsView.selectItem(alPoint.indexOf(getSelectionParts(index)[j]),
                                true);

                }
            }
        }
    }

    public void setFilterMode(String filterMode) {
        // The value "mynums" turns the filter bar's save button into a save to the number library.
        this.filterMode = filterMode;
    }

    public String getFilterMode() {
        return filterMode;
    }


    private String filterMode;

    public void setNumbers(Numbers numbers) {
        this.numbers = numbers;
    }

}
