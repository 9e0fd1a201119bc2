/*
 * Abstract Android fragment behind a number-picking screen. It inflates the layout, sends every
 * button to save, copy, filter, random-refresh and order actions, and writes statistic labels
 * under each number in each column. Subclasses hold the actual selection and supply it through
 * abstract hooks; this class runs the checks, dialogs and popups around those hooks.
 * setSelectionData must run before onCreateView, because view creation reads selectionNums and
 * filterText. A shake, the shake button or a popup change calls refreshRandom, which rebuilds the
 * columns through resetNumbers and then reapplies the stored number arrays as labels.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmebex.common.fragment.NumberCreateDingDanFragment;
import com.pelmebex.common.fragment.more.SerializableMap;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.model.Ball;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.view.AmountPopupWindow;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.NumsLatestLayout;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.core.view.SelectionListPopupWindow;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public abstract class NumsSelectionBaseClass extends Fragment implements SensorEventListener, View.OnClickListener {

    /**
     * Overwritten by setSelectionData only in the branch chosen by the type-name check, and only
     * with non-null text.
     */
    public String inputText = "";
    protected String filterText;
    protected String tipText;
    protected SelectionNums.TypeBean typeBean;
    protected SelectionNums selectionNums;
    protected SelectionListPopupWindow selectionPopup;
    protected AmountPopupWindow numberPopup;
    /** 0 for a single bet, 1 for a multiple bet; set when the selection status is read. */
    protected int numsType;
    protected TextView hasSelectedView;
    protected TextView hasFilterView;
    protected TextView totalView;
    protected TextView randNumView;
    protected TextView selectNumView;
    protected TextView filterBtn;
    protected int count;
    /**
     * The next three fields are stored by applyNumbers and reused by refreshRandom; they are
     * indexed by item or ball position when labels are filled.
     */
    protected int[] redNumbers;
    protected int[] blueNumbers;
    protected int[][] matrixNumbers;
    protected long lastTime;
    // Time of the last shake that refreshed the numbers; further readings within a second are ignored.
    private long lastShakeTime;
    /**
     * Handed to the order fragment, wrapped in a SerializableMap, by openCreateOrder.
     */
    protected HashMap<Integer, Ball> ballMap;
    protected NumsLatestLayout latestLayout;
    protected TextView tvSelectNumber;
    protected TextView setTabGone;
    protected LotteryBase.LotteryType[] lotteryTypes = CommonUtils.arrayOf(new LotteryBase.LotteryType[]{
            LotteryBase.LotteryType.SHUANGSEQIU, LotteryBase.LotteryType.DALETOU,
            LotteryBase.LotteryType.QILECAI, LotteryBase.LotteryType.FUCAI15XUAN5});
    protected TrendUtil.LotteryConfig2 trendInfo = null;
    /**
     * Number columns that the fill methods walk; refreshRandom empties this list before
     * resetNumbers runs.
     */
    protected ArrayList<NumsViewN7xing> numsViews = new ArrayList<NumsViewN7xing>();
    public ArrayList<LotteryResult> lotteryResults = null;
    protected volatile boolean loading = false;
    protected int currentIndex = 0;
    protected SensorManager sensorManager = null;
    protected Vibrator vibrator = null;
    /**
     * Once it holds a non-blank issue, handleSave skips the issue dialog and confirms straight
     * away.
     */
    protected String issueNumber = "";
    protected LinearLayout numsLayout;
    protected LinearLayout randNumsLayout;
    protected LinearLayout bottomLayout;
    protected LinearLayout bottomFilterLayout;
    protected TextView filterClearBtn;
    protected TextView jixuanHaoma;
    /**
     * These two lists are joined with commas to build the ball_number argument in openCreateOrder.
     */
    ArrayList<String> selectedRed = new ArrayList<String>();
    ArrayList<String> selectedBlue = new ArrayList<String>();
    private String source;
    private Numbers numbers;
    private View popupView;
    /**
     * Last amount seen on the selection popup, so its dismiss listener refreshes only when the
     * amount has really changed.
     */
    private int lastAmount = 0;
    /**
     * Must be true, together with the type's shake flag, before refreshOnShake does anything; it
     * starts as false.
     */
    public boolean shakeEnabled;
    private Handler handler = new Handler();

    /**
     * Must be called before onCreateView: view creation calls selectionNums.getName() and
     * bindViews reads filterText. typeBean must be non-null because its name is read at once. The
     * type-name check decides whether the text becomes inputText or tipText.
     */
    public void setSelectionData(SelectionNums.TypeBean typeBean, SelectionNums selectionNums, String inputText, String filterText) {
        this.typeBean = typeBean;
        this.selectionNums = selectionNums;
        if (this.typeBean.getName().equals("")) {
            if (inputText != null)
                this.inputText = inputText;
        } else {
            this.tipText = inputText;
        }
        this.filterText = filterText;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces portrait on every resume, not just the first one.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // sensorManager is assigned in onCreateView, which runs before onResume. Each registration
        // here is paired with the unregister in onPause, so no readings arrive while paused.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }


    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_number_selection_n7xing, container, false);
        // trendInfo.code is read later by openCreateOrder and by the issue dialog's hint lookup.
        trendInfo = TrendUtil.getConfig(TrendUtil.findTypeByCode(selectionNums.getName()));
        this.sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        this.vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // bindViews must run first. The popups' dismiss listeners write to randNumView and
        // selectNumView, and showHistory fills latestLayout.
        bindViews(root);
        initSelectionPopup();
        initNumberPopup();
        showHistory();

        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any callbacks still posted to the handler, so none run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void bindViews(View root) {
        numsLayout = (LinearLayout) root.findViewById(R.id.nums_layout);
        numsLayout.setVisibility(View.VISIBLE);
        hasSelectedView = (TextView) root.findViewById(R.id.has_selected_view);
        tvSelectNumber = (TextView) root.findViewById(R.id.tv_select_number);
        tvSelectNumber.setTextColor(Color.rgb(68, 68, 68));
        tvSelectNumber.setText("");
        setTabGone = (TextView) root.findViewById(R.id.set_tab_gone);
        filterBtn = (TextView) root.findViewById(R.id.filter_btn);
        jixuanHaoma = (TextView) root.findViewById(R.id.jixuan_haoma);

        randNumView = (TextView) root.findViewById(R.id.rand_num_view);
        randNumView.setOnClickListener(this);
        selectNumView = (TextView) root.findViewById(R.id.select_num_view);
        selectNumView.setOnClickListener(this);
        bottomLayout = (LinearLayout) root.findViewById(R.id.bottom_layout);
        bottomFilterLayout = (LinearLayout) root.findViewById(R.id.bottom_filter_layout);
        // When a filter text is present, the filter bottom bar takes the place of the normal
        // bottom bar and the selected-count view.
        if (!TextUtils.isEmpty(filterText)) {
            bottomFilterLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            hasSelectedView.setVisibility(View.GONE);
        }
        hasFilterView = (TextView) root.findViewById(R.id.has_filte_view);
        totalView = (TextView) root.findViewById(R.id.tv_total_7xing);

        if (!TrendUtil.getNameByCode(selectionNums.getName()).equals("") && !TrendUtil.getNameByCode(selectionNums.getName()).equals("")) {
            selectNumView.setVisibility(View.GONE);
        } else {
            selectNumView.setVisibility(View.VISIBLE);
        }

        randNumsLayout = (LinearLayout) root.findViewById(R.id.rand_nums_layout);
        randNumsLayout.setVisibility(View.VISIBLE);
        latestLayout = (NumsLatestLayout) root.findViewById(R.id.history_nums_layout);
        filterClearBtn = (TextView) root.findViewById(R.id.filter_clear_btn);
        latestLayout.setVisibility(View.GONE);
        // All these ids share this fragment as their listener; onClick tells them apart by id.
        CommonUtils.setClickListenerAll(root, this,
                new int[]{R.id.clean_btn, R.id.filter_btn, R.id.save_btn,
                R.id.copy_btn, R.id.shaking_btn, R.id.ll_number_selection, R.id.filter_save_btn});
    }


    /**
     * Resets every column view; the clean button calls this before the subclass's clearSelection.
     */
    protected void resetAllColumns() {
        for (int i = 0; i < this.numsViews.size(); i++) {
            this.numsViews.get(i).reset(true);
        }
    }


    /**
     * Three-stage gate. With no selection it shows a toast. If the subclass reports an error, it
     * shows a dialog. Otherwise it saves: save true leads to the issue flow, false copies to the
     * clipboard.
     */
    protected void confirmSelection(boolean save) {
        if (!hasSelectedNumbers()) {
            showToast("未点选号码, 无法进行");
        } else {
            String msg = getSelectionError();
            if (TextUtils.isEmpty(msg)) {
                handleSave(save);
            } else {
                showMessage(msg);
            }
        }
    }


    /**
     * Same gate as confirmSelection, except that the no-selection toast is skipped when the
     * type-name check clears needSave. In that case the error check decides on its own.
     */
    protected void saveWithoutFilter() {
        boolean needSave = true;
        if (typeBean.getName().equals("")) {
            needSave = false;
        }
        if (!hasSelectedNumbers() && needSave) {
            showToast("未点选号码, 无法进行");
        } else {
            String msg = getSelectionError();
            if (TextUtils.isEmpty(msg)) {
                onNoFilterSelected();
            } else {
                showMessage(msg);
            }
        }
    }

    /**
     * Same gate again, ending in the subclass's onFilterPick.
     */
    protected void confirmFilter() {
        if (!hasSelectedNumbers()) {
            showToast("未点选号码, 无法进行");
        } else {
            String msg = getSelectionError();
            if (TextUtils.isEmpty(msg)) {
                onFilterPick();
            } else {
                showMessage(msg);
            }
        }
    }

    /**
     * Single-button dialog whose only action is to dismiss itself.
     */
    public void showMessage(String msg) {
        final CommonDialog dialog = CommonDialog.create(getActivity(), "", msg, "", true);
        dialog.setRightButton("", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }


    protected void handleSave(boolean save) {
        // Wraps onConfirmIssue, so the same action can run either directly or after the issue
        // dialog accepts a number.
        final View.OnClickListener r = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmIssue();
            }
        };
        if (save) {
            if (issueNumber == null || issueNumber.trim().length() <= 0) {
                // 输入期号
                showIssueInputDialog(r);
            } else {
                // An issue is already known, so the confirm action runs without a view argument.
                r.onClick(null);
            }
        } else {
            // 复制到剪切板
            copyToClipboard();
        }
    }


    /**
     * Maps a label to a zero-based index. A label found in the table gets its table position; any
     * other label is parsed as an integer minus one, so "7" gives 6. A null or empty label gives
     * 0. A label that is neither in the table nor numeric makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int indexOfLabel(String label) {
        int index = 0; // 默认返回值
        if (!TextUtils.isEmpty(label)) {
            String[] labels = {"", "", "", "", "", "", "", "", "", "", "", ""};
            index = -1;
            for (int i = 0; i < labels.length; i++) {
                if (label.equals(labels[i])) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                index = Integer.valueOf(label) - 1;
            }
        }
        return index;
    }


    /**
     * Called by the clean button after resetAllColumns.
     */
    protected abstract void clearSelection();

    /**
     * Last step of saveWithoutFilter, reached only when getSelectionError returns null or empty.
     */
    protected abstract void onNoFilterSelected();

    /**
     * Last step of confirmFilter, reached only after the selection and error checks pass.
     */
    protected abstract void onFilterPick();

    /**
     * First check in every confirm path; false stops the path with a toast.
     */
    protected abstract boolean hasSelectedNumbers();

    /**
     * Null or empty means the selection is valid; any other text is shown in a dialog and stops
     * the action.
     */
    protected abstract String getSelectionError();

    /**
     * Runs once an issue number is known, either already stored or just accepted by the issue
     * dialog.
     */
    protected abstract void onConfirmIssue();

    /**
     * Called by refreshRandom after the column views and numsViews are cleared, and before
     * applyNumbers reapplies the stored arrays to whatever columns exist then.
     */
    protected abstract void resetNumbers();

    /**
     * Text that copyToClipboard puts on the clipboard.
     */
    protected abstract String getCopyText();

    /**
     * Shake applies only when the type's shake flag is exactly "1"; a null typeBean gives false.
     */
    protected boolean typeSupportsShake() {
        return typeBean != null ? "1".equals(typeBean.getShake()) : false;
    }

    /**
     * Stores the arrays, then chooses a fill by mode. Modes 2 and 3 use the matrix when an extra
     * column exists and red/blue otherwise. Mode 1 uses the matrix only with an extra column and
     * no blue column. Mode 0 fills item by item, and any other mode only stores the arrays.
     * refreshRandom always passes 0.
     */
    public void applyNumbers(int[] redNumbers, int[] blueNumbers, int[][] matrixNumbers,
                             int type) {
        this.redNumbers = redNumbers;
        this.blueNumbers = blueNumbers;
        this.matrixNumbers = matrixNumbers;
        switch (type) {
            case 2:
            case 3:
                if (hasExtraColumn(selectionNums)) {
                    fillMatrixNumbers(numsViews, this.matrixNumbers);
                } else {
                    fillRedBlue(numsViews, this.redNumbers, this.blueNumbers);
                }

                break;
            case 1:
                if (hasExtraColumn(selectionNums) && !hasBlueColumn(selectionNums)) {
                    fillMatrixNumbers(numsViews, this.matrixNumbers);
                } else {
                    fillRedBlue(numsViews, this.redNumbers, this.blueNumbers);
                }
                break;
            case 0:
                fillSelection(numsViews, this.redNumbers, this.blueNumbers, this.matrixNumbers, selectionNums);
                break;
            default:
                break;
        }
    }

    /**
     * Fills per item from each item's own label. A column whose label count already equals its
     * item count is skipped by the break, which leaves only the inner loop. An item without a tag,
     * or with an empty label, ends the whole fill. Example: item 3 labeled "05" becomes index 5;
     * with a 2-row matrix it reads matrixNumbers[0][5], since rows past the end fall back to row
     * 0.
     */
    private void fillSelection(ArrayList<NumsViewN7xing> numsViews, int[] redNumbers, int[] blueNumbers, int[][] matrixNumbers, SelectionNums selectionNums) {
        if (numsViews != null && numsViews.size() > 0) {
            for (NumsViewN7xing numsView : numsViews) {
                for (int i = 0; i < numsView.getSubItems().size(); i++) {
                    if (numsView.getSubItemsDes() != null && numsView.getSubItemsDes().size() == numsView.getSubItems().size()) {
                        break;
                    }
                    NumberViewN7xing numberItem = numsView.getSubItem(i);
                    if (numberItem.getTag() == null) {
                        return;
                    }
                    String label = numberItem.getText().toString();
                    // Drops a single leading zero, so "05" parses as 5 while "0" stays as is.
                    if (label.startsWith("0") && label.length() > 1) {
                        label = label.substring(1);
                    }
                    if (TextUtils.isEmpty(label)) {
                        return;
                    }

                    int index;
                    try {
                        index = Integer.parseInt(label);
                    } catch (NumberFormatException e) {
                        index = indexOfLabel(label);
                    }
                    // Items tagged red prefer the matrix when one is given. Other items use the
                    // matrix only when the selection also has an extra column; otherwise they use
                    // the blue array through fillCell.
                    if (numberItem.getTag().toString().contains("red")) {
                        if (matrixNumbers != null) {
                            numsView.addSubItemsDes(new TextView[]{NumsView.createDesView(getActivity(),
                                    String.valueOf(matrixNumbers[i >= matrixNumbers.length ? 0 : i][index]))});
                        } else {
                            if (redNumbers != null) {
                                fillCell(numsView, selectionNums, redNumbers, index);
                            }
                        }
                    } else {
                        if (matrixNumbers != null && hasExtraColumn(selectionNums)) {
                            numsView.addSubItemsDes(new TextView[]{NumsView.createDesView(getActivity(),
                                    String.valueOf(matrixNumbers[i >= matrixNumbers.length ? 0 : i][index]))});
                        } else {
                            if (blueNumbers != null) {
                                fillCell(numsView, selectionNums, blueNumbers, index);
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * Column i reads matrix row i, or row 0 when there are fewer rows, and its item j reads entry
     * j of that row. Example: with 3 columns and 2 rows, the third column reuses row 0.
     */
    public void fillMatrixNumbers(ArrayList<NumsViewN7xing> numsViews, int[][] matrixNumbers) {
        if (numsViews != null && numsViews.size() > 0 && matrixNumbers != null) {
            for (int i = 0; i < numsViews.size(); i++) {
                NumsViewN7xing numsView = numsViews.get(i);
                for (int j = 0; j < numsView.getSubItems().size(); j++) {
                    numsView.addSubItemsDes(new TextView[]{NumsView.createDesView(getActivity(),
                            String.valueOf(matrixNumbers[i >= matrixNumbers.length ? 0 : i][j]))});
                }
            }
        }
    }

    /**
     * Adds one label per item, taken by item position: red-tagged columns read redNumbers[i] and
     * blue-tagged columns read blueNumbers[i]. Columns matching neither tag get no labels.
     */
    private void fillRedBlue(ArrayList<NumsViewN7xing> numsViews, int[] redNumbers,
                             int[] blueNumbers) {
        if (numsViews != null && numsViews.size() > 0) {
            for (NumsViewN7xing numsView : numsViews) {
                if (("".equals(numsView.getTag())) || ("".equals(numsView.getTag())) || "red".equals(numsView.getTag())) {
                    for (int i = 0; i < numsView.getSubItems().size(); i++) {
                        if (redNumbers != null) {
                            numsView.addSubItemsDes(new TextView[]{NumsView.createDesView(getActivity(),
                                    String.valueOf(redNumbers[i]))});
                        }
                    }
                } else if (("".equals(numsView.getTag())) || ("".equals(numsView.getTag())) || "blue".equals(numsView.getTag())) {
                    for (int i = 0; i < numsView.getSubItems().size(); i++) {
                        if (this.blueNumbers != null) {
                            numsView.addSubItemsDes(new TextView[]{NumsView.createDesView(getActivity(),
                                    String.valueOf(blueNumbers[i]))});
                        }
                    }
                }
            }
        }
    }


    /**
     * The offset depends on the selection. With both an extra column and a blue column, the index
     * is used as is; otherwise a ball labeled 5 reads numbers[4].
     */
    private void fillCell(NumsViewN7xing numsView, SelectionNums selectionNums,
                          int[] numbers, int index) {
        String num;
        if (hasExtraColumn(selectionNums) && hasBlueColumn(selectionNums)) {
            num = String.valueOf(numbers[index]);
        } else {
            num = String.valueOf(numbers[index - 1]);
        }
        numsView.addSubItemsDes(new TextView[]{NumsView.createDesView(getActivity(), num)});
    }


    /**
     * Returns at once without selectionNums. A stored issue prefills the input. Otherwise the
     * latest known issue plus one becomes the hint, so "18080" gives the hint "18081", and that
     * latest issue becomes the lower bound. If it does not parse, the hint falls back to the
     * selection's issue and the bound stays 0.
     */
    public void showIssueInputDialog(final View.OnClickListener listener) {
        if (selectionNums == null) return;
        final CommonDialog dialog = CommonDialog.create(getActivity(), "", "您可以手动输入期号之后，将号码保存到号码库。" + TrendUtil.getNameByCode(selectionNums.getName()) + "" + selectionNums.getIssue() + "", "", false);
        dialog.showDialog();
        dialog.setInputVisibility(0);
        int minIssue = 0;
        if (!TextUtils.isEmpty(issueNumber)) {
            dialog.setInputText(issueNumber);
        } else if (ApiPathMap.lotteryItems != null && ApiPathMap.lotteryItems.get(this.trendInfo.code) != null) {
            String issue = ApiPathMap.lotteryItems.get(this.trendInfo.code).result.issue;
            try {
                minIssue = Integer.parseInt(issue);
                dialog.setInputHint(String.valueOf(minIssue + 1));
            } catch (NumberFormatException e) {
                dialog.setInputHint(selectionNums.getIssue());
            }
        }

        // Allows digits and a decimal point but no sign. A value such as "12.5" fails
        // Integer.valueOf later, leaves issueNo at 0 and is rejected.
        dialog.getInputView().setKeyListener(new DigitsKeyListener(false, true));
        dialog.setLeftButton("", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Final copy of the bound so the click listener below can capture it.
        final int finalMinIssue1 = minIssue;
        dialog.setRightButton("", 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String input = dialog.getInput();
                if (TextUtils.isEmpty(input) || input.trim().length() <= 0) {
                    showToast("");
                    return;
                }

                int issueNo = 0;
                try {
                    issueNo = Integer.valueOf(input.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Accepts only an issue strictly above the bound. Unparsable or out-of-range input
                // stays 0 and is always rejected; when the bound is 0, any positive issue passes.
                if (issueNo > finalMinIssue1) {
                    dialog.dismiss();
                    // Storing the accepted issue makes later saves skip this dialog.
                    issueNumber = "" + issueNo;
                    listener.onClick(v);
                } else {
                    showToast("请输入还未开奖的期号");
                }
            }
        });
    }

    protected void showToast(String msg) {
        CommonUtils.showToast(msg, getActivity());
    }

    /**
     * 点“复制到剪切板”
     */
    protected void copyToClipboard() {
        // The success toast appears only when the copy helper reports success.
        if (CommonUtils.copyToClipboard(getCopyText(), getActivity())) {
            CommonUtils.showToast("已成功复制号码到剪切板", getActivity());
        }
    }


    /**
     * The popup's starting amount seeds lastAmount. On dismiss, only a changed amount updates the
     * label and triggers a refresh; closing without a change does nothing.
     */
    public void initSelectionPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.selection_list, null);
        selectionPopup = new SelectionListPopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lastAmount = selectionPopup.amount;
// 设置SelectPicPopupWindow弹出窗体可点击
        selectionPopup.setTouchable(true);
        selectionPopup.setOutsideTouchable(true);
        selectionPopup.setFocusable(true);

// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法弹回
        selectionPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        selectionPopup.getContentView().setFocusableInTouchMode(true);
        selectionPopup.getContentView().setFocusable(true);

        selectionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (lastAmount != selectionPopup.amount) {
                    lastAmount = selectionPopup.amount;
                    randNumView.setText(getString(R.string.selection_amount,
                            String.valueOf(lastAmount)));
                    // 开始刷新
                    refreshOnShake(true);
                }
            }
        });
    }


    /**
     * The lottery-name check picks the layout and the default selection, 5 and 2 or 6 and 1.
     * Unlike the selection popup, every dismiss rewrites the label, for example to "6+1", and
     * refreshes.
     */
    private void initNumberPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (TrendUtil.getNameByCode(
                selectionNums.getName()).equals("")) {
            popupView = layoutInflater.inflate(R.layout.selection_number_daletou, null);
            numberPopup = new AmountPopupWindow(popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, "", true);
            numberPopup.setSelection(5, 2);
        } else {
            popupView = layoutInflater.inflate(R.layout.selection_number, null);
            numberPopup = new AmountPopupWindow(popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, "", true);
            numberPopup.setSelection(6, 1);
        }

        numberPopup.setTouchable(true);//设置SelectPicPopupWindow弹出窗体可点击
        numberPopup.setOutsideTouchable(true);
        numberPopup.setFocusable(true);
        numberPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框


        numberPopup.getContentView().setFocusableInTouchMode(true);
        numberPopup.getContentView().setFocusable(true);
        numberPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectNumView.setText(String.valueOf(numberPopup.selectedAmount) + "+" +
                        String.valueOf(numberPopup.selectedType));
                refreshOnShake(true);
            }

        });


    }


    /**
     * Does nothing unless both the type's shake flag and shakeEnabled are set. It vibrates for 50
     * ms only when asked to and when a vibrator was obtained.
     */
    public void refreshOnShake(boolean isTrue) {
        if (typeSupportsShake() && shakeEnabled) {
            if (isTrue && vibrator != null) {
                vibrator.vibrate(50);
            }
            this.refreshRandom();
        }
    }


    /**
     * The order matters. It clears the views and list, resets the index, lets the subclass
     * rebuild, fills labels item by item in mode 0, and finally applies the saved show-miss
     * preference, default false, to the rebuilt columns.
     */
    public void refreshRandom() {
        this.randNumsLayout.removeAllViews();
        this.numsViews.clear();
        this.currentIndex = 0;
        resetNumbers();
        // 重新填充
        applyNumbers(redNumbers, blueNumbers, matrixNumbers, 0);
        this.setShowDescription(PrefsManager.getInstance()
                .getBoolean("_vct_show_miss", false));

    }


    /**
     * Does nothing without results; otherwise it rebuilds the history rows from the last result to
     * the first, passing each one's list position. lotteryResults is only read here, so it must be
     * set before onCreateView to appear.
     */
    protected void showHistory() {
        if (this.hasHistory()) {
            latestLayout.removeAllViews();
            int i = this.lotteryResults.size() - 1;
            for (; i >= 0; i--) {
                this.latestLayout.addLatestView(NumsLatestLayout.createLatestView(
                        getActivity(), lotteryResults.get(i), i));
            }
        }
    }


    public boolean hasHistory() {
        return lotteryResults != null && lotteryResults.size() > 0;
    }




    /**
     * Offsets the popup left and up by two-thirds of the anchor size, using integer division: a
     * width of 90 gives 90 / 3 * 2 = 60, so x is -60.
     */
    private void showRandPopup() {
        if (selectionPopup != null) {
            selectionPopup.showAsDropDown(randNumView, -randNumView.getWidth() / 3 * 2, -randNumView.getHeight() / 3 * 2);
        }
    }

    private void showNumberPopup() {
        if (numberPopup != null) {
            numberPopup.showAsDropDown(selectNumView, -selectNumView.getWidth() / 3 * 2, -selectNumView.getHeight() / 3 * 2);
        }
    }

    /**
     * Builds ball_number as red list "+" blue list. Red 1,2,3 with blue 4,5 gives "1,2,3+4,5". Red
     * only gives "1,2,3+", blue only gives "+4,5", and neither gives "". It then opens the order
     * screen for a result with request code 100.
     */
    private void openCreateOrder() {
        String sball = "";
        String sblue = "";
        if (selectedRed != null && selectedRed.size() > 0) {
            for (int i = 0; i < this.selectedRed.size(); i++) {
                sball += this.selectedRed.get(i) + (i < this.selectedRed.size() - 1 ? "," : "");
            }
        }
        if (selectedBlue != null && selectedBlue.size() > 0) {
            for (int i = 0; i < this.selectedBlue.size(); i++) {
                sblue += this.selectedBlue.get(i) + (i < this.selectedBlue.size() - 1 ? "," : "");
            }
        }
        String redPart = !TextUtils.isEmpty(sball) ? sball + "+" : "";
        String ballNumber = !TextUtils.isEmpty(sblue) ? sball + "+" + sblue : redPart;

        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setMap(this.ballMap);
        Bundle bundle = new Bundle();
        bundle.putString("lottery_key", this.trendInfo.code);
        bundle.putString("ball_number", ballNumber);
        bundle.putSerializable("map", serializableMap);
        FragmentLauncher.launchForResult(getActivity(), 100,
                new FragmentSpec(NumberCreateDingDanFragment.class)
                        .withArguments(bundle));
    }


    /**
     * 设置是否显示遗漏
     *
     * @param isShow
     */
    protected void setShowDescription(boolean isShow) {
        // Pushes the same show-miss flag to every current column view.
        if (numsViews != null && numsViews.size() > 0) {
            for (int i = 0; i < numsViews.size(); i++) {
                numsViews.get(i).setNeedShowDes(isShow);
            }
        }

    }


    /**
     * Splits the first column's range "a-b" into {a, b}, so "1-35" gives {1, 35}. It throws if
     * there is no column or the range is malformed.
     */
    public int[] parseColumnRange(SelectionNums.TypeBean typeBean) {
        SelectionNums.TypeBean.ColumnBean columnBean = typeBean.getColumn().get(0);
        String[] rg = columnBean.getRange().split("-");
        return new int[]{Integer.parseInt(rg[0]), Integer.parseInt(rg[1])};
    }

    /**
     * Returns the lower bound of the first column's limit "min-max", so "1-6" gives 1.
     */
    public int firstColumnStart(SelectionNums.TypeBean typeBean) {
        SelectionNums.TypeBean.ColumnBean columnBean = typeBean.getColumn().get(0);
        String start = columnBean.getLimit().split("-")[0];
        return Integer.parseInt(start);
    }

    /**
     * Same for the second column, which must exist or get(1) throws.
     */
    public int secondColumnStart(SelectionNums.TypeBean typeBean) {
        SelectionNums.TypeBean.ColumnBean columnBean = typeBean.getColumn().get(1);
        String start = columnBean.getLimit().split("-")[0];
        return Integer.parseInt(start);
    }

    @Override
    public void onSensorChanged(SensorEvent arg0) {
        if (arg0 == null || arg0.sensor == null || arg0.values == null) {
            return;
        }
        try {
            float[] values = arg0.values;
            if (arg0.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // 手机晃动时开始刷新
                if (Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17
                        || Math.abs(values[2]) > 17) {
                    long now = System.currentTimeMillis();
                    if (now - lastShakeTime > 1000) {
                        lastShakeTime = now;
                        refreshOnShake(true);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Required by SensorEventListener; accuracy changes need no action here.
     */
    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }


    /**
     * Dispatches all registered clicks by view id. The filter save button uses the full
     * issue-and-confirm path when the source is "mynums", and saveWithoutFilter otherwise.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clean_btn) {
            this.resetAllColumns();
            this.clearSelection();
        } else if (id == R.id.save_btn) {
            confirmSelection(true);
        } else if (id == R.id.copy_btn) {
            confirmSelection(false);
        } else if (id == R.id.rand_num_view) {
            showRandPopup();
        } else if (id == R.id.shaking_btn) {
            this.refreshOnShake(true);
        } else if (id == R.id.select_num_view) {
            showNumberPopup();
        } else if (id == R.id.filter_btn) {
            confirmFilter();
        } else if (id == R.id.filter_save_btn) {
            if ("mynums".equals(getSource())) {
                confirmSelection(true);
            } else {
                saveWithoutFilter();
            }
        } else if (id == R.id.ll_number_selection) {
            openCreateOrder();
        }

    }

    /**
     * True when any type with style "2" defines three or more columns.
     */
    public boolean hasExtraColumn(SelectionNums selectionNums) {
        List<SelectionNums.TypeBean> type = selectionNums.getType();
        for (SelectionNums.TypeBean typeBean : type) {
            if (typeBean.getStyle().equals("2")) {
                List<SelectionNums.TypeBean.ColumnBean> column = typeBean.getColumn();
                if (column.size() >= 3) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Looks for any column with ball "blue" across all types; the break leaves only the inner
     * loop. The result counts only when the selection name passes the check below; otherwise the
     * method returns false.
     */
    public boolean hasBlueColumn(SelectionNums selectionNums) {
        List<SelectionNums.TypeBean> type = selectionNums.getType();
        boolean hasBlue = false;
        for (SelectionNums.TypeBean typeBean : type) {
            List<SelectionNums.TypeBean.ColumnBean> column = typeBean.getColumn();
            for (SelectionNums.TypeBean.ColumnBean columnBean : column) {
                if (columnBean.getBall().equals("blue")) {
                    hasBlue = true;
                    break;
                }
            }
        }
        if (!selectionNums.getName().equals("")) {
            return hasBlue;
        }
        return false;
    }

    /**
     * Read by the filter save button to choose between confirmSelection and saveWithoutFilter.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setNumbers(Numbers numbers) {
        this.numbers = numbers;
    }

}
