/*
 * Builds the ordinary number-picking screen as a stack of digit panels, one per play column, and
 * keeps each panel's "all" checkbox, the selection summary and the bet total in step with what is
 * picked. initNumberViews inflates the panels, wires their random, checkbox and selection
 * listeners, and reapplies any saved tipText; every change ends in updateBetCount, which counts
 * bets by the play name (定位, 字现, 全倒, 合数). numsViews and checkBoxes are filled together, so index i
 * in both lists refers to the same panel. getSelectedNumbersText joins each panel's digits with
 * commas, and that string feeds the filter launch, the saved tickets and the result bundle handed
 * back to the calling activity.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.kotlin.stats.Analytics;
import mango.common.navigation.FragmentLauncher;

import java.util.ArrayList;

/**
 * 普通的选号界面
 */
public class NumberSelectionOrdinaryFragment extends NumsSelectionBaseClass {

    /**
     * Filled in the same loop and order as numsViews, so checkBoxes.get(i) is the select-all box
     * of numsViews.get(i); both lists are cleared together at the start of initNumberViews.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    private int columnIndex = 0;

    //重新生成号码视图
    public void refreshNumbers(){
        // The panels are rebuilt first because applyNumbers and the descriptions it shows need the
        // new panels in place; only style "2" gets the red, blue and matrix numbers applied.
        initNumberViews();
        if(typeBean.getStyle().equals("2")){
            applyNumbers(redNumbers, blueNumbers, matrixNumbers, 1);
            setShowDescription(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after the base class has built the view, because initNumberViews fills numsLayout
        // and wires filterClearBtn, both of which come from that layout.
        initNumberViews();
        updateFilterButtonVisibility();
        restoreFromHistory();

        return view;
    }

    private void updateFilterButtonVisibility() {

        // The filter button shows only when the type that TrendUtil finds for trendInfo.code is,
        // by reference, one of the entries in lotteryTypes; otherwise it is removed from the
        // layout with GONE.
        boolean isLottery = false;
        for (int i = 0; i < lotteryTypes.length; i++) {
            if (lotteryTypes[i] == TrendUtil.findTypeByCode(trendInfo.code)) {
                isLottery = true;
                break;
            }
        }
        if (isLottery) {
            filterBtn.setVisibility(View.VISIBLE);
        } else {
            filterBtn.setVisibility(View.GONE);
        }
    }

    protected void vibrateFeedback() {
        if (vibrator!=null)
            vibrator.vibrate(50L);
    }

    private void restoreFromHistory() {
        // With saved numbers present the bet count and summary are recomputed; initNumberViews
        // already ends by calling updateBetCount, so this repeats the same result.
        if (!TextUtils.isEmpty(tipText)) {
            updateBetCount();//先显示
        }
    }

    @Override
    public void refreshOnShake(boolean isModify) {
        // Shake does nothing unless shakeEnabled. Every panel built by initNumberViews is tagged
        // "red", so those panels take the firstColumnStart branch, and secondColumnStart applies
        // only to panels with another tag.
        if (!shakeEnabled) return;
        if (isModify&& vibrator!=null) {
            vibrator.vibrate(50L);
        }
        if (numsViews!=null&& numsViews.size()>0) {
            for (int i = 0; i< numsViews.size();i++){
                NumsViewN7xing numsView = numsViews.get(i);
                if(numsView.getTag().toString().contains("red")){
                    numsView.randomSelect(firstColumnStart(typeBean));
                }
                else {
                    numsView.randomSelect(secondColumnStart(typeBean));
                }
            }
        }
    }

    public void initNumberViews() {
        //开始就把布局和NumView清空
        numsLayout.removeAllViews();
        numsViews.clear();
        checkBoxes.clear();

        //表示是定位
        String positionNo = null;
        if (typeBean.getName().equals("定位")) {
            for (int i=0;i<typeBean.getSubSelectBean().size();i++){
                SelectionNums.TypeBean.SubSelectBean subSelectBean = typeBean.getSubSelectBean().get(i);
                if(subSelectBean.isCheck){
                    for (int j=0;j<subSelectBean.getSubColumn().size();j++){
                        SelectionNums.TypeBean.SubColumnBean subColumnBean = subSelectBean.getSubColumn().get(j);
                        if(subColumnBean.isCheck){
                            positionNo = subColumnBean.getIndex();
                            break;
                        }
                    }
                    break;
                }
            }
        }

        for (int m = 0; m < typeBean.getColumn().size(); m++) {
            // Outside 定位 every column gets a panel. In 定位, column m is built only when its number
            // appears as a substring of positionNo; for example, "0,2" builds columns 0 and 2 and
            // skips column 1.
            if (!typeBean.getName().equals("定位") || (positionNo == null || positionNo.indexOf(String.valueOf(m)) != -1)
                    ) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.qixingcai_xuanhao, numsLayout, false);
                final NumsViewN7xing numsView = (NumsViewN7xing) view.findViewById(R.id.nums);
                // Each panel lays out five numbers per row with 8dp spacing, and the range it
                // offers comes from parseColumnRange for the current play type.
                numsView.columnCount = 5;
                numsView.setTag("red");
                numsView.itemSpacing = LotteryUtil.dpToPx(getActivity(),8.0f);
                numsView.titleHeightRatio = 2.5f;
                numsView.addRange(parseColumnRange(typeBean)[0], parseColumnRange(typeBean)[1], 1.12f, true, 15, false);

                view.findViewById(R.id.yao).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The per-panel random button picks firstColumnStart numbers in this panel
                        // only, then vibrates briefly.
                        numsView.randomSelect(firstColumnStart(typeBean));
                        vibrateFeedback();
                    }
                });

                // 定位 panels show the side view and divider and are left-aligned; every other mode
                // hides both and centres the numbers.
                if(typeBean.getName().equals("定位")){
                    view.findViewById(R.id.left_view).setVisibility(View.VISIBLE);
                    numsView.centerLayout = false;
                    view.findViewById(R.id.line).setVisibility(View.VISIBLE);

                }
                else {
                    view.findViewById(R.id.left_view).setVisibility(View.GONE);
                    numsView.centerLayout = true;
                    view.findViewById(R.id.line).setVisibility(View.GONE);

                }
                numsView.titleView = (TextView) view.findViewById(R.id.location);
                numsView.titleView.setText(typeBean.getColumn().get(m).getName());
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_allornot);
                // The tag is the skip flag read by the listener below. It starts false so the
                // user's first tap on the box is handled.
                checkBox.setTag(false);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if ((Boolean) checkBox.getTag()) {//如果是true 只表示状态是省去前面checkBox的点击逻辑 防止重复走多遍
                            checkBox.setTag(false);//使之为回到默认的false状态
                            return;
                        }
                        // A real user toggle selects or clears every number in the panel, then the
                        // summary and bet count are recomputed.
                        numsView.setCheck(isChecked);
                        updateBetCount();
                    }
                });
                numsView.setSelectionListener(new NumsViewN7xing.SelectionListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onNumberSelected(NumberViewN7xing numberView, int number) {
                        updateBetCount();
                        // Picking the tenth digit ticks the box. When a digit is removed from a
                        // full panel, the tag is set before unticking so the listener skips
                        // setCheck(false), which would otherwise clear the nine digits that are
                        // still picked.
                        if (numsView.getSelectCount() == 10) {
                            checkBox.setChecked(true);
                        } else if (checkBox.isChecked()) {
                            checkBox.setTag(true);
                            checkBox.setChecked(false);
                        }
                    }
                });

                // The view, its panel and its checkbox are added in the same step so all three
                // collections stay index-aligned.
                numsLayout.addView(view);
                numsViews.add(numsView);
                checkBoxes.add(checkBox);
            }
        }

        // Clearing unticks each checkbox as well. A box that was ticked fires its listener, which
        // clears its panel again and recounts. 全倒 also empties inputText, because that mode keeps
        // its digits there rather than in the panels.
        filterClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清空选中号码
                for (NumsViewN7xing numsView : numsViews) {
                    numsView.setCheck(false);
                }
                for (CheckBox checkBox : checkBoxes) {
                    checkBox.setChecked(false);
                }

                if (typeBean.getName().equals("全倒")) {
                    inputText = "";
                }

                updateBetCount();
            }
        });
        // Saved numbers use one comma-separated piece per panel, in panel order, and each
        // character selects the number view whose text matches it. For example, "13,5" selects 1
        // and 3 in the first panel and 5 in the second; pieces beyond the number of panels are
        // ignored.
        if (!TextUtils.isEmpty(tipText)) {
            String[] split = tipText.split(",");
            for (int k = 0; k < split.length; k++) {
                if (numsViews.size() > k) {
                    NumsViewN7xing numsView = numsViews.get(k);
                    for (int t = 0; t < split[k].length(); t++) {

                        String s = "" + split[k].charAt(t);
                        for (int a = 0; a < numsView.getChildCount(); a++) {
                            View numberView = numsView.getChildAt(a);
                            if (numberView instanceof NumberViewN7xing) {
                                if (s.equals(((NumberViewN7xing) numberView).getText().toString())) {
                                    numberView.setSelected(true);
                                }
                            }

                        }
                    }
                }

            } 
        }
        // After restoring, any panel with all ten digits gets its box ticked, which runs the
        // listener with the tag false and so selects the whole panel through setCheck(true).
        for (int i = 0; i < numsViews.size(); i++) {

            if (numsViews.get(i).getSelectCount() == 10) {
                if (checkBoxes.size() > i)
                    checkBoxes.get(i).setChecked(true);
            }
        }

        updateBetCount();
    }

    //注数处理
    public void updateBetCount() {
        // The summary gets one bracket group per panel: the panel's selected digits, or X when it
        // has none. For example, "(13)(X)(5)".
        StringBuilder numberText = new StringBuilder();
        boolean quandao = typeBean.getName().equals("全倒");

        // Starting at 1 lets 定位 multiply. A play name matched by none of the branches below, or an
        // empty numsViews, leaves the total at 1.
        int betCount = 1;


        if (numsViews != null && numsViews.size() > 0) {
            for (int i = 0; i < numsViews.size(); i++) {
                numberText.append("(");
                NumsViewN7xing numsView = numsViews.get(i);
                if(numsView.getSelectCount() == 0){
                    numberText.append("X");
                }
                else {
                    for(int j=0;j<numsView.getChildCount();j++){
                        if((numsView.getChildAt(j) instanceof NumberViewN7xing)) {
                            NumberViewN7xing item= ((NumberViewN7xing)numsView.getChildAt(j));
                            if (item.isSelected()) {
                                // In 全倒 the panel acts as a keypad: each picked digit is appended
                                // to inputText and the panel is cleared, so "123" plus a tap on 4
                                // becomes "1234". Once inputText holds 10 characters, a toast is
                                // shown, the panel is cleared and the method returns before either
                                // text view is updated.
                                if (quandao) {
                                    if(inputText.length() == 10){
                                        CommonUtils.showToast("最大支持10个号码",getContext());
                                        numsView.setCheck(false);
                                        return;
                                    }
                                    inputText += item.getText();
                                    numsView.setCheck(false);
                                }else {
                                    numberText.append(item.getText());
                                }
                            }
                        }
                    }
                }

                numberText.append(")");

                if (typeBean.getName().equals("定位")) {
                    // betCount starts at 1, so 定位 counts the product of the per-column selections. For
                    // example, 3 and 2 give 6, and any empty column makes it 0.
                    betCount *= numsView.getSelectCount();
                } else if (typeBean.getName().equals("字现")) {
                    // pos1 gathers running sums of 1, 2, 3… (1, 3, 6, 10), pos2 running sums of
                    // pos1 (1, 4, 10, 20) and pos3 running sums of pos2 (1, 5, 15, 35), each with
                    // one entry per selected digit. With 3 digits, 二字现 gives 6, 三字现 gives 10 and
                    // 四字现 gives 15; with 0 or 1 digit the size check gives 0.
                    ArrayList<Integer> pos1 = new ArrayList<>();
                    ArrayList<Integer> pos2 = new ArrayList<>();
                    ArrayList<Integer> pos3 = new ArrayList<>();
                    int ii = 0;
                    int i2 = 0;
                    int i3 = 0;
                    for (int j = 0; j < numsView.getSelectCount(); j++) {
                        ii = ii + (j + 1);
                        pos1.add(ii);
                    }
                    for (int j = 0; j < numsView.getSelectCount(); j++) {
                        i2 = i2 + pos1.get(j);
                        pos2.add(i2);
                    }
                    for (int j = 0; j < numsView.getSelectCount(); j++) {
                        i3 = i3 + pos2.get(j);
                        pos3.add(i3);
                    }
                    // Only the first checked sub-select entry is used. If its name is none of the
                    // three, or none is checked, betCount keeps its earlier value; since this runs
                    // per panel, the last panel's figure is the one shown.
                    for (int j = 0; j < typeBean.getSubSelectBean().size(); j++) {
                        SelectionNums.TypeBean.SubSelectBean selectBean = typeBean.getSubSelectBean().get(j);
                        if (!selectBean.isCheck) {
                            continue;
                        }

                        if (selectBean.getSubName().equals("二字现")) {
                            betCount = pos1.size()>1 ?
                                    pos1.get(pos1.size()-1) : 0;
                        } else if (selectBean.getSubName().equals("三字现")) {
                            betCount = pos2.size()>1 ?
                                    pos2.get(pos2.size()-1) : 0;
                        } else if (selectBean.getSubName().equals("四字现")) {
                            betCount = pos3.size()>1 ?
                                    pos3.get(pos3.size()-1) : 0;
                        }
                        break;
                    }
                } else if (typeBean.getName().equals("全倒")) {
                    int length = 1;
                    int size = 0;

                    // The minimum length is the lower bound of the first checked entry's limit.
                    // For example, "3-10" gives 3, and fewer input digits than that gives 0 bets.
                    for (int j = 0; j < typeBean.getSubSelectBean().size(); j++) {
                        SelectionNums.TypeBean.SubSelectBean selectBean = typeBean.getSubSelectBean().get(j);
                        if (!selectBean.isCheck) {
                            continue;
                        }
                        size = Integer.parseInt(selectBean.getLimit().split("-")[0]);
                        break;
                    }
                    if (inputText.length() < size) {
                        betCount = 0;
                    } else {
                        // x collects each distinct digit in first-seen order, and newInputText
                        // collects, once each, the digits typed more than once. The total is
                        // x.length × (x.length−1) × … over size factors, plus the number of
                        // repeated digits. For example, "1123" with size 3 gives x "123" and
                        // repeats "1", so 3×2×1 + 1 = 7.
                        String x = "";
                        String newInputText = "";
                        for (int j = 0; j < inputText.length(); j++) {
                            String charAt = inputText.substring(j, j + 1);
                            if (x.indexOf(charAt) != -1) {
                                if (newInputText.indexOf(charAt) == -1) {
                                    newInputText += charAt;
                                }
                            } else {
                                x += charAt;
                            }
                        }
                        for (int j = 0; j < size; j++) {
                            length = length * (x.length() - j);
                        }
                        length += newInputText.length();
                        betCount = length;
                    }


                } else if (typeBean.getName().equals("合数")) {
                    // type is the amount of the first checked sub-select entry and stays 0 if none
                    // is checked, which matches none of the branches below.
                    int type = 0;
                    for (int j = 0; j < typeBean.getSubSelectBean().size(); j++) {
                        SelectionNums.TypeBean.SubSelectBean selectBean = typeBean.getSubSelectBean().get(j);
                        if (!selectBean.isCheck) {
                            continue;
                        }
                        type = selectBean.getAmount();
                        break;
                    }
                    // betCount is recomputed for every column, so the count shown is the one for the
                    // last column. An empty column sets it to 0.
                    if (numsView.getSelectCount() == 0) {
                        betCount = 0;
                        continue;
                    }
                    betCount = 0;
                    // Every four-digit combination from 0000 to 9999 is listed, 10,000 in all, in
                    // ascending order.
                    ArrayList<ArrayList<Integer>> arrs = new ArrayList<>();
                    for (int j = 0; j < 10; j++) {
                        for (int l = 0; l < 10; l++) {
                            for (int m = 0; m < 10; m++) {
                                for (int n = 0; n < 10; n++) {
                                    ArrayList<Integer> temp = new ArrayList<>();
                                    temp.add(j);
                                    temp.add(l);
                                    temp.add(m);
                                    temp.add(n);
                                    arrs.add(temp);
                                }
                            }
                        }
                    }
                    // For each selected digit, the matching combinations are counted and removed
                    // from arrs, so a combination that matches several selected digits is counted
                    // once. With type 4, exactly one last digit completes any first three digits,
                    // so each selected digit adds 1,000 and two selected digits give 2,000.
                    for (int j = 0; j < numsView.getChildCount(); j++) {
                        if ((numsView.getChildAt(j) instanceof NumberViewN7xing)) {
                            NumberViewN7xing item= ((NumberViewN7xing)numsView.getChildAt(j));
                            if (item.isSelected()) {
                                int number = Integer.parseInt(item.getText().toString());
                                for (int l = 0; l < arrs.size(); l++) {
                                    boolean isSame = false;
                                    ArrayList<Integer> temp = arrs.get(l);
                                    // Type 2 matches when some pair of the four digits sums to a
                                    // value ending in the selected digit. Type 3 does the same for
                                    // some triple, and type 4 for all four digits. Any other
                                    // amount leaves betCount at 0.
                                    if (type == 2) {
                                        for (int m = 0; m < temp.size() - 1; m++) {
                                            int h = temp.get(m);
                                            for (int n = m + 1; n < temp.size(); n++) {
                                                String he = (h + temp.get(n)) + "";
                                                String last = he.substring(he.length() - 1);
                                                if (Integer.parseInt(last) == number) {
                                                    betCount++;
                                                    // Removing from arrs shifts the next combination
                                                    // into slot l, and l-- makes the loop look at that
                                                    // slot again instead of skipping it.
                                                    arrs.remove(l);
                                                    l--;
                                                    isSame = true;
                                                    break;
                                                }
                                            }
                                            if (isSame) {
                                                break;
                                            }
                                        }
                                    } else if (type == 3) {
                                        for (int m = 0; m < temp.size() - 2; m++) {
                                            int h = temp.get(m);
                                            for (int n = m + 1; n < temp.size() - 1; n++) {
                                                int h2 = temp.get(n);
                                                for(int o = n + 1; o < temp.size(); o++) {
                                                    String he = (h  + h2 + temp.get(o)) + "";
                                                    String last = he.substring(he.length() - 1);
                                                    if (Integer.parseInt(last) == number) {
                                                        betCount++;
                                                        arrs.remove(l);
                                                        l--;
                                                        isSame = true;
                                                        break;
                                                    }
                                                }
                                                if (isSame) {
                                                    break;
                                                }
                                            }
                                            if (isSame) {
                                                break;
                                            }
                                        }
                                    } else if (type == 4) {
                                        String he = (temp.get(0) + temp.get(1) + temp.get(2) + temp.get(3)) + "";
                                        String last = he.substring(he.length() - 1);
                                        if (Integer.parseInt(last) == number) {
                                            arrs.remove(l);
                                            l--;
                                            betCount++;
                                        }
                                    }

                                }

                            }
                        }
                    }
                }

            }
        }

        // 全倒 shows the typed digit string, because its panels are emptied after each pick; every
        // other mode shows the bracketed summary.
        if(quandao) {
            hasFilterView.setText(inputText + "");
        } else {
            hasFilterView.setText(numberText + "");
        }
        // betCount is the bet count for the mode, shown as "共N注M元" (2元 a bet).
        totalView.setText("共" + betCount + "注" + betCount * 2 + "元");

    }


    @Override
    protected void clearSelection() {
        //空实现
    }

    @Override
    protected void resetNumbers() {
        //空实现
    }

    @Override
    protected boolean hasSelectedNumbers() {
        // Reports true as soon as any panel has at least one digit selected; a null or empty panel
        // list gives false.
        if (numsViews != null) {
            for (NumsViewN7xing numsView : numsViews) {
                if (numsView.getSelectCount() > 0) return true;
            }
        }
        return false;
    }

    @Override
    protected String getSelectionError() {
        // An empty string means the selection is acceptable. Panels built in this file are all
        // tagged "red", so they fail the red/blue pair test and each panel is checked in turn. The
        // first panel that fails sets the message: it needs firstColumnStart digits when the
        // lottery is in the display-name list, and at least one digit in any case.
        boolean isQuandao = typeBean.getName().equals("全倒");
        String error = "";
        if (!isQuandao) {
            if (numsViews != null && numsViews.size() > 0) {
                if (numsViews.size() != 2 || !numsViews.get(0).getTag().equals("red") || !numsViews.get(1).getTag().equals("blue")) {
                    for (NumsViewN7xing numsView : numsViews) {
                        if (TrendUtil.isInDisplayNames(TrendUtil.getNameByCode(selectionNums.getName()))
                                && numsView.getSelectCount() < firstColumnStart(typeBean)) {
                            error = "至少选择" + firstColumnStart(typeBean) + "个号码";
                            break;
                        }
                        if (numsView.getSelectCount() < 1) {
                            error = "每个位置至少选择一个号码";
                            break;
                        }
                    }
                }else {
                  // With a red/blue pair, red needs firstColumnStart numbers, and blue needs
                  // secondColumnStart only when the lottery is playable.
                  if(numsViews.get(0).getSelectCount() < firstColumnStart(typeBean)) {
                      error = "需要至少选择" + firstColumnStart(typeBean) + "个红球";
                  }else if(TrendUtil.LotteryConfig2.isPlayable(trendInfo) && numsViews.get(1).getSelectCount() < secondColumnStart(typeBean)){
                      error = "需要至少选择" + secondColumnStart(typeBean) + "个蓝球";
                  }
                }

            }
        }else {
            NumsViewN7xing numsView = numsViews.get(0);
            String errorText = "";
            int size = 0;
            // 全倒 takes its minimum length and message from the first checked sub-select entry, so
            // a limit of "3-10" with inputText "12" returns that entry's error text.
            for (int i = 0; i < typeBean.getSubSelectBean().size(); i++) {
                SelectionNums.TypeBean.SubSelectBean selectBean = typeBean.getSubSelectBean().get(i);
                if (!selectBean.isCheck) {
                    continue;
                }
                size = Integer.parseInt(selectBean.getLimit().split("-")[0]);
                errorText = selectBean.getError();
                break;
            }
            if (inputText.length() < size) {
                error=errorText;
            }
        }
        return error;
    }

    @Override
    protected void onFilterPick() {
        // The filter screen gets the lottery code, the 0/1 status from getSelectionStatus, the
        // comma-joined digits per place and both issue values.
        Bundle bundle = new Bundle();
        bundle.putString(NumberSelectionMainFragment.LOTTERY_KEY_ARG, trendInfo.code);
        bundle.putInt(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG, getSelectionStatus());
        bundle.putString(NumberSelectionMainFragment.NUMS_ARG, getSelectedNumbersText());
        bundle.putString("issue", issueNumber);//期号
        bundle.putString("issue_format", selectionNums.getIssue());
        FragmentLauncher.launch(getActivity(), QixingcaiFilterFragment.class, bundle);
    }

    /** 定位: one ticket per digit of each place, saved as the number library reads a single bet ("3,5,7,1"). */
    @Override
    protected void onConfirmIssue() {
        if (typeBean.getName().equals("定位")) {
            // Tickets grow one place at a time as a cartesian product: "12,3" yields "1,3" and
            // "2,3". A place with no digits leaves the list empty, so nothing is stored, though
            // the toast still shows. split drops trailing empty places, so "12,," yields "1" and
            // "2".
            ArrayList<String> tickets = new ArrayList<>();
            tickets.add("");
            for (String place : getSelectedNumbersText().split(",")) {
                ArrayList<String> grown = new ArrayList<>();
                for (String ticket : tickets) {
                    for (char digit : place.toCharArray()) {
                        grown.add(ticket + (ticket.isEmpty() ? "" : ",") + digit);
                    }
                }
                tickets = grown;
            }
            MyNumsDbManager dbManager = new MyNumsDbManager(getActivity());
            for (String ticket : tickets) {
                dbManager.insertNumbers(MyNumsDbManager.getTableName(), new Numbers(trendInfo.code, issueNumber, 0, ticket));
            }
            showToast("已成功保存选号, 可到'号码库'查看");
        }
    }

    @Override
    protected String getCopyText() {
        // Each panel adds a line of the form "\nTitle:" followed by its selected numbers separated
        // by spaces; "red" panels are grouped before the others. result always starts with the
        // name prefix, so it is never empty and the copy click is tracked every time.
        String s = trendInfo.name + "选号: ";
        String s1 = "";
        String s2 = "";
        if (numsViews != null && numsViews.size() > 0) {
            for (NumsViewN7xing numsView : numsViews) {
                if ("red".equals(numsView.getTag())) {
                    s1 += "\n" + numsView.titleView.getText() + ":";
                    for (int j = 0; j < numsView.getSubItems().size(); j++) {
                        NumberViewN7xing selectCheckBox = numsView.getSubItem(j);
                        if (selectCheckBox.isSelected()) {
                            s1 += selectCheckBox.getText() + " ";
                        }
                    }
                } else {
                    s2 += "\n" + numsView.titleView.getText() + ":";
                    for (int j = 0; j < numsView.getSubItems().size(); j++) {
                        NumberViewN7xing selectCheckBox = numsView.getSubItem(j);
                        if (selectCheckBox.isSelected()) {
                            s2 += selectCheckBox.getText() + " ";
                        }
                    }
                }

            }
        }
        String result = s + (TextUtils.isEmpty(s1) ? "" : s1) + (TextUtils.isEmpty(s2) ? "" : s2);
        if(!TextUtils.isEmpty(result)) {
            Analytics.INSTANCE.trackElementClick("", "选号页复制", new String[]{"选号方式", "普通"});
        }
        return result;
    }

    //获取选中的号码
    protected String getSelectedNumbersText() {
        // Digits are joined per panel, with a comma between panels even when a panel is empty. For
        // example, "13,,5"; there is no trailing comma.
        StringBuilder numberText = new StringBuilder();

        if (numsViews != null && numsViews.size() > 0) {
            for (int i = 0; i < numsViews.size(); i++) {

                NumsViewN7xing numsView = numsViews.get(i);
                if (numsView.getSelectCount() != 0) {
                    for (int j = 0; j < numsView.getChildCount(); j++) {
                        if ((numsView.getChildAt(j) instanceof NumberViewN7xing)) {
                            NumberViewN7xing checkBox = ((NumberViewN7xing)numsView.getChildAt(j));
                            if (checkBox.isSelected())
                                numberText.append(checkBox.getText());
                        }
                    }
                }
                if (i != numsViews.size() - 1) {
                    numberText.append(",");

                }
            }
        }

        return numberText+"";
    }

    protected int getSelectionStatus() {
        // With no "+" in the text, value2 is empty and "".split(",") has length 1. Status 0 then
        // requires bluePickCount to be 1 and redPickCount to equal the number of comma pieces; for
        // example, "13,5,7,2" has 4. Any other case gives 1.
        String[] value = getSelectedNumbersText().split("\\+");
        String value1 = "";
        String value2 = "";
        if(value.length > 0){
            value1 = value[0];
        }
        if(value.length > 1){
            value2 = value[1];
        }
        if(value1.split(",").length == trendInfo.redPickCount && value2.split(",").length == trendInfo.bluePickCount)
            numsType = 0;
        else
            numsType = 1;
        return numsType;
    }


    @Override
    protected void onNoFilterSelected() {
        // lastTime is compared with 10000, the same limit the toast gives as 1万注. Within it, the
        // settings go back to the calling activity as an OK result and the screen closes.
        if(lastTime <= 10000) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString(NumberSelectionMainFragment.LOTTERY_KEY_ARG, this.trendInfo.code);
            bundle.putString(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG, typeBean.getStyle());
            // 全倒 returns the typed digit string, because its panels are emptied after each pick;
            // other modes return the per-place comma list.
            if (typeBean.getName().equals("全倒")) {
                bundle.putString(NumberSelectionMainFragment.NUMS_ARG, inputText);
            } else {
                bundle.putString(NumberSelectionMainFragment.NUMS_ARG, getSelectedNumbersText());
            }
            bundle.putString("issue", this.issueNumber);
            bundle.putString("issue_format", selectionNums.getIssue());
            String style_content = typeBean.getName();
            // Only the first checked sub-select entry counts. Its amount is stored, and its name
            // is appended to style_content. If it has no sub columns, its own sub style is used;
            // otherwise the first checked column supplies the position index, sub style and name,
            // giving something like "定位 <entry name> <column name>".
            for (int i = 0; i < typeBean.getSubSelectBean().size(); i++) {
                SelectionNums.TypeBean.SubSelectBean selectBean = typeBean.getSubSelectBean().get(i);
                if (!selectBean.isCheck)
                    continue;
                bundle.putInt("amount", selectBean.getAmount());
                style_content += " " + selectBean.getSubName();
                if (selectBean.getSubColumn().size() == 0) {
                    bundle.putString("sub_style", selectBean.getSubStyle());
                    break;
                }

                for (int j = 0; j < selectBean.getSubColumn().size(); j++) {
                    SelectionNums.TypeBean.SubColumnBean columnBean = selectBean.getSubColumn().get(j);
                    if (!columnBean.isCheck) {
                        continue;
                    }
                    style_content += " " + columnBean.getName();
                    bundle.putString("position", columnBean.getIndex());
                    bundle.putString("sub_style", columnBean.getStyle());
                    break;
                }
                break;
            }
            bundle.putString("style_content", style_content);
            bundle.putString("method", typeBean.getMethod());
            bundle.putString("span", "4");
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }else {
            showToast("选号注数不可超过1万注");
        }

    }

    /**
     * 处理传过来的matrix矩阵
     */
    @Override
    public void fillMatrixNumbers(ArrayList<NumsViewN7xing> numsViews, int[][] array) {
        if (numsViews != null && numsViews.size() > 0 && array != null) {
            ArrayList<String> pos = new ArrayList();
            // In 定位 the checked column's index string is split into positions, in the same order
            // the panels were built. For example, "0,2" gives ["0", "2"].
            if (typeBean.getName().equals("定位")) {
                for (int i=0;i<typeBean.getSubSelectBean().size();i++){
                    SelectionNums.TypeBean.SubSelectBean subSelectBean = typeBean.getSubSelectBean().get(i);
                    if(subSelectBean.isCheck){
                        for (int j=0;j<subSelectBean.getSubColumn().size();j++){
                            SelectionNums.TypeBean.SubColumnBean subColumnBean = subSelectBean.getSubColumn().get(j);
                            if(subColumnBean.isCheck){
                                String[] split = subColumnBean.getIndex().split(",");
                                for(int m=0; m<split.length; m++ ){
                                    pos.add(split[m]);
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            }

            // With one to three positions, panel i reads its row of descriptions from
            // array[pos[i]], because only those columns have panels; for example, with pos ["0",
            // "2"] the second panel reads row 2. Otherwise panel i reads row i. A row index past
            // the end of array falls back to row 0.
            if(pos.size() < 4 && pos.size() != 0){
                for (int i = 0; i < numsViews.size(); i++) {
                    NumsViewN7xing numsView = numsViews.get(i);
                    for (int j = 0; j < numsView.getSubItems().size(); j++) {
                        int index = Integer.parseInt(pos.get(i)) >= array.length ? 0 : Integer.parseInt(pos.get(i));
                        TextView textView = NumsView.createDescView(getActivity(), "" + array[index][j]);
                        numsView.addSubItemsDes(new TextView[]{textView});
                    }
                }
            }else {
                for (int i = 0; i < numsViews.size(); i++) {
                    NumsViewN7xing numsView = numsViews.get(i);
                    for (int j = 0; j < numsView.getSubItems().size(); j++) {
                        int index = i >= array.length ? 0 : i;
                        TextView textView = NumsView.createDescView(getActivity(), "" + array[index][j]);
                        numsView.addSubItemsDes(new TextView[]{textView});
                    }
                }
            }


        }
    }

}
