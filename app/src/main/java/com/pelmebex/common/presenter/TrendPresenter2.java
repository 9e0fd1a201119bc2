/*
 * Backs a trend chart page with a row of pick balls under each ball column. loadTrend fetches
 * trend data, buildTrendTable builds the pick table and appends each pick row to its chart column,
 * and each ball tap rebuilds selectedBalls from the checked row, formats it as text and highlights
 * the last group before showing it. loadNextIssue supplies the issue number that
 * saveOrFilterSelection needs to store the pick in the local numbers database or open the filter
 * screen. init should run first, since it creates the ball listener that loadTrend and
 * buildTrendTable hand to the cells.
 */
package com.pelmebex.common.presenter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.fragment.contract.TrendPageView;
import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.model.mvp.contract.TrendV2Contract;
import com.pelmebex.common.model.expert.impl.TrendGroupRepository;
import com.pelmebex.common.presenter.contract.MessageView;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.BallGroup;
import com.pelmebex.common.trendv2.BallStyle;
import com.pelmebex.common.trendv2.TrendBlockCell;
import com.pelmebex.common.trendv2.TrendColumn;
import com.pelmebex.common.trendv2.TrendColumn2;
import com.pelmebex.common.trendv2.TrendConfig;
import com.pelmebex.common.trendv2.TrendData;
import com.pelmebex.core.R;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.kotlin.stats.Analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrendPresenter2 implements MessageView {

    private TrendV2Contract model;
    private TrendPageView trendView;
    private TrendBlockCell.OnSelectListener ballClickListener;
    /**
     * Latest data from loadTrend; buildTrendTable changes it by appending pick rows to its ball
     * columns.
     */
    public TrendData trend;
    private String gameCode;
    private String issueNumber;
    /**
     * True until the first successful load; that load takes the caller's selections and restores
     * them on screen, while later loads reuse the balls picked since.
     */
    private boolean firstLoad = true;
    /**
     * Both builders are reused: formatSelection empties selectionBuilder and applyHighlight
     * empties displayBuilder, so showSelection receives the same object each time and its content
     * changes on the next tap.
     */
    private StringBuilder selectionBuilder = new StringBuilder();
    private SpannableStringBuilder displayBuilder = new SpannableStringBuilder();
    /**
     * A single span instance; setting it again moves it, so at most one range is highlighted.
     */
    private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(DoubleBallApplication.getInstance().getResources().getColor(R.color.blue2));
    /**
     * Insertion order is column order. formatSelection, findHighlightStart and saveOrFilterSelection
     * all depend on the position of each entry.
     */
    private Map<String, List<String>> selectedBalls = new LinkedHashMap<>();
    /**
     * Application context used for strings, toasts and the numbers database.
     */
    private Context sContext = DoubleBallApplication.getInstance();

    public TrendPresenter2(TrendPageView trendView) {
        this.trendView = trendView;
        this.model = new TrendGroupRepository();
    }

    @Override
    public void init() {
        // Each tap rebuilds the whole selection from the row index the cell reports, replacing
        // selectedBalls rather than updating it.
        ballClickListener = new TrendBlockCell.OnSelectListener() {
            @Override
            public void onSelect(int id) {
                selectedBalls = collectSelections(id, trend);
                String formatted = formatSelection(selectedBalls);
                SpannableStringBuilder result = applyHighlight(formatted, selectedBalls);
                trendView.showSelection(result);
            }
        };

        //趋势配置初始化
        PrefsManager prefs = PrefsManager.getInstance();
        // Each setting is read with the singleton's current value as the default, so keys missing
        // from prefs keep whatever TrendConfig already holds.
        TrendConfig config = TrendConfig.getInstance();
        config.setIssueAmount(prefs.getInt(TrendConfig.ISSUE_AMOUNT_KEY, config.getIssueAmount()));
        config.setNeedScale(prefs.getBoolean(TrendConfig.NEED_SCALE_KEY, config.isNeedScale()));
        config.setShowN(prefs.getBoolean(TrendConfig.SHOW_N_KEY, config.isShowN()));
        config.setSupportHorizontal(prefs.getBoolean(TrendConfig.SUPPORT_HORIZONTAL_KEY, config.isSupportHorizontal()));
        config.setShowMiss(prefs.getBoolean(TrendConfig.SHOW_MISS_KEY, config.isShowMiss()));
        config.setShowDataStatistics(prefs.getBoolean(TrendConfig.SHOW_DATASTATISTICS_KEY, config.isShowDataStatistics()));
        config.setShowNumsBar(prefs.getBoolean(TrendConfig.SHOW_NUMSBAR_KEY, config.isShowNumsBar()));
        config.setShowChonghao(prefs.getBoolean(TrendConfig.SHOW_CHONGHAO_KEY, config.isShowChonghao()));

        trendView.setHorizontalEnabled(config.isSupportHorizontal());
    }


    // 加载投注趋势
    @Override
    public void loadTrend(String gameCode, String issuteId, int lastIssue, final ArrayList<List<String>> selections) {
        this.gameCode = gameCode;
        model.loadTrendGroup(new TrendV2Contract.TrendDataCallback() {
            @Override
            public void onData(TrendData trend1) {
                trendView.hideLoading();
                trend = trend1;
                // Runs on every load, so each reload appends fresh pick rows to the newly returned
                // data.
                buildTrendTable();
                // The first load restores the caller's lists; later loads pass the current picks
                // in column order, which are empty or null when nothing has been collected.
                if (firstLoad) {
                    trend1.setSelections(selections);
                } else {
                    trend1.setSelections(getSelectedValues());
                }
                if (trend1.supportsNumsBar()) {
                    // The bar shows only when the preference allows it and the app is neither of
                    // the two excluded packages; games that do not support it leave the bar as it
                    // was.
                    if (PrefsManager.getInstance().getBoolean(TrendConfig.SHOW_NUMSBAR_KEY, TrendConfig.getInstance().isShowNumsBar()) &&
                            !SysInfo.packageName.equals("com.pelmebex.n11x5") &&
                            !SysInfo.packageName.equals("com.pelmebex.shishicai")) {
                        trendView.setNumsBarVisibility(View.VISIBLE);
                    } else {
                        trendView.setNumsBarVisibility(View.GONE);
                    }
                }
                trend1.setName(TrendUtil.getNameByCode(gameCode));
                trendView.showTrend(trend1);
                if (firstLoad) {
                    // Only the first load re-reads checked balls from the data to rebuild the
                    // selection text.
                    refreshSelection();
                }
                trendView.setErrorVisible(false);
                firstLoad = false;
            }

            @Override
            public void onFailure() {
                // firstLoad stays unchanged, so the next successful load is still treated as the
                // first.
                trendView.setErrorVisible(true);
                trendView.hideLoading();
            }
        }, gameCode, issuteId, lastIssue, ballClickListener);
    }


    @Override
    public void loadNextIssue(final String issue2Show) {
        model.loadNextIssue(new TrendV2Contract.NextIssueCallback() {
            @Override
            public void onNextIssue(String issueNum) {
                // saveOrFilterSelection needs issueNumber. Until it arrives, saving or filtering only
                // shows the cant_reslove_issue toast.
                issueNumber = issueNum;
                trendView.showIssue(issueNum);
            }

            @Override
            public void onFailure() {

            }
        }, issue2Show);
    }


    /**
     * 包装趋势
     */
    public void buildTrendTable() {
        // Builds a parallel table with one column per trend column: column 0 gets a fixed label
        // cell, ball columns get one clickable cell per header label in the colors of the column's
        // first cell, and other columns get a blank cell. Every cell is non-clickable except the
        // ball cells.
        TrendData wrapperTrend = new TrendData();
        for (int i = 0; i < trend.getColumns().size(); i++) {
            TrendColumn2 column = new TrendColumn2();
            TrendColumn trendColumn = new TrendColumn();
            if (i == 0) {
                BallGroup btn = new BallGroup();
                btn.addCell(TrendBlockCell.create("我要选号", "1", new BallStyle("", "#ffffff", "", "#a0a0a0"), 0));
                btn.setClickable(false);
                btn.setShowing(true);
                trendColumn.addCell(btn);
            } else {
                if (trend.getColumns().get(i).isBallColumn()) {
                    // The ball count comes from the column's first group and the labels from the
                    // header, so the header needs at least that many labels.
                    int ballGroupCount = trend.getColumns().get(i).getColumn().getCells().get(0).getCount();
                    BallStyle bs = trend.getColumns().get(i).getColumn().getCells().get(0).cells.get(0).getConfig();
                    BallStyle ballStyle = new BallStyle(bs.primaryColor, "#ffffff", bs.secondaryColor, "#a0a0a0", true);
                    BallGroup btnGroup = new BallGroup();
                    btnGroup.setShowing(true);
                    for (int j = 0; j < ballGroupCount; j++) {
                        btnGroup.addCell(TrendBlockCell.create(trend.getColumns().get(i).getHeader().getLabels()[j], "0",
                                new BallStyle(ballStyle), ballClickListener, trend.getColumns().get(2).getColumn().getCount()));
                        btnGroup.setClickable(true);
                    }
                    trendColumn.addCell(btnGroup);
                } else {
                    BallGroup btn = new BallGroup();
                    btn.setShowing(true);
                    btn.setClickable(false);
                    btn.addCell(TrendBlockCell.create("", "1", new BallStyle("", "#ffffff", "", "#a0a0a0")));
                    trendColumn.addCell(btn);
                }
            }
            column.setColumn(trendColumn);
            // Every wrapper column is typed as a ball column, whatever the source column's type.
            column.type = TrendColumn2.TYPE_BALL;
            wrapperTrend.addColumn(column);
        }
        // The pick rows also close the chart's ball columns, at the row index their balls report,
        // so that collectSelections and findSelectedIndex read the balls the user taps.
        for (int i = 1; i < trend.getColumns().size(); i++) {
            if (trend.getColumns().get(i).isBallColumn()) {
                // The same BallGroup object sits in both the pick table and the chart column, so a
                // check made in one is seen through the other.
                trend.getColumns().get(i).getColumn().addCell(wrapperTrend.getColumns().get(i).getColumn().getCells().get(0));
            }
        }
        trendView.showSelectTable(wrapperTrend);
    }


    private void refreshSelection() {
        // findSelectedIndex gives 0 when nothing is checked, so row 0 is collected in that case.
        selectedBalls = collectSelections(findSelectedIndex(), trend);
        boolean hasBall = false;
        if (selectedBalls != null) {
            for (Map.Entry<String, List<String>> entry : selectedBalls.entrySet()) {
                if (entry.getValue().size() > 0) {
                    hasBall = true;
                }
            }
        }
        // The text is shown only when some group holds a ball, so an empty selection leaves the
        // previous text on screen.
        if (hasBall) {
            String formatted = formatSelection(selectedBalls);
            SpannableStringBuilder result = applyHighlight(formatted, selectedBalls);
            trendView.showSelection(result);
        }
    }

    /**
     * 高亮显示最后一组或(最后两组)选择的号码
     */
    private SpannableStringBuilder applyHighlight(String formatted, Map<String, List<String>> selectedBalls) {
        // Clearing also removes the old span; the new one runs from the last group's start to the
        // end, and SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end take the colour too.
        displayBuilder.clear();
        displayBuilder.append(formatted);
        int start = 0;
        int end = formatted.length();
        // A start outside the text, such as a negative one when the estimated group width exceeds
        // the length, makes setSpan throw; it is logged and the text comes back without colour.
        try {
            start = findHighlightStart(formatted, selectedBalls);
            displayBuilder.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return displayBuilder;
    }

    /**
     * Returns the index where the last group's numbers start. It assumes two-character balls. With
     * two entries and "07","08" last, "...,06,07,08" has length 23, and 23 - (2*3-1) = 18 is where
     * "07" starts. With more than redPickCount entries, each later entry counts as n*2+4
     * characters plus its n-1 commas: "(01)  (02)  (03)  (05)  " with rb 3 gives 24 - 6 = 18.
     * Otherwise the start
     * equals the length, so nothing is highlighted.
     */
    private int findHighlightStart(String formatted, Map<String, List<String>> selectedBalls) {
        int start = 0;
        int sel = 0;
        int size = formatted.length();
        com.pelmebex.lotteryinfo.LotteryBase.LotteryType type = TrendUtil.findTypeByCode(gameCode);
        TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(type);
        // With more than two groups, this many leading groups stay uncoloured.
        int rb = config.redPickCount;
        Iterator iterator = selectedBalls.entrySet().iterator();
        if (selectedBalls.size() == 2) {
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (sel == 1) {
                    if (((List<String>) entry.getValue()).size() == 0) {
                        // An empty second group puts the start at the end, giving an empty span.
                        start = size;
                    } else {
                        start = size - (((List<String>) entry.getValue()).size() * 3 - 1);
                    }
                }
                sel++;
            }
        } else {
            if (selectedBalls.size() > rb) {
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (sel + 1 > rb) {
                        int n = ((List<String>) entry.getValue()).size();
                        // An empty group counts 4, matching the "()  " formatSelection writes; one
                        // ball counts 6 for "(01)  " and two balls count 9 for "(01,02)  ".
                        start += n * 2 + 4 + (n > 0 ? n - 1 : 0);
                    }
                    sel++;
                }
                start = size - start;
            } else {
                // One group, or no more groups than redPickCount, gets no highlight.
                start = size;
            }
        }
        return start;
    }

    /**
     * 找到第一个被选中的组
     */
    private int findSelectedIndex() {
        // Scans ball columns after the first, left to right and top to bottom, and returns the
        // first checked row; 0 when none is checked or trend is null, which looks the same as a
        // check in row 0.
        int selectedIndex = 0;
        if (trend == null) {
            return selectedIndex;
        }
        for (int i = 0; i < trend.getColumns().size(); i++) {
            TrendColumn2 column = trend.getColumns().get(i);
            if (i == 0 || !column.isBallColumn()) {
                continue;
            }
            ArrayList<BallGroup> groups = column.getColumn().getCells();
            for (int j = 0; j < groups.size(); j++) {
                BallGroup group = groups.get(j);
                if (group.isChecked()) {
                    return j;
                }
            }
        }
        return selectedIndex;
    }

    /**
     * 解析
     */
    private String formatSelection(Map<String, List<String>> selection) {
        // With one or two groups, non-empty balls are joined by commas and the last comma is cut,
        // so [01,02] and [03] give "01,02,03"; with three or more, each group becomes "(01,02)  "
        // and an empty one "()  ", and the trailing spaces are kept.
        String result = "";
        if (selectionBuilder != null && selectionBuilder.toString().length() > 0) {
            selectionBuilder.delete(0, selectionBuilder.toString().length());
        }
        if (selection != null) {
            Iterator<Map.Entry<String, List<String>>> iterator = selection.entrySet().iterator();
            while (iterator.hasNext()) {
                // The group count is the same on every pass, so each loop step takes exactly one
                // entry in whichever branch applies; an empty map skips the loop.
                if (selection.size() == 1) {
                    Map.Entry<String, List<String>> entry = iterator.next();
                    List<String> balls = entry.getValue();
                    for (int i = 0; i < balls.size(); i++) {
                        if (!TextUtils.isEmpty(balls.get(i))) {
                            selectionBuilder.append(balls.get(i)).append(",");
                        }
                    }
                } else if (selection.size() == 2) {
                    Map.Entry<String, List<String>> entry = iterator.next();
                    List<String> balls = entry.getValue();
                    for (int i = 0; i < balls.size(); i++) {
                        if (!TextUtils.isEmpty(balls.get(i))) {
                            selectionBuilder.append(balls.get(i)).append(",");
                        }
                    }
                } else if (selection.size() > 2) {
                    Map.Entry<String, List<String>> entry = iterator.next();
                    List<String> balls = entry.getValue();
                    if (balls.size() == 0) {
                        selectionBuilder.append("()  ");
                        continue;
                    }
                    for (int i = 0; i < balls.size(); i++) {
                        if (!TextUtils.isEmpty(balls.get(i))) {
                            if (i == 0) {
                                selectionBuilder.append("(");
                            }
                            selectionBuilder.append(balls.get(i));
                            if (i != balls.size() - 1)
                                selectionBuilder.append(",");
                            if (i == balls.size() - 1) {
                                selectionBuilder.append(")  ");
                            }
                        }
                    }
                }
            }
            // No balls at all leaves the result as "".
            if (selectionBuilder.toString().length() >= 1) {
                if (selection.size() > 2) {
                    result = selectionBuilder.toString();
                } else {
                    result = selectionBuilder.toString().substring(0, selectionBuilder.toString().length() - 1);
                }
            }
        }
        return result;
    }

    /**
     * 获取已经选择的ball
     */
    private List<List<String>> getSelectedValues() {
        // Returns the map's own lists in column order, not copies; null when selectedBalls is
        // null.
        List<List<String>> selectedValues = new ArrayList<>();
        if (selectedBalls == null) {
            return null;
        }
        Iterator<Map.Entry<String, List<String>>> iterator = selectedBalls.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            selectedValues.add(entry.getValue());
        }
        return selectedValues;
    }

    /**
     * 检测被选中的Ball
     *
     * @param trend 完整的trend对象
     */
    private Map<String, List<String>> collectSelections(int id, TrendData trend) {
        // For each ball column after the first, adds an entry keyed by header name, filled with
        // the text of flagged cells in row id only when that row's group is checked; an unchecked
        // group yields an empty list. Two columns with the same header name share one key, and the
        // later put replaces the earlier list.
        Map<String, List<String>> selections = new LinkedHashMap<>();
        if (trend == null) {
            return null;
        }
        ArrayList<TrendColumn2> cols = trend.getColumns();
        if (cols == null || cols.size() <= 0) {
            return null;
        }
        int size = cols.size();
        for (int i = 0; i < size; i++) {
            TrendColumn2 col = cols.get(i);
            if (!col.isBallColumn() || i == 0)
                continue;
            TrendColumn trendColumn = col.getColumn();
            selections.put(col.getHeader().getName(), new ArrayList<String>());
            // id must be a valid row in every ball column, or get throws.
            BallGroup group = trendColumn.getCells().get(id);
            int groupSize = group.cells.size();
            for (int j = 0; j < groupSize; j++) {
                if (group.isChecked()) {
                    TrendBlockCell cell = group.cells.get(j);
                    if (cell.isFlagOn()) {
                        selections.get(col.getHeader().getName()).add(cell.getText());
                    }
                }
            }
        }
        return selections;
    }

    @Override
    public void saveOrFilterSelection(final String decorated, final boolean filter) {
        int numBuyed = 1;
        boolean allOnePick = true;
        boolean allZeroPick = false;
        String selection = decorated;
        com.pelmebex.lotteryinfo.LotteryBase.LotteryType type = TrendUtil.findTypeByCode(gameCode);
        TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(type);
        if (TrendUtil.isInDigitCodes(gameCode)) {
            Iterator<Map.Entry<String, List<String>>> iterator = selectedBalls.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> entry = iterator.next();
                int size = entry.getValue().size();
                // Any empty group stops the save with a toast.
                if (size == 0) {
                    allZeroPick = true;
                } else if (size != 1) {
                    allOnePick = false;
                }
            }
            if (allZeroPick) {
                CommonUtils.showToast(sContext.getString(R.string.please_selected_ball), sContext);
                return;
            }
            if (allOnePick) {
                // Every group holding exactly one ball sets numBuyed to 0; any larger group leaves
                // it at 1.
                numBuyed = 0;
            }
            StringBuilder builder = new StringBuilder();
            // Splits on the two-space group separator; e.g. with one ball per group, redPickCount
            // 3 and bluePickCount 0, "(1)  (2)  (3)  " becomes "1,2,3".
            String[] numArray = selection.split("  ");
            for (int i = 0; i < numArray.length; i++) {
                if (allOnePick) {
                    numArray[i] = numArray[i].replace("(", "");
                    numArray[i] = numArray[i].replace(")", "");
                    if (i < config.redPickCount - 1) {
                        numArray[i] = numArray[i] + ",";
                    }
                }
                // When blue balls are required, "+" follows the group at position redPickCount.
                if (config.bluePickCount != 0 && (i + 1) == config.redPickCount) {
                    numArray[i] = numArray[i] + "+";
                }
                builder.append(numArray[i]);
            }
            selection = builder.toString();
        } else {
            // Here the first group counts as red and the second as blue.
            int selectedRed = 0;
            int selectedBlue = 0;
            int index = 0;
            for (Map.Entry<String, List<String>> entry : selectedBalls.entrySet()) {
                if (index == 0) {
                    selectedRed = entry.getValue().size();
                }
                if (index == 1) {
                    selectedBlue = entry.getValue().size();
                }
                index++;
            }
            if (TrendUtil.isQilecai(gameCode)) {
                config.bluePickCount = 0;
            }
            // Fewer red or blue balls than the config requires stops with a toast.
            if (selectedRed < config.redPickCount || selectedBlue < config.bluePickCount) {
                CommonUtils.showToast(sContext.getString(R.string.please_selected_ball), sContext);
                return;
            }
            // numBuyed is 0 only when both counts exactly match the config, and 1 when more balls
            // are picked.
            allOnePick = (selectedRed != config.redPickCount) || (selectedBlue != config.bluePickCount);
            numBuyed = allOnePick ? 1 : 0;
            // With two or more groups the character before the last group's start becomes "+":
            // "01,02,03" with [03] last has start 6, so the comma at index 5 is replaced, giving
            // "01,02+03".
            if (selectedBalls.size() != 1) {
                char[] array = selection.toCharArray();
                array[findHighlightStart(selection, selectedBalls) - 1] = "+".toCharArray()[0];
                selection = new String(array);
            }
        }
        if (!TextUtils.isEmpty(selection)) {
            if (TextUtils.isEmpty(issueNumber)) {
                CommonUtils.showToast(sContext.getString(R.string.cant_reslove_issue), sContext);
            } else {
                // Stored text has every space removed, while the filter screen gets selection with
                // its spaces kept.
                final String realSelection = selection.replace(" ", "");
                if (filter) {
                    // The filter also gets this game's issue from the preloaded selection list, or
                    // "" when the game is not listed.
                    ArrayList<SelectionNums> selectionNums = PreloadManager.getInstance().getSelectionNumsList();
                    String issue = "";
                    for (int index = 0; index < selectionNums.size(); index++) {
                        if (selectionNums.get(index).getName().equals(gameCode)) {
                            issue = selectionNums.get(index).getIssue();
                            break;
                        }
                    }
                    Analytics.instance.trackElementClick("", "走势图详情页过滤", new String[0]);
                    trendView.openFilter(numBuyed, selection, issueNumber, issue);
                } else {
                    Analytics.instance.trackElementClick("", "走势图详情页保存", new String[0]);
                    // The saved toast appears before the insert runs.
                    CommonUtils.showToast(sContext.getString(R.string.already_save), sContext);
                    MyNumsDbManager manager = new MyNumsDbManager(sContext);
                    Numbers numbers = new Numbers(gameCode, issueNumber, numBuyed, realSelection);
                    manager.insertNumbers(MyNumsDbManager.getTableName(), numbers);
                }
            }
        }
    }
}
