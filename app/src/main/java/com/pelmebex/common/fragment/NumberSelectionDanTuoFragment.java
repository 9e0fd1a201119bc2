/*
 * Builds a number-picking screen with one NumsView column per column of typeBean, and tags each
 * column red, blue, dan or tuo from the column data. Those tags then drive the saved string, the
 * copy text, the bet-count summary and the validation message. buildSelectionViews must run before
 * the other methods, because each of them reads numsViews and its tags; onCreateView and
 * prepareNums both call it. Every selection change calls refreshSummary, which also stores the
 * selectedBetCount that onReturnNums checks. The shake handler and the column header buttons fill
 * columns at random, and the 组三 play keeps slot positions between calls in the index fields.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.kaijiangqixingcai.filter.QixingcaiFilterFragment;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;

/**
 * The class-level onNumberSelected is empty. Selection changes are handled by the listener that
 * buildSelectionViews attaches to each column.
 */
public class NumberSelectionDanTuoFragment extends NumsSelectionBaseClass implements NumsView.SelectionListener {

    /**
     * 组三摇奖时使用的位置，11 表示尚未设置
     */
    int lastSelectedIndex = 11;

    /**
     * 组三两列的摇奖位置，11 表示尚未设置
     */
    int slotStateLeft = 11;
    /**
     * Set from the value pickSlot returns when the header button of column 0 is clicked in 组三.
     * While it is still 11, a click on column 1 also locks column 0.
     */
    int slotStateRight = 11;

    /**
     * 填充选号页面的主视图内容;
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // filterBtn visibility only depends on lotteryConfig.code, so it is set once before the
        // columns are built.
        updateTypeVisibility();
        buildSelectionViews();
        initViews(jixuanHaomaView, randNumView, selectNumView, 2);
        // This zero text stays on hasFilterView when selectionStr is empty, because
        // refreshSummaryText then writes only hasSelectedView.
        hasFilterView.setText("共0注0元");
        refreshSummaryText();

        return rootView;

    }

    /**
     * 根据当前彩种设置 filterBtn 的可见性
     */
    private void updateTypeVisibility() {
        boolean needShow = false;
        for (int i = 0; i < lotteryTypes.length; i++) {

            // filterBtn is shown only for a lottery among lotteryTypes; any other lottery
            // hides it.
            if (lotteryTypes[i] == TrendUtil.findTypeByCode(lotteryConfig.code)) {

                // The first match is enough to show the button, so the search stops there.
                needShow = true;
                break;
            }
        }
        if (needShow) {
            filterBtn.setVisibility(View.VISIBLE);

        } else {
            filterBtn.setVisibility(View.GONE);

        }

    }

    private void refreshSummaryText() {

        // A non-empty selectionStr means selections were restored in buildSelectionViews, so the
        // summary is computed from them. Otherwise the zero text is shown.
        if (!TextUtils.isEmpty(selectionStr)) {
            refreshSummary();
        } else {
            hasSelectedView.setText("共0注0元");
        }

    }

    /**
     * 摇奖响应事件
     */
    @Override
    public void generateRandom(boolean fromShakeEvent) {
        // Returns with no effect when shaking is disabled or the sensor is off, so there is
        // neither a vibration nor a reselection.
        if (!isShakeEnabled() || !sensorEnabled) {
            return;
        }

        if (fromShakeEvent && vibrator != null)
            vibrator.vibrate(50);

        // Every column is cleared first, so the picks below start from empty. A play other than 组三
        // or 组六 finishes with every column empty.
        if (numsViews != null && numsViews.size() > 0) {
            for (NumsView view : numsViews) {
                view.clearSelection(true);
            }
            for (int i = 0; i < numsViews.size(); i++) {

                final NumsView view = numsViews.get(i);

                if ((typeBean.getName()).equals("组三")) {
                    // lastSelectedIndex is threaded through the columns in order, so the value
                    // column 0 returns is what column 1 starts from. It begins at 11 and is kept
                    // across shakes.
                    lastSelectedIndex = view.adjustSlot(lastSelectedIndex);

                } else if ((typeBean.getName()).equals("组六")) {
                    view.randomSelect(getFirstColumnMin(typeBean));
                }
            }

        }
    }

    /**
     * 胆拖选号主体页面初始化
     */
    protected void buildSelectionViews() {

        // Removing the old views and clearing numsViews first stops a rebuild from prepareNums
        // from stacking duplicate columns. Position i in numsViews matches column i of typeBean,
        // and handleColumnClick and getSelectionError rely on that.
        numsLayout.removeAllViews();
        numsViews.clear();

        for (int i = 0; i < typeBean.getColumn().size(); i++) {

            SelectionNums.TypeBean.ColumnBean col = typeBean.getColumn().get(i);

            NumsView view = NumsView.create(getActivity());
            // A red ball with a non-empty dan becomes red_dan, one with a non-empty tuo becomes
            // red_tuo, and otherwise the column is plain red. Every other method in this class
            // matches on these exact tag strings.
            if ((col.getBall().equals("red"))) {
                if (!TextUtils.isEmpty(col.getDan())) {
                    view.setTag("red_dan");
                    if (TrendUtil.getNameByCode(lotteryConfig.code).equals("燕赵风采好运彩2")) {
                        // For the lottery named here, the red dan column accepts only one number.
                        // The same rule is applied again after each change in the listener below.
                        view.setSelectAmountMax(1);
                    } else {
                        // Red dan columns are capped by getFirstColumnMax for the current play.
                        view.setSelectAmountMax(getFirstColumnMax(typeBean));
                    }
                } else if (!TextUtils.isEmpty(col.getTuo())) {
                    view.setTag("red_tuo");
                } else {
                    view.setTag("red");
                }

                // Bounds come from getRangeBounds. The last argument is 7 or 10, depending on
                // isTwoDigitRange.
                view.setRange(getRangeBounds(typeBean)[0], getRangeBounds(typeBean)[1], true, (isTwoDigitRange(typeBean) ? 7 : 10));
                // Earlier selections are restored into each column only when selectionStr is set.
                if (!TextUtils.isEmpty(selectionStr)) {
                    // applyColumnSelection receives the column index i along with the column data
                    // and its view.
                    applyColumnSelection(col, view, i);
                }
            } else {
                if (!TextUtils.isEmpty(col.getDan())) {
                    view.setTag("blue_dan");
                    // A blue dan column always accepts at most one number.
                    view.setSelectAmountMax(1);

                } else if (!TextUtils.isEmpty(col.getTuo())) {
                    view.setTag("blue_tuo");
                } else {
                    view.setTag("blue");
                }

                // Blue bounds come from getRangeByIndex with false, unlike the red columns.
                view.setRange(getRangeByIndex(typeBean, false)[0], getRangeByIndex(typeBean, false)[1], false,
                        (isTwoDigitRange(typeBean) ? 7 : 10));
                if (!TextUtils.isEmpty(selectionStr)) {
                    applyColumnSelection(col, view, i);
                }

            }

            // Headers in the 胆拖 play get no random-pick button. Every other play gets the yao
            // drawable with a click handler for that column.
            if (typeBean.getName().equals("胆拖")) {
                view.setHeader(typeBean.getColumn().get(i).getName(), typeBean.getColumn().get(i).getTips());
            } else {
                // A final copy of i is needed because the anonymous listener cannot capture the
                // loop variable, which keeps changing.
                final int columnIndex = i;
                view.setHeader(typeBean.getColumn().get(i).getName(), typeBean.getColumn().get(i).getTips(),
                        R.drawable.yao,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (vibrator != null)
                                    vibrator.vibrate(50);
                                handleColumnClick(columnIndex);
                            }
                        });
            }

            // Each column gets its own listener, so a change in any column refreshes the summary
            // and then updates that column's dan or tuo partner.
            view.setSelectionListener(new NumsView.SelectionListener() {

                @Override
                public void onNumberSelected(NumberView numberView, int selected) {
                    refreshSummary();

                    // 胆码与拖码互相同步：一侧选中的号码在另一侧更新
                    if (view.getTag().equals("red_dan")) {
                        for (NumsView numsView : numsViews) {
                            if ("red_tuo".equals(numsView.getTag())) {
                                // The partner receives this column's selectIndexes. It is then
                                // told which number toggled, together with the negation of that
                                // number's new selected state.
                                numsView.selectIndexes = view.getSelectIndexs();
                                numsView.onPartnerItemChanged(selected, !numberView.isSelected());

                            }
                        }
                        // The cap is set again after syncing, using the same rule as when the
                        // column was built.
                        view.setSelectAmountMax(TrendUtil.getNameByCode(lotteryConfig.code).equals("燕赵风采好运彩2") ? 1 : getFirstColumnMax(typeBean));
                    } else if (view.getTag().equals("red_tuo")) {
                        for (NumsView numsView : numsViews) {
                            if ("red_dan".equals(numsView.getTag())) {
                                numsView.selectIndexes = view.getSelectIndexs();
                                numsView.onPartnerItemChanged(selected, !numberView.isSelected());
                            }
                        }

                    } else if (view.getTag().equals("blue_dan")) {
                        for (NumsView numsView : numsViews) {
                            if ("blue_tuo".equals(numsView.getTag())) {
                                numsView.selectIndexes = view.getSelectIndexs();
                                numsView.onPartnerItemChanged(selected, !numberView.isSelected());

                            }
                        }
                    } else if (view.getTag().equals("blue_tuo")) {
                        for (NumsView numsView : numsViews) {
                            if ("blue_dan".equals(numsView.getTag())) {
                                numsView.selectIndexes = view.getSelectIndexs();
                                numsView.onPartnerItemChanged(selected, !numberView.isSelected());

                            }

                        }
                    }

                }

            });

            // The view is added to the layout and to numsViews in the same order, which keeps
            // screen order and list index equal.
            numsLayout.addView(view);
            numsViews.add(view);
        }

    }

    /**
     * 列头摇奖按钮点击：组三时按列锁定并选取位置，其余情况重新生成所有列
     */
    public void handleColumnClick(int columnIndex) {

        // For 组三, this reads indexes 0 and 1, so that play needs at least two columns. columnIndex
        // is the position in numsViews, which matches the column order built in
        // buildSelectionViews.
        if (numsViews != null && numsViews.size() > 0) {

            if ((typeBean.getName()).equals("组三")) {
                numsViews.get(columnIndex).setLocked(true); // 首先锁定自身
                if (columnIndex == 0) {

                    // Column 1 is locked only while slotStateLeft still holds 11, meaning it has
                    // not been set.
                    numsViews.get(1).setLocked(slotStateLeft == 11);

                } else {

                    numsViews.get(0).setLocked(slotStateRight == 11);

                }
                if (columnIndex == 0)

                {
                    // The clicked column sees both current states. Its result is stored in the
                    // state for the opposite side: a click on column 0 updates slotStateRight, and
                    // a click on column 1 updates slotStateLeft.
                    slotStateRight = numsViews.get(columnIndex).pickSlot(slotStateLeft, slotStateRight);
                } else {
                    slotStateLeft = numsViews.get(columnIndex).pickSlot(slotStateLeft, slotStateRight);
                }

            } else {

                for (NumsView view : numsViews) {
                    view.clearSelection(true);
                }
                // Outside 组三, the header button clears every column and then re-applies the
                // random selection for the current play.
                for (NumsView view : numsViews) {
                    view.randomSelect(getFirstColumnMin(typeBean));
                }
            }
        }
    }

    @Override
    protected void saveSelected() {

        String nums = buildSelectionString();

        // The save type is 2 by default, 3 for 组三 and 4 for 组六. It is stored with the code,
        // pendingIssue and the string from buildSelectionString.
        int saveType = 2;
        if ((typeBean.getName()).equals("组三")) {
            saveType = 3;
        } else if ((typeBean.getName()).equals("组六")) {
            saveType = 4;
        }

        Numbers number = new Numbers(lotteryConfig.code, pendingIssue, saveType, nums);
        // A new manager is created on every save, and each call inserts one more row into the
        // getTableName table.
        MyNumsDbManager myNumsDbManager = new MyNumsDbManager(getActivity());
        myNumsDbManager.insertNumbers(MyNumsDbManager.getTableName(), number);
        Analytics.INSTANCE.trackElementClick("", "选号页保存", new String[]{"选号方式", "胆拖"});
        CommonUtils.showToast("已成功保存选号, 可到'号码库'查看", getActivity());

    }

    /**
     * 获取选号字符串：以红+蓝+形成号码样式
     */
    protected String buildSelectionString() {

        // Parts are written in numsViews order. red and red_dan write their numbers with no
        // separator. red_tuo always writes "&" (or "+" in 组三), even when it is empty. blue_dan and
        // blue write "+" only when something is selected. blue_tuo always writes "&". Example:
        // red_dan 03,07, red_tuo 11,15, blue_dan 02 and blue_tuo 05,09 give
        // "03,07&11,15+02&05,09".
        String danTuoString = "";

        if (numsViews != null && numsViews.size() > 0) {

            for (NumsView view : numsViews) {

                if (("red").equals(view.getTag())) {

                    ArrayList<NumberView> numberViews = view.getSubItems();

                    // Selected items are gathered first so that the test i < size-1 can spot the
                    // last one. This puts commas only between numbers, never after the last.
                    ArrayList<NumberView> itemsSelected = new ArrayList<NumberView>();
                    for (int i = 0; i < numberViews.size(); i++) {
                        if (numberViews.get(i).isSelected()) {
                            itemsSelected.add(numberViews.get(i));
                        }
                    }
                    for (int i = 0; i < itemsSelected.size(); i++) {

                        NumberView number = itemsSelected.get(i);

                        if (number != null && number.isSelected()) {

                            danTuoString += number.getText() + (i < itemsSelected.size() - 1 ? "," : "");
                        }
                    }

                } else if (("red_dan").equals(view.getTag())) {

                    ArrayList<NumberView> numberViews = view.getSubItems();

                    ArrayList<NumberView> itemsSelected = new ArrayList<NumberView>();
                    for (int i = 0; i < numberViews.size(); i++) {
                        if (numberViews.get(i).isSelected()) {
                            itemsSelected.add(numberViews.get(i));
                        }
                    }
                    for (int i = 0; i < itemsSelected.size(); i++) {

                        NumberView number = itemsSelected.get(i);

                        if (number != null && number.isSelected()) {

                            danTuoString += number.getText() + (i < itemsSelected.size() - 1 ? "," : "");
                        }
                    }

                } else if (("red_tuo").equals(view.getTag())) {//红拖的分隔符

                    if ((typeBean.getName()).equals("组三")) {
                        // In 组三, "+" separates the red_dan part (shown as 重码) from the red_tuo
                        // part (单码). Other plays use "&".
                        danTuoString += "+";

                    } else {
                        danTuoString += "&";
                    }

                    ArrayList<NumberView> numberViews = view.getSubItems();

                    ArrayList<NumberView> itemsSelected = new ArrayList<NumberView>();
                    for (int i = 0; i < numberViews.size(); i++) {
                        if (numberViews.get(i).isSelected()) {
                            itemsSelected.add(numberViews.get(i));
                        }
                    }

                    for (int i = 0; i < itemsSelected.size(); i++) {

                        NumberView number = itemsSelected.get(i);

                        if (number != null && number.isSelected()) {

                            danTuoString += number.getText() + (i < itemsSelected.size() - 1 ? "," : "");
                        }
                    }

                } else if (("blue_dan").equals(view.getTag())) {
                    ArrayList<NumberView> numberViews = view.getSubItems();

                    ArrayList<NumberView> itemsSelected = new ArrayList<NumberView>();
                    for (int i = 0; i < numberViews.size(); i++) {
                        if (numberViews.get(i).isSelected()) {
                            itemsSelected.add(numberViews.get(i));
                        }

                    }

                    if (itemsSelected.size() > 0) {
                        danTuoString += "+";
                    }

                    for (int i = 0; i < itemsSelected.size(); i++) {

                        NumberView number = itemsSelected.get(i);

                        if (number != null && number.isSelected()) {

                            danTuoString += number.getText() + (i < itemsSelected.size() - 1 ? "," : "");
                        }
                    }

                } else if (("blue_tuo").equals(view.getTag())) {

                    danTuoString += "&";
                    ArrayList<NumberView> numberViews = view.getSubItems();

                    ArrayList<NumberView> itemsSelected = new ArrayList<NumberView>();
                    for (int i = 0; i < numberViews.size(); i++) {
                        if (numberViews.get(i).isSelected()) {
                            itemsSelected.add(numberViews.get(i));
                        }

                    }
                    for (int i = 0; i < itemsSelected.size(); i++) {

                        NumberView number = itemsSelected.get(i);

                        if (number != null && number.isSelected()) {

                            danTuoString += number.getText() + (i < itemsSelected.size() - 1 ? "," : "");
                        }
                    }
                } else if (("blue").equals(view.getTag())) {

                    ArrayList<NumberView> numberViews = view.getSubItems();

                    ArrayList<NumberView> itemsSelected = new ArrayList<NumberView>();
                    for (int i = 0; i < numberViews.size(); i++) {
                        if (numberViews.get(i).isSelected()) {
                            itemsSelected.add(numberViews.get(i));
                        }

                    }

                    if (itemsSelected.size() > 0) {
                        danTuoString += "+";
                    }

                    for (int i = 0; i < itemsSelected.size(); i++) {

                        NumberView number = itemsSelected.get(i);

                        if (number != null && number.isSelected()) {

                            danTuoString += number.getText() + (i < itemsSelected.size() - 1 ? "," : "");
                        }
                    }
                }
            }

        }

        return danTuoString;
    }

    /**
     * 获取选号页面内容，用于复制：彩种名称及各区域已选号码
     */
    @Override
    protected String getCopyText() {

        // The text starts with the lottery name. A labelled line is added for each recognised tag,
        // and in 组三 the red dan and tuo columns get their own labels. Each selected number is
        // followed by two spaces.
        String result = lotteryConfig.name + "选号: ";

        if (numsViews != null && numsViews.size() > 0) {

            for (int i = 0; i < numsViews.size(); i++) {

                final NumsView view = numsViews.get(i);
                if (view.getTag().equals("red")) {
                    result += "\n红球:";
                } else if (view.getTag().equals("blue")) {
                    result += "\n蓝球:";
                } else if (view.getTag().equals("red_dan")) {
                    if (typeBean.getName().equals("组三")) {
                        result += "\n重码:";
                    } else {
                        result += "\n红球胆码:";
                    }
                } else if (view.getTag().equals("red_tuo")) {
                    if (typeBean.getName().equals("组三")) {
                        result += "\n单码:";
                    } else {

                        result += "\n红球拖码:";

                    }
                } else if (view.getTag().equals("blue_dan")) {
                    result += "\n蓝球胆码:";
                } else if (view.getTag().equals("blue_tuo")) {
                    result += "\n蓝球拖码:";
                }

                for (NumberView number : view.getSubItems()) {
                    if (number.isSelected()) {
                        result += number.getText() + "  ";
                    }
                }

            }
        }

        // result always contains at least the name and "选号: ", so the click is tracked on every
        // call.
        if (!TextUtils.isEmpty(result)) {
            Analytics.INSTANCE.trackElementClick("", "选号页复制", new String[]{"选号方式", "胆拖"});

        }

        return result;

    }

    protected String buildDanTuoString() {

        // Selections go into four buckets that are always joined as red dan, red tuo, blue, blue
        // tuo, whatever the column order. Blue and blue_dan share one bucket that starts with "+".
        // Example: red_dan 03,07 gives "03,07," and then "03,07"; red_tuo 11 gives "&11,"; blue 02
        // gives "+02,". The result is "03,07&11+02".
        String danNum = "";
        String tuoNumRed = "";
        String dan = "";
        String tuoNum = "";
        String danTuoString = "";
        if (numsViews != null && numsViews.size() > 0) {
            for (int i = 0; i < numsViews.size(); i++) {
                final NumsView view = numsViews.get(i);
                if (view.getTag().equals("red_dan")) {
                    for (NumberView number : view.getSubItems()) {
                        if (number.isSelected()) {
                            danNum += (number.getText() + ",");
                        }
                    }
                    if (!TextUtils.isEmpty(danNum)) {
                        danNum = danNum.substring(0, danNum.length() - 1);
                    }
                } else if (view.getTag().equals("red_tuo")) {
                    // The separator is added before any number. When nothing is selected, the
                    // substring that trims the trailing comma removes this "&" instead, leaving an
                    // empty bucket; blue "+" and blue tuo "&" behave the same way.
                    tuoNumRed += "&";
                    for (NumberView number : view.getSubItems()) {
                        if (number.isSelected()) {
                            tuoNumRed += (number.getText() + ",");
                        }
                    }
                    if (!TextUtils.isEmpty(tuoNumRed)) {
                        tuoNumRed = tuoNumRed.substring(0, tuoNumRed.length() - 1);
                    }
                } else if (view.getTag().equals("blue_dan")) {
                    dan += "+";
                    for (NumberView number : view.getSubItems()) {
                        if (number.isSelected()) {
                            dan += (number.getText() + ",");
                        }
                    }
                    if (!TextUtils.isEmpty(dan)) {
                        dan = dan.substring(0, dan.length() - 1);
                    }

                } else if (view.getTag().equals("blue_tuo")) {

                    tuoNum += "&";
                    for (NumberView number : view.getSubItems()) {
                        if (number.isSelected()) {
                            tuoNum += (number.getText() + ",");
                        }
                    }
                    if (!TextUtils.isEmpty(tuoNum)) {
                        tuoNum = tuoNum.substring(0, tuoNum.length() - 1);
                    }

                } else if (view.getTag().equals("blue")) {

                    dan += "+";
                    for (NumberView number : view.getSubItems()) {
                        if (number.isSelected()) {
                            dan += (number.getText() + ",");
                        }
                    }
                    if (!TextUtils.isEmpty(dan)) {
                        dan = dan.substring(0, dan.length() - 1);
                    }

                }

            }


            danTuoString += (TextUtils.isEmpty(danNum) ? "" : danNum) + (TextUtils.isEmpty(tuoNumRed) ? "" : tuoNumRed) + (TextUtils.isEmpty(dan) ? "" : dan)
                    + (TextUtils.isEmpty(tuoNum) ? "" : tuoNum);
        }
        return danTuoString;
    }

    /**
     * 选号页面底部已选文字内容
     */
    protected void refreshSummary() {
        // Selected counts are summed per tag, and the bet count below is then derived from them.
        int danBall = 0;
        int tuoBall = 0;
        int danBule = 0;
        int tuoBule = 0;
        int selectRed = 0;
        int selectBule = 0;

        if (numsViews != null && numsViews.size() > 0) {

            for (NumsView view : numsViews) {

                if (view.getTag().equals("red")) {
                    selectRed += view.getSelectCount();
                } else if (view.getTag().equals("blue")) {
                    selectBule += view.getSelectCount();
                } else if (view.getTag().equals("red_dan")) {
                    danBall += view.getSelectCount();
                } else if (view.getTag().equals("red_tuo")) {
                    tuoBall += view.getSelectCount();
                } else if (view.getTag().equals("blue_dan")) {
                    danBule += view.getSelectCount();
                } else if (view.getTag().equals("blue_tuo")) {
                    tuoBule += view.getSelectCount();

                }
            }

        }
        // The formula is chosen by the lottery name from lotteryConfig.code. The first branch that
        // matches is the one used.
        long zhushu = 0;
        if (TrendUtil.getNameByCode(lotteryConfig.code).equals("大乐透")) {

            // All four dan and tuo groups need at least one number; otherwise the count is 0.
            if (danBall == 0 || tuoBall == 0 || danBule == 0 || tuoBule == 0) {

                zhushu = 0;
            } else {
                // The red tuo numbers fill the places the dan numbers leave open. For example,
                // with danBall 2 and getSecondColumnMin returning 5, this becomes
                // combinations(tuoBall, 3) times combinations(tuoBule, getThirdColumnMin).
                zhushu = combinations(tuoBall, getSecondColumnMin(typeBean) - danBall) * combinations(tuoBule, getThirdColumnMin(typeBean));

            }

        } else if (TrendUtil.getNameByCode(lotteryConfig.code).equals("福彩3D") || TrendUtil.getNameByCode(lotteryConfig.code).equals("排列三")) {
            if ((typeBean.getName()).equals("组六")) {
                if (selectRed == 0) {
                    zhushu = 0;
                } else {
                    zhushu = combinations(selectRed, 3);
                }

            } else {
                if (danBall == 0 || tuoBall == 0) {

                    zhushu = 0;
                } else {
                    // Here the count is the product of the two single-pick combinations of the 重码
                    // and 单码 columns.
                    zhushu = combinations(danBall, 1) * combinations(tuoBall, 1);
                }
            }
        } else if (TrendUtil.getNameByCode(lotteryConfig.code).equals("双色球") || TrendUtil.getNameByCode(lotteryConfig.code).equals("大乐透")
                || TrendUtil.getNameByCode(lotteryConfig.code).equals("东方6+1")
                || TrendUtil.getNameByCode(lotteryConfig.code).equals("浙江体彩6加1")
                || TrendUtil.getNameByCode(lotteryConfig.code).equals("黑龙江体彩6+1")
                || TrendUtil.getNameByCode(lotteryConfig.code).equals("黑龙江P62")) {
            // These lotteries check only the plain blue count and the red tuo count. The blue
            // factor uses selectBule, not the blue dan and tuo counts.
            if (selectBule == 0 || tuoBall == 0) {
                zhushu = 0;
            } else {
                zhushu = combinations(tuoBall, getSecondColumnMin(typeBean) - danBall) * combinations(selectBule, getThirdColumnMin(typeBean));
            }
        } else {

            if (danBall == 0 || tuoBall == 0) {

                zhushu = 0;
            } else {
                zhushu = combinations(tuoBall, getSecondColumnMin(typeBean) - danBall);
            }
        }

        // The amount shown is zhushu * 2. For example, 6 bets give "共6注12元". The string is HTML
        // because Html.fromHtml renders the font colours.
        String danTuoString = "";
        if (TrendUtil.getNameByCode(lotteryConfig.code).equals("福彩3D") || TrendUtil.getNameByCode(lotteryConfig.code).equals("排列三")) {
            if ((typeBean.getName()).equals("组六")) {
                danTuoString = "已选：<font color = \"red\">红球" + selectRed + "个</font>  共" + zhushu + "注" + zhushu * 2 + "元";
            } else {

                danTuoString = "已选：<font color=\"red\">红球重码" + danBall + "个</font><font color=\"red\">  红球胆码" + tuoBall + "个</font>  共" + zhushu + "注" + zhushu * 2 + "元";
            }


        } else {

            if (TrendUtil.getNameByCode(lotteryConfig.code).equals("双色球")) {
                danTuoString = "已选：<font color = \"red\"> 红胆" + danBall + "个</font><font color = \"red\">  红拖" + tuoBall + "个</font><font color = \"blue\">  蓝球" + selectBule + "个</font>  共" + zhushu + "注" + zhushu * 2 + "元";

            } else if (TrendUtil.getNameByCode(lotteryConfig.code).equals("大乐透")) {
                danTuoString = "已选：<font color = \"red\"> 红胆" + danBall + "个</font><font color = \"red\">  红拖" + tuoBall + "个</font><font color = \"blue\">  蓝胆" + danBule + "个</font><font color = \"blue\">  蓝拖" + tuoBule + "个</font>  共" + zhushu + "注" + zhushu * 2 + "元";
            } else {
                danTuoString = "已选：<font color = \"red\"> 红胆" + danBall + "个</font><font color = \"red\">  红拖" + tuoBall + "个</font>  共" + zhushu + "注" + zhushu * 2 + "元";
            }

        }

        // hasFilterView is always updated. hasSelectedView is updated only when visible.
        hasFilterView.setText(Html.fromHtml(danTuoString));
        if (hasSelectedView.getVisibility() == View.VISIBLE) {
            // selectedBetCount is updated only while hasSelectedView is visible. onReturnNums checks
            // the bet count from the last visible refresh.
            selectedBetCount = zhushu;
            hasSelectedView.setText(Html.fromHtml(danTuoString));
        }

    }

    /**
     * Intentionally empty: each column's own listener from buildSelectionViews handles selection
     * changes.
     */
    @Override
    public void onNumberSelected(NumberView numberView, int selected) {

    }

    /**
     * 每个选号区域都至少选了一个号码时返回 true
     */
    @Override
    protected boolean hasSelected() {
        // A null or empty numsViews has nothing to fail, so the method returns true.
        if (numsViews != null) {

            for (NumsView numsView : numsViews) {

                if (numsView.getSelectCount() <= 0) {
                    return false;
                }
            }

        }

        return true;
    }

    /** Builds the columns again, empty. */
    @Override
    protected void prepareNums() {
        buildSelectionViews();
    }

    @Override
    protected String getTitle() {
        // This screen returns null as its title.
        return null;
    }

    /**
     * Nothing is cleared here; the columns are reset by rebuilding them in prepareNums.
     */
    @Override
    protected void clearSelected() {

    }

    /**
     * 校验当前选号是否满足胆拖规则，返回提示文字，满足时为空字符串
     */
    @Override
    protected String getSelectionError() {
        // Columns are checked in order, and each failing check overwrites noticeString. The
        // returned message therefore comes from the last failing column, and an empty string means
        // every check passed.
        String noticeString = "";
        if (numsViews != null && numsViews.size() > 0) {

            for (int i = 0; i < numsViews.size(); i++) {

                final NumsView view = numsViews.get(i);
                if (view.getTag().equals("red_dan")) {

                    if (view.getSelectCount() <= 0) {
                        noticeString = "需要选择1～" + getFirstColumnMax(typeBean) + "个红球胆码!";
                    }
                } else if (view.getTag().equals("red_tuo")) {

                    if (view.getSelectCount() <= 0) {
                        noticeString = "请选择至少1个红球拖码";
                    } else if (!TrendUtil.getNameByCode(lotteryConfig.code).equals("福彩3D") && !TrendUtil.getNameByCode(lotteryConfig.code).equals("排列三")) {
                        // Columns 0 and 1 are read by position, not by tag, and are taken as red
                        // dan and red tuo. Example: with getFirstColumnMax at 5, picks of 2 and 3
                        // make 5, which is not above 5, so the message asks for 6.
                        int first = (numsViews.get(0)).getSelectCount();
                        int totalDan = first + (numsViews.get(1)).getSelectCount();
                        if (totalDan <= getFirstColumnMax(typeBean)) {
                            noticeString = "红球胆码加红球拖码至少为" + (getFirstColumnMax(typeBean) + 1) + "个号码";
                        }
                    }
                } else if (view.getTag().equals("blue_dan")) {
                    if (view.getSelectCount() <= 0) {

                        noticeString = "需要至少选择1个蓝球胆码";

                    }
                } else if (view.getTag().equals("blue_tuo")) {

                    if (view.getSelectCount() <= 0) {
                        noticeString = "需要至少选择1个蓝球拖码";
                    } else {
                        // The column just before blue_tuo is taken as its blue dan. Example: 0 dan
                        // and 1 tuo make 1, which is below 2, so the message appears.
                        int firstNum = (numsViews.get(i - 1)).getSelectCount();
                        int totalZu = firstNum + view.getSelectCount();
                        if (totalZu < 2) {
                            noticeString = "蓝球胆码加蓝球拖码至少为2个号码";
                        }
                    }
                } else if (view.getTag().equals("red")) {
                    if ((typeBean.getName()).equals("组六")) {

                        // In 组六, the plain red column needs at least 3 numbers.
                        if (view.getSelectCount() < 3) {
                            noticeString = "至少选择3个号码";
                        }

                    }
                }

            }
        }
        return noticeString;
    }

    @Override
    protected void onAddNums() {
        Bundle bundle = new Bundle();
        // The filter screen receives the lottery code, type 2, the bucket-ordered string from
        // buildDanTuoString, pendingIssue and the issue format of selectionNums.
        bundle.putString(NumberSelectionMainFragment.LOTTERY_KEY_ARG, lotteryConfig.code);

        bundle.putInt(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG, 2);
        bundle.putString(NumberSelectionMainFragment.NUMS_ARG, buildDanTuoString());
        bundle.putString("issue", pendingIssue);
        bundle.putString("issue_format", selectionNums.getIssue());

        FragmentLauncher.launch(getActivity(), QixingcaiFilterFragment.class, bundle);

    }

    @Override
    protected void onReturnNums() {
        // selectedBetCount comes from the last refreshSummary that ran while hasSelectedView was
        // visible. Above 10000, a dialog is shown and the screen stays open.
        if (selectedBetCount > 10000) {
            showMessageDialog("选号注数不可超过1万注");

        } else {

            final Intent intent1 = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(NumberSelectionMainFragment.LOTTERY_KEY_ARG, lotteryConfig.code);

            bundle.putInt(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG, 2);
            bundle.putString(NumberSelectionMainFragment.NUMS_ARG, buildDanTuoString());
            bundle.putString("issue", pendingIssue);
            bundle.putString("issue_format", selectionNums.getIssue());

            intent1.putExtras(bundle);
            // The same bundle that onAddNums builds is returned to the caller as RESULT_OK, and
            // the activity then closes.
            getActivity().setResult(Activity.RESULT_OK, intent1);
            getActivity().finish();
        }

    }
}
