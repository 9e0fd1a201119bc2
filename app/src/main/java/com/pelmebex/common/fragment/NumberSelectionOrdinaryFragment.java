/*
 * Builds one NumsView per column of the current type bean and recomputes the bet count and the red
 * and blue pick lists after every tap, shake, build or reset. The bet count is the product over
 * the columns of C(selected, least), where least is the first number of the column's limit.
 * buildNums turns the picks into number-library text. That text is saved through MyNumsDbManager,
 * or put in the bundle sent to the filter page or returned to the caller. The base class must
 * already hold typeBean, selectionNums and lotteryConfig when onCreateView runs.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.kaijiangqixingcai.filter.QixingcaiFilterFragment;
import com.pelmebex.kotlin.stats.Analytics;

import java.util.Arrays;

import mango.common.navigation.FragmentLauncher;

/**
 * 普通/直选选号: one column per column of the type; a bet takes the column's least count ("6-33"
 * gives 6) from each column.
 */
public class NumberSelectionOrdinaryFragment extends NumsSelectionBaseClass {

    /**
     * Set by refreshSummary. More than 1 marks a multiple bet (type 1) when saving, building the
     * text or returning; otherwise it is a single bet (type 0).
     */
    private long betCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Style 2 hides the random-pick title, amount and ball controls.
        initViews(jixuanHaomaView, randNumView, selectNumView, 2);
        // The filter button shows only for the four lottery types listed in lotteryTypes.
        filterBtn.setVisibility(Arrays.asList(lotteryTypes).contains(lotteryType) ? View.VISIBLE : View.GONE);
        prepareNums();
        return rootView;
    }

    private static int least(SelectionNums.TypeBean.ColumnBean column) {
        // Splits on either a dash or a comma and takes the first piece, so "6-33" and "6,7" both
        // give 6.
        return Integer.parseInt(column.getLimit().split("[-,]")[0]);
    }

    /** The columns, with the numbers handed over (selectionStr) selected. */
    @Override
    protected void prepareNums() {
        numsLayout.removeAllViews();
        numsViews.clear();
        for (int i = 0; i < typeBean.getColumn().size(); i++) {
            SelectionNums.TypeBean.ColumnBean col = typeBean.getColumn().get(i);
            // A range "1-33" gives 1 and 33 as bounds. A column whose ball is "red" is drawn red.
            // Rows hold 7 numbers when the first column's maximum is 10 or more, else 10.
            String[] range = col.getRange().split("-");
            NumsView view = NumsView.create(getActivity());
            // The tag holds the column's ball colour; refreshSummary and buildNums read it to
            // route numbers to the blue list and to place "+".
            view.setTag(col.getBall());
            view.setRange(Integer.parseInt(range[0]), Integer.parseInt(range[1]), "red".equals(col.getBall()),
                    isTwoDigitRange(typeBean) ? 7 : 10);
            view.setHeader(col.getName(), col.getTips());
            // Numbers handed in are preselected only when selectionStr is non-empty.
            if (!TextUtils.isEmpty(selectionStr)) {
                applyColumnSelection(col, view, i);
            }
            view.setSelectionListener(new NumsView.SelectionListener() {
                @Override
                public void onNumberSelected(NumberView item, int index) {
                    refreshSummary();
                }
            });
            numsLayout.addView(view);
            numsViews.add(view);
        }
        // Runs once after building, so the counts already reflect any preselected numbers.
        refreshSummary();
    }

    /** 摇摇: each column picks its least count at random. */
    @Override
    public void generateRandom(boolean shake) {
        // Random picks run only when the type's shake flag is "1" and sensorEnabled is set.
        if (!isShakeEnabled() || !sensorEnabled) {
            return;
        }
        if (shake && vibrator != null) {
            vibrator.vibrate(50);
        }
        for (int i = 0; i < numsViews.size(); i++) {
            // View i lines up with column i of typeBean, because prepareNums builds them in the
            // same order.
            numsViews.get(i).randomSelect(least(typeBean.getColumn().get(i)));
        }
        refreshSummary();
    }

    /** Bets: the product over the columns of C(selected, least count); the picks for an order. */
    private void refreshSummary() {
        // Example: two columns with least counts 5 and 2, and 7 and 3 picked, give C(7,5)=21 times
        // C(3,2)=3, so 63 bets costing 126 元 at 2 元 each. A short column such as C(3,5) = 6/120 =
        // 0.05 rounds to 0 and zeroes the product.
        betCount = 1;
        // Rebuilt from scratch on each pass; the base class's openCreateOrder reads these lists.
        selectedRed.clear();
        selectedBlue.clear();
        for (int i = 0; i < numsViews.size(); i++) {
            betCount *= combinations(numsViews.get(i).getSelectCount(), least(typeBean.getColumn().get(i)));
            for (NumberView number : numsViews.get(i).getSubItems()) {
                if (number.isSelected()) {
                    ("blue".equals(numsViews.get(i).getTag()) ? selectedBlue : selectedRed).add(number.getText().toString());
                }
            }
        }
        // Copied into the base field that onReturnNums checks against the 10000-bet cap.
        selectedBetCount = betCount;
        hasSelectedView.setText("共" + betCount + "注" + betCount * 2 + "元");
        // The filter bar repeats the same summary text.
        hasFilterView.setText(hasSelectedView.getText());
    }

    /**
     * The numbers as the number library reads them: a single bet "1,2,3" or "01,02+03", a multiple
     * bet of a digit lottery one group per place "(1,2)(3)(4)", of the others "01,02,03+04,05".
     */
    private String buildNums() {
        // The bracketed per-place form is used only for a multiple bet in a digit lottery.
        boolean groups = betCount > 1 && TrendUtil.isInDigitCodes(lotteryConfig.code);
        String nums = "";
        for (int i = 0; i < numsViews.size(); i++) {
            String column = "";
            for (NumberView number : numsViews.get(i).getSubItems()) {
                if (number.isSelected()) {
                    column += (column.isEmpty() ? "" : ",") + number.getText();
                }
            }
            // Example: red 01,02 then blue 03 as a single bet give "01,02+03". A digit lottery
            // with 1,2 / 3 / 4 picked gives "(1,2)(3)(4)".
            nums += groups ? "(" + column + ")" : (i == 0 ? "" : "blue".equals(numsViews.get(i).getTag()) ? "+" : ",") + column;
        }
        return nums;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void clearSelected() {
        // The base's clearNumsViews has already cleared the views, so only the summary and pick
        // lists need recomputing.
        refreshSummary();
    }

    @Override
    protected boolean hasSelected() {
        for (NumsView view : numsViews) {
            if (view.getSelectCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The type's message for the first column with fewer numbers than a bet takes, else "". */
    @Override
    protected String getSelectionError() {
        for (int i = 0; i < numsViews.size(); i++) {
            // Returns the error text of the first column with too few picks; "" lets the caller go
            // on to save, copy or filter.
            if (numsViews.get(i).getSelectCount() < least(typeBean.getColumn().get(i))) {
                return typeBean.getColumn().get(i).getError();
            }
        }
        return "";
    }

    @Override
    protected void saveSelected() {
        // pendingIssue is filled by the time this runs, because saveNums either finds it set or
        // calls here only from the issue dialog's accept button.
        Numbers number = new Numbers(lotteryConfig.code, pendingIssue, betCount > 1 ? 1 : 0, buildNums());
        new MyNumsDbManager(getActivity()).insertNumbers(MyNumsDbManager.getTableName(), number);
        Analytics.INSTANCE.trackElementClick("", "选号页保存", new String[]{"选号方式", "普通"});
        CommonUtils.showToast("已成功保存选号, 可到'号码库'查看", getActivity());
    }

    @Override
    protected String getCopyText() {
        String result = lotteryConfig.name + "选号: ";
        for (int i = 0; i < numsViews.size(); i++) {
            // One line per column: the column name, then its picked numbers, each followed by two
            // spaces.
            result += "\n" + typeBean.getColumn().get(i).getName() + ":";
            for (NumberView number : numsViews.get(i).getSubItems()) {
                if (number.isSelected()) {
                    result += number.getText() + "  ";
                }
            }
        }
        Analytics.INSTANCE.trackElementClick("", "选号页复制", new String[]{"选号方式", "普通"});
        return result;
    }

    private Bundle numsBundle() {
        Bundle bundle = new Bundle();
        // The same bundle feeds the filter page launch and the result returned to the caller.
        bundle.putString(NumberSelectionMainFragment.LOTTERY_KEY_ARG, lotteryConfig.code);
        bundle.putInt(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG, betCount > 1 ? 1 : 0);
        bundle.putString(NumberSelectionMainFragment.NUMS_ARG, buildNums());
        bundle.putString("issue", pendingIssue);
        bundle.putString("issue_format", selectionNums.getIssue());
        return bundle;
    }

    @Override
    protected void onAddNums() {
        FragmentLauncher.launch(getActivity(), QixingcaiFilterFragment.class, numsBundle());
    }

    @Override
    protected void onReturnNums() {
        // Returning is refused above 10000 bets; the dialog explains the limit.
        if (selectedBetCount > 10000) {
            showMessageDialog("选号注数不可超过1万注");
        } else {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtras(numsBundle()));
            getActivity().finish();
        }
    }
}
