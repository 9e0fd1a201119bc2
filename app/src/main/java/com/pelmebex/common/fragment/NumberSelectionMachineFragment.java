/*
 * Fills a lottery machine-pick screen with randomly generated number rows and lets each row be
 * copied, opened through LinkUtil.openDna, saved to the local numbers database or deleted.
 * prepareNums sets how many red positions a row has from the lottery's display name and calls
 * loadNumbers. loadNumbers subscribes to a lazily built Observable that makes one row every 200 ms
 * on the io scheduler, drops repeated rows and delivers each row to the main thread, where
 * addNumsLayout appends it and refreshes the cost line. Rows are drawn around the balls already
 * held in selectedRed, selectedBlue and ballMap, which handleResult replaces from a returned
 * Intent before calling refreshNums again. The single subscription field is disposed before each
 * new load, when a result arrives and in onDestroy.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.model.Ball;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.kotlin.stats.Analytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 机选号码
 */

public class NumberSelectionMachineFragment extends NumsSelectionBaseClass {

    /**
     * Built on the first load and reused afterwards; it is cold, so each subscribe in loadNumbers
     * reruns the whole generation from the start.
     */
    private Observable<NumsView> numsSource;
    private io.reactivex.disposables.Disposable subscription;
    /**
     * Positions per generated row. prepareNums changes it only for the lotteries it names, so any
     * other lottery keeps the current value, which starts at 7.
     */
    private int redCount = 7;
    private LinearLayout luckyLayout;

    /**
     * Bets that one row stands for, set by updateTotalCost; the delete action in addRowActions
     * reuses this cached value.
     */
    private long betsPerRow;
    private int playType = 0;
    /**
     * Only the sorted, non-chance branch of handleResult fills this; every call to handleResult
     * first resets it to empty.
     */
    private String resultText="";
    private boolean destroyed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        luckyLayout = (LinearLayout) view.findViewById(R.id.lucky_layout);
        luckyLayout.setVisibility(View.VISIBLE);
        view.findViewById(R.id.hint_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.bonus_image).setVisibility(View.GONE);
        view.findViewById(R.id.blue_layout).setVisibility(View.GONE);
        // The header shows the amount from amountPopup and the red+blue pick from ballPopup, so 6
        // reds and 1 blue read "6+1".
        randNumView.setText(getString(R.string.selection_amount, String.valueOf(amountPopup.amount)));
        selectNumView.setText(String.valueOf(ballPopup.selectedAmount) + "+" + String.valueOf(ballPopup.selectedType));

        refreshNums();
        return view;
    }

    /**
     * 根据彩种确定每注号码个数
     */
    @Override
    protected void prepareNums() {
        // Each test uses the name from TrendUtil.getNameByCode; the first and last two branches
        // need an exact name, the second needs only a substring, and the first branch that matches
        // wins.
        if (TrendUtil.getNameByCode(lotteryType.getCode()).equals("福彩3D") ||
                TrendUtil.getNameByCode(lotteryType.getCode()).equals("排列三") ||
                TrendUtil.getNameByCode(lotteryType.getCode()).equals("燕赵风采好运彩3")) {
            redCount = 3;
        } else if (TrendUtil.getNameByCode(lotteryType.getCode()).contains("列5") ||
                TrendUtil.getNameByCode(lotteryType.getCode()).contains("选5") ||
                TrendUtil.getNameByCode(lotteryType.getCode()).contains("五")) {
            redCount = 5;
        } else if (TrendUtil.getNameByCode(lotteryType.getCode()).equals("福彩天天彩选4")) {
            redCount = 4;
        } else if (TrendUtil.getNameByCode(lotteryType.getCode()).equals("燕赵风采好运彩2")) {
            redCount = 2;
        }
        // Called after redCount is set, because createNumsView reads the field when each row is
        // built.
        loadNumbers();
    }

    /**
     * 是否双色球相关彩种
     */
    private boolean isShuangseBall() {
        return TrendUtil.getNameByCode(lotteryType.getCode()).equals("双色球") || TrendUtil.getNameByCode(lotteryType.getCode()).equals("大乐透");
    }

    private void loadNumbers() {
        // Disposing first keeps an older stream from appending rows alongside the new one.
        cancelSubscription();
        if (this.numsSource == null) {
            this.numsSource = this.createNumsObservable();
        }

        // take counts rows after distinct, so repeated rows are replaced by further draws until
        // amountPopup.amount rows arrive or the 100-item range runs out; with no repeats, an
        // amount of 5 takes about one second.
        this.subscription = this.numsSource.take(this.amountPopup.amount).subscribe(new Consumer<NumsView>() {
            @Override
            public void accept(NumsView numsView) {
                addNumsLayout(numsView);
                applyValues(redValues, blueValues, pairValues, 0);
                // The "_vct_show_miss" preference defaults to false, so missing-count descriptions
                // stay hidden unless it was set.
                boolean showMiss = PrefsManager.getInstance().getBoolean("_vct_show_miss", false);
                setShowDes(showMiss);
            }
        });
    }

    /**
     * 每200毫秒生成一注号码，在后台线程生成，主线程接收
     */
    private Observable<NumsView> createNumsObservable() {
        // The range caps one subscription at 100 draws, however many duplicates distinct drops.
        return Observable.range(0, 100)
                .map(new Function<Integer, NumsView>() {
                    @Override
                    public NumsView apply(Integer integer) throws InterruptedException {
                        // The pause runs on the io thread chosen by subscribeOn, pacing rows 200
                        // ms apart without blocking the main thread.
                        Thread.sleep(200);
                        NumsView nums = createNumsView(redCount);
                        // A null row is replaced by an empty NumsView so that no null value
                        // reaches distinct or the subscriber.
                        return nums == null ? new NumsView(NumberSelectionMachineFragment.this.getContext()) : nums;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .distinct(new Function<NumsView, String>() {
                    @Override
                    public String apply(NumsView nums) {
                        // Rows are compared by their sub-item string; if reading it throws, the
                        // key falls back to "", so such rows count as equal to each other.
                        String p = "";
                        try {
                            p = (nums != null) ? nums.getSubItemsString() : "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return p;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    private NumsView createNumsView(int colCount) {
        // One column per position, with 10 dp and 0 dp passed as the spacing arguments.
        NumsView nums = new NumsView(this.getActivity(), colCount, LotteryUtil.dpToPx(getActivity(), 10.0F), LotteryUtil.dpToPx(getActivity(), 0.0F));
        nums.itemWidth = 2.2F;

        boolean isTwoChars = isTwoDigitRange(typeBean);
        // The two named lotteries take the red count from the user's pick in ballPopup; every
        // other lottery uses the first count returned by sumByColor.
        int redNumber=isShuangseBall()?ballPopup.selectedAmount:sumByColor(typeBean)[0];
        // Two-digit lotteries keep the reds the user already chose and draw only the rest. For
        // example, 6 reds with 2 chosen draws 4. Other lotteries pick per position from ballMap.
        ArrayList<Integer> redNumbers = isTwoChars
                ? LotteryUtil.randomUniqueNumbersWithExisting(redNumber - selectedRed.size(), getRangeBounds(typeBean)[0], getRangeBounds(typeBean)[1], true, selectedRed)
                : LotteryUtil.pickNumbers(sumByColor(typeBean)[0], getRangeBounds(typeBean)[0], getRangeBounds(typeBean)[1], ballMap);

        addRedNumbers(nums, redNumbers, isTwoChars);

        // Blue balls are added only when typeBean has a column whose ball is "blue", after the
        // reds, so blues always sit at the end of the row.
        if (hasBlueColumn(typeBean)) {
            if (lotteryType.getCode().equals("huadong_dongfang6jia1")) {
                addBlueNumber(nums);
            } else {
                // The blue draw likewise fills up to ballPopup.selectedType around the picked selectedBlue.
                // heilongjiang_fucaip62 caps the upper bound at 2.
                ArrayList<Integer> blueNumbers = LotteryUtil.randomUniqueNumbersWithExisting(ballPopup.selectedType-selectedBlue.size(), getRangeByIndex(typeBean, Boolean.valueOf(true))[0],
                        lotteryType.getCode().equals("heilongjiang_fucaip62") ? 2 : getRangeByIndex(typeBean, Boolean.valueOf(true))[1], true, selectedBlue);
                // The blue numbers get the same two-digit formatting rule as reds only for the two
                // lotteries matched by isShuangseBall.
                addBlueNumbers(nums, blueNumbers);
            }
        }

        return nums;
    }

    /**
     * 是否有蓝色球区
     */
    private boolean hasBlueColumn(SelectionNums.TypeBean typeBean) {
        // A null typeBean or an empty column list gives false without scanning.
        if (typeBean != null) {
            if (typeBean.getColumn() != null && typeBean.getColumn().size() > 0) {
                for (SelectionNums.TypeBean.ColumnBean column : typeBean.getColumn()) {
                    if (column.getBall().equals("blue")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 生肖号码：未选择时随机产生，否则取已选的最后一个
     */
    private void addBlueNumber(NumsView nums) {
        String[] su = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
        String blueNumber;
        // Math.random() times 12 lies in [0, 12), so the cast yields an index from 0 to 11.
        blueNumber = su[(int) (Math.random() * 12.0)];
        // The loop overwrites blueNumber on every pass, so only the last selected entry survives.
        if (selectedBlue != null && selectedBlue.size() > 0) {
            for (int i = 0; i < selectedBlue.size(); i++) {
                blueNumber=selectedBlue.get(i);
            }
        }
        NumberView sub = NumberView.createBlueBall(this.getActivity(),""+blueNumber , 1.0F,true, 16);
        // The "blue" tag is how getSelectedNumbersText later puts this ball after the "+"
        // separator.
        sub.setTag("blue");
        nums.addSubItems(new NumberView[]{sub});
    }

    private void addNumsLayout(NumsView nums) {
        // Each row is wrapped with its action icon in a horizontal layout that addRowActions can
        // hide and clear on delete.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        layout.addView(nums);
        addRowActions(layout, nums);
        randNumsLayout.addView(layout);
        numsViews.add(nums);
        // The counter is raised before bindRow, so each row is bound with the count that includes
        // itself.
        totalCount++;
        // Machine-picked numbers are shown but cannot be toggled by tapping.
        nums.setAllNumbersClickable(false);
        nums.bindRow(totalCount, ballMap);
        // Recomputed on every appended row, so the total grows as the stream delivers rows.
        updateTotalCost();
    }

    /**
     * 添加蓝色球
     */
    private void addBlueNumbers(NumsView nums, ArrayList<Integer> numbers) {
        for (int i = 0; i < numbers.size(); i++) {
            // For example, isShuangseBall decides whether 7 becomes LotteryUtil.formatTwoDigits(7)
            // or plain "7".
            String number = isShuangseBall() ? LotteryUtil.formatTwoDigits(numbers.get(i).intValue()) : numbers.get(i).toString();
            NumberView sub = NumberView.createBlueBall(this.getActivity(), "" + number, 1.0F, true, 16);
            sub.setTag("blue");
            nums.addSubItems(new NumberView[]{sub});
        }
    }

    /**
     * 添加红色球
     */
    private void addRedNumbers(NumsView nums, ArrayList<Integer> numbers, boolean withChar) {
        for (int i = 0; i < numbers.size(); i++) {
            // withChar comes from isTwoDigitRange, so only two-digit lotteries get
            // formatTwoDigits.
            String number = withChar ? LotteryUtil.formatTwoDigits(numbers.get(i).intValue()) : numbers.get(i).toString();
            NumberView sub = NumberView.createRedBall(this.getActivity(), number, 1.0F, true, 16);
            sub.setTag("red");
            nums.addSubItems(new NumberView[]{sub});
        }
    }


    /**
     * 选号结果拼接
     *
     * @param isDna 为true时红蓝球以逗号分隔，否则以加号分隔
     */
    private String getSelectedNumbersText(final NumsView nums, boolean isDna) {
        String resultRed = "";
        String resultBlue = "";
        String result;
        // A missing row or missing sub-item list gives an empty string.
        if (nums == null || nums.getSubItems() == null) {
            result = "";
        } else {
            for (int col = 0; col < nums.getSubItems().size(); col++) {
                NumberView subCol = nums.getSubItem(col);
                // Items are sorted by tag only; an item tagged neither "red" nor "blue" is left
                // out.
                if ("red".equals(subCol.getTag().toString())) {
                    resultRed += subCol.getText().toString() + ",";
                } else if ("blue".equals(subCol.getTag().toString())) {
                    resultBlue += subCol.getText().toString() + ",";
                }
            }
            // Each part ends with a trailing comma that substring strips, so reds 01,02 and blue
            // 05 give "01,02+05", or "01,02,05" when isDna is true.
            result = isDna
                    ? resultRed.substring(0, resultRed.length() - 1) + (TextUtils.isEmpty(resultBlue) ? "" : "," + resultBlue.substring(0, resultBlue.length() - 1))
                    : resultRed.substring(0, resultRed.length() - 1) + (TextUtils.isEmpty(resultBlue) ? "" : "+" + resultBlue.substring(0, resultBlue.length() - 1));
        }
        return result;
    }

    /**
     * 是否为双色球6+1或大乐透5+2标准玩法，其他彩种总为true
     */
    private boolean matchesSpecialPair(int redCount, int blueCount) {
        // Lotteries other than the two named ones keep the initial true.
        boolean match = true;
        if (TrendUtil.getNameByCode(lotteryType.getCode()).equals("双色球")) {
            match = redCount == 6 && blueCount == 1;
        } else if (TrendUtil.getNameByCode(lotteryType.getCode()).equals("大乐透")) {
            match = redCount == 5 && blueCount == 2;
        }
        return match;
    }

    @Override
    protected void clearNumsViews() {
        // Only the row views are removed here; numsViews and totalCount are not touched by this
        // method.
        this.randNumsLayout.removeAllViews();
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected String getSelectionError() {
        // An empty string means no error; the message appears only when no row exists.
        return (this.numsViews.size() > 0) ? "" : "没有生成号码";
    }

    @Override
    protected void clearSelected() {
        // NO NEED
    }

    @Override
    protected void onReturnNums() {
        // NO NEED
    }

    @Override
    protected void onAddNums() {
        // NO NEED
    }

    @Override
    protected boolean hasSelected() {
        // Always true, so this screen reports a selection whether or not rows exist.
        return true;
    }

    @Override
    protected void saveSelected() {
        // The test uses the layout's child count, but the rows saved come from numsViews.
        if (this.randNumsLayout != null && this.randNumsLayout.getChildCount() > 0) {
            // One database manager is reused for every row in the loop.
            MyNumsDbManager dbManager = new MyNumsDbManager(this.getActivity());
            for (NumsView numsView : this.numsViews) {
                String selectedResult = "";
                for (int i = 0; i < numsView.getSubItems().size(); i++) {
                    NumberView item = numsView.getSubItem(i);
                    // Only items marked selected are joined, but separator positions are still
                    // counted over the whole row.
                    if (item.isSelected()) {
                        if (lotteryType.getCode().equals("daletou")) {
                            // With 7 items and selectedType 1, index 5 is followed by "+", indices
                            // 0 to 4 by ",", and index 6 by nothing: "01,02,03,04,05,06+07".
                            selectedResult += item.getText() +
                                    (i == numsView.getSubItems().size() - (ballPopup.selectedType + 1) ? "+" : i < numsView.getSubItems().size() - 1 ? "," : "");
                        } else if (hasBlueColumn(typeBean)) {
                            selectedResult += item.getText() +
                                    (i == numsView.getSubItems().size() - (ballPopup.selectedType + 1) ? "+" : i < numsView.getSubItems().size() - 1 ? "," : "");
                        }else {
                            selectedResult += item.getText()+
                                    ( i < numsView.getSubItems().size() - 1 ? "," : "");
                        }
                    }
                }
                // One record per row, keyed by lotteryConfig.code, the pending issue and
                // getPlayType().
                Numbers record = new Numbers(lotteryConfig.code, this.pendingIssue, getPlayType(), selectedResult);
                dbManager.insertNumbers(MyNumsDbManager.getTableName(), record);
            }
            // The analytics event and success toast fire once after all rows are inserted.
            Analytics.instance.trackElementClick("", "选号页保存", new String[]{"选号方式", "机选"});
            CommonUtils.showToast("已成功保存选号, 可到‘号码库’查看", getActivity());
        } else {
            CommonUtils.showToast("未生成号码, 无法进行保存", getActivity());
        }
    }

    @Override
    protected String getCopyText() {
        // The header is prepended before any row, so the result is never empty.
        String result = this.lotteryConfig.name + "选号: ";
        if (this.numsViews != null && this.numsViews.size() > 0) {
            for (NumsView numsView : this.numsViews) {
                // Each row starts on a new line after the header.
                result += "\n";
                for (int i = 0; i < numsView.getSubItems().size(); i++) {
                    NumberView item = numsView.getSubItem(i);
                    if (item.isSelected()) {
                        if (lotteryType.getCode().equals("daletou")) {
                            // Same separator rule as saveSelected: "+" before the last
                            // selectedType items, commas elsewhere.
                            result += item.getText() +
                                    (i == numsView.getSubItems().size() - (ballPopup.selectedType + 1) ? "+" : i < numsView.getSubItems().size() - 1 ? "," : "");
                        } else if (hasBlueColumn(typeBean)) {
                            result += item.getText() +
                                    (i == numsView.getSubItems().size() - (ballPopup.selectedType + 1) ? "+" : i < numsView.getSubItems().size() - 1 ? "," : "");
                        } else {
                            result += item.getText() +
                                    (i < numsView.getSubItems().size() - 1 ? "," : "");
                        }
                    }
                }
            }
        }
        // Because of the non-empty header, this test passes on every call, even with no rows.
        if (!TextUtils.isEmpty(result)) {
            Analytics.instance.trackElementClick("", "选号页复制", new String[]{"选号方式", "机选"});
        }
        return result;
    }

    public int getPlayType() {
        // 6+1 or 5+2 gives 0; any other pick, such as 7+1, gives 1. The result is also stored in
        // playType.
        if (ballPopup.selectedAmount == 6 && ballPopup.selectedType == 1 ||
                (ballPopup.selectedAmount == 5 && ballPopup.selectedType == 2)) {
            playType = 0;
        } else {
            playType = 1;
        }

        return playType;
    }

    public void updateTotalCost() {
        // Only the two named lotteries multiply by combination counts; every other lottery prices
        // one bet per row.
        if (TrendUtil.getNameByCode(lotteryType.getCode()).equals("双色球") || TrendUtil.getNameByCode(lotteryType.getCode()).equals("大乐透")) {
            // The red factor pairs the picked red amount with the first sumByColor count, the blue
            // factor the picked blue amount with the second.
            betsPerRow = combinations(ballPopup.selectedAmount, sumByColor(typeBean)[0])*combinations(ballPopup.selectedType, sumByColor(typeBean)[1]);
        }else {
            betsPerRow = 1;
        }
        // The count is rows, not bets, and the price is 2 元 per bet: 3 rows with betsPerRow 2 show
        // "共3注12元".
        this.hasSelectedView.setText("共" + this.numsViews.size() + "注" + (this.betsPerRow * this.numsViews.size() * 2)+"元");
    }


    @Override
    public void onDestroy() {
        // Disposing before super.onDestroy stops further rows from being delivered to the
        // destroyed fragment.
        this.cancelSubscription();
        this.destroyed = true;
        super.onDestroy();
    }

    private void cancelSubscription() {
        // Does nothing when no subscription exists or it is already disposed.
        if (this.subscription != null && !this.subscription.isDisposed()) {
            this.subscription.dispose();
        }
    }

    public void addRowActions(final LinearLayout layout, final NumsView numsView) {
        // The icon's form depends on the lottery code and whether the current pick is the standard
        // 6+1 or 5+2 pair.
        View icon = CommonUtils.createToggleToolIcon(this.getActivity(), this.lotteryType.getCode(), matchesSpecialPair(ballPopup.selectedAmount, ballPopup.selectedType), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_copy_number_selection) {
                    final String header = TrendUtil.getNameByCode(lotteryType.getCode()) + "选号:\n";
                    // The copied text uses the "+" form of getSelectedNumbersText under a
                    // "<lottery name>选号:" header.
                    CommonUtils.copyToClipboard(header + getSelectedNumbersText(numsView, false), getContext());
                    CommonUtils.showToast("已成功复制号码到剪切板", getContext());
                } else if (id == R.id.tv_dna_number_selection) {
                    // The DNA link gets the comma-only form, with blue balls joined to reds by
                    // ",".
                    LinkUtil.openDna(lotteryType.getCode(), getSelectedNumbersText(numsView, true), v.getContext());
                } else if (id == R.id.tv_save_number_selection) {
                    // With no pending issue, saving waits for the dialog's click so the record
                    // gets an issue first.
                    if (TextUtils.isEmpty(pendingIssue)) {
                        showIssueDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                saveToDatabase(numsView);
                            }
                        });
                    } else {
                        saveToDatabase(numsView);
                    }
                } else if (id == R.id.tv_delete_number_selection
                        && numsViews != null && numsViews.size() > 0) {
                    // The row is hidden and removed from numsViews. The cost is recomputed from
                    // the cached betsPerRow, not through updateTotalCost.
                    layout.removeAllViews();
                    layout.setVisibility(View.GONE);
                    numsViews.remove(numsView);
                    hasSelectedView.setText("共" + numsViews.size() + "注" + numsViews.size() * betsPerRow  * 2+"元");
                }
            }
        });
        layout.addView(icon);
    }

    public void saveToDatabase(NumsView numsView) {
        // Unlike saveSelected, this joins every red and blue item of the row regardless of
        // selection and keys the record by lotteryType.getCode().
        Numbers record = new Numbers(lotteryType.getCode(), pendingIssue, getPlayType(), getSelectedNumbersText(numsView, false));
        new MyNumsDbManager(getActivity()).insertNumbers(MyNumsDbManager.getTableName(), record);
        CommonUtils.showToast("已保存到号码库", getContext());
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Reset even when data is null, though then nothing else changes and refreshNums is not
        // called.
        this.resultText ="";
        String textRed = "";
        String textBlue = "";
        if (data != null) {
            // Rows still being generated are cancelled first. Both lists are replaced with new
            // ones and filled from the returned map. Type 1 goes to red, type 2 to blue.
            cancelSubscription();
            selectedRed = new ArrayList<String>();
            selectedBlue = new ArrayList<String>();
            selectedBlue.clear();
            selectedRed.clear();
            // The returned map is keyed by column index, which the chance branch below relies on
            // when it reads keys 0 to len-1.
            ballMap = (HashMap<Integer, Ball>) data.getSerializableExtra("result");
            boolean isChance =false ;
            //选择结果装进两个list中
            for(Integer key:ballMap.keySet()){
                Ball ball = ballMap.get(key);
                if(ball.type==1){
                    selectedRed.add(ball.value);
                }
                if(ball.type==2){
                    selectedBlue.add(ball.value);
                }
                // Reassigned on every pass, so only the ball visited last in the HashMap's
                // iteration order decides the branch.
                isChance = ball.isSpecialNums?false:true;
            }

            //判断是不是机会表达的结果
            if(isChance){
                int len = typeBean.getColumn().size();
                StringBuilder sb = new StringBuilder();
                for(int i=0;i<len;i++){
                    // Empty columns print "X": three columns with only index 1 holding "5" give
                    // "X5X".
                    if(ballMap.get(i)==null){
                        sb.append("X");
                    }else{
                        sb.append(ballMap.get(i).value);
                    }
                }
                String temp = sb.toString();
                if(TrendUtil.getNameByCode(lotteryType.getCode()).equals("东方6+1")){
                    if(selectedBlue.size()==0){
                        // With no blue pick, the last character, which stands for the blue column,
                        // is dropped before display.
                        temp = temp.substring(0,temp.length()-1);
                        selectNumberView.setTextColor(Color.rgb(217, 29, 54));
                        selectNumberView.setText( temp );
                    }else{
                        SpannableString s = new SpannableString( temp );
                        // The span colours just the final character blue, leaving the rest in the
                        // red text colour.
                        s.setSpan( new ForegroundColorSpan( Color.BLUE ) , s.length()-1,
                                s.length() ,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );


                        selectNumberView.setTextColor(Color.rgb(217, 29, 54));
                        selectNumberView.setText(s);
                    }

                }else{

                    // Other lotteries show the string through Html.fromHtml whenever it is
                    // non-empty.
                    if(!TextUtils.isEmpty(temp)){
                        selectNumberView.setTextColor(Color.rgb(217, 29, 54));
                        selectNumberView.setText(Html.fromHtml(temp));
                    }
                }

            }else{
                // Both lists are sorted before joining, so display order does not depend on the
                // map's order.
                sortStrings(selectedRed);
                sortStrings(selectedBlue);
                //将list拼成String
                if (selectedRed != null && selectedRed.size() > 0) {
                    textRed = "";
                    for (int i = 0; i < selectedRed.size(); i++) {
                        // Each value is followed by two spaces, and only the last character is
                        // trimmed, so ["03","11"] becomes "03  11 ".
                        textRed += selectedRed.get(i) + "  ";
                    }
                }

                if (!TextUtils.isEmpty(textRed))
                    textRed = textRed.substring(0, textRed.length() - 1);

                if (selectedBlue != null && selectedBlue.size() > 0) {
                    textBlue = "";
                    for (int i = 0; i < selectedBlue.size(); i++) {

                        // Blue values are wrapped in font tags so Html.fromHtml renders them blue
                        // after the reds.
                        textBlue += "<font color = \"blue\">"+selectedBlue.get(i) + "  </font>";
                    }
                }
                this.resultText = textRed + textBlue;
                if(!TextUtils.isEmpty(this.resultText)){
                    selectNumberView.setTextColor(Color.rgb(217, 29, 54));
                    selectNumberView.setText(Html.fromHtml(this.resultText));
                }else{
                    // An empty pick falls back to the grey "未选择" label.
                    selectNumberView.setTextColor(Color.rgb(68, 68, 68));
                    selectNumberView.setText("未选择");
                }
            }

            //刷新选号区
            refreshNums();
        }
    }

    private void sortStrings(ArrayList<String> list){

        // Lexicographic order: ["9","10"] sorts to ["10","9"], since '1' comes before '9'.
        Collections.sort(list);
        // The comparator also uses String.compareTo, so this second pass keeps the order from the
        // first.
        Collections.sort(list,new Comparator(){
            @Override
            public int compare(Object a, Object b) {
                return compareStrings((String)a,(String)b);
            }
            public int compareStrings(String a, String b) {
                return a.compareTo(b);
            }
        });
    }
}
