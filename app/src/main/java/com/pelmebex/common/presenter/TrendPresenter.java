/*
 * Drives the saved-numbers screen of a lottery trend view. It picks which lottery to show, loads
 * saved tickets and open results through a LotteryNumsRepository, and turns the tickets into a
 * flat list of titles, issue headers, ticket rows and bet-count items for the view. loadNumbers
 * and showLatestResult store fields (issues, guardNums, openedNums, trendType) that
 * buildDisplayList and appendSettlement read later, so these must be set before the numbers
 * callback runs. Bet counts are delegated, ticket by ticket, to a SelectionRule chosen through a
 * RuleDispatcher, using the play info that findTypeBean looks up.
 */
package com.pelmebex.common.presenter;

import android.text.TextUtils;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.NumbersListAdapter;
import com.pelmebex.common.fragment.view.MyNumsView;
import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.lotteryresult.CharacterLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.model.SelectionNums.TypeBean;
import com.pelmebex.common.model.mvp.contract.TrendContract;
import com.pelmebex.common.model.expert.impl.LotteryNumsRepository;
import com.pelmebex.common.presenter.contract.TrendView;
import com.pelmebex.common.selectionrule.DirectSelectionRule;
import com.pelmebex.common.selectionrule.GroupSelectionRule;
import com.pelmebex.common.selectionrule.MultiGroupSelectionRule;
import com.pelmebex.common.selectionrule.RuleDispatcher;
import com.pelmebex.common.selectionrule.SplitSelectionRule;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trend.TrendUtil.LotteryConfig2;
import com.pelmebex.common.trendv2.TrendFeature;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.kotlin.model.entity.PushCount;
import com.pelmebex.mynums.IssueNumsItem;
import com.pelmebex.mynums.IssueSectionItem;
import com.pelmebex.mynums.TitleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrendPresenter implements TrendView {
    private TrendContract model;
    private MyNumsView view;
    /**
     * Carries no data and only its identity matters. It marks the end of the guard section in the
     * display list.
     */
    private final Object sectionEnd = new Object();
    private LotteryConfig2 trendType;
    private ArrayList<String> issues;
    private String[] guardNums;//守号数字
    private HashMap<String, String> openedNums;//已开奖期号集合
    private ArrayList<String> pendingIssues;//待开奖期号集合
    private List<TypeBean> typeBeans;//玩法集合
    /**
     * Holds the lottery code that typeBeans was loaded for. findTypeBean reloads typeBeans when
     * trendType.code differs from it.
     */
    private String typeBeansCode;
    private String lotteryKey;

    @Override
    public void attachView(MyNumsView view1) {
        view = view1;
        model = new LotteryNumsRepository();
    }

    @Override
    public void loadTrendFeature(String code) {
        view.showLoading();
        model.loadTrendFeature(new TrendContract.TrendCallback() {
            @Override
            public void onTrend(TrendFeature object) {
                view.openTrend(object);
            }

            @Override
            public void onError(int code, Object msg, Object tag) {
                view.handleError(code, msg, tag);
            }
        }, code);
    }

    @Override
    public void loadLotteryKeys(String code) {
        // A null code means no lottery was requested, which lets the callback below choose one.
        lotteryKey = code;
        model.loadSavedLotteryKeys(new TrendContract.KeysCallback() {
            @Override
            public void onKeys(ArrayList<String> keys) {

                // This applies only when no code was given. The last lottery saved in preferences
                // wins if it is still among the saved keys, otherwise the first key is used. With
                // no keys and no code, lotteryKey stays null.
                if (keys != null && keys.size() > 0 && lotteryKey == null) {
                    //显示最后一次保存到偏好的彩种
                    String lastLotteryKey = PrefsManager.getInstance().getString("_vct_last_mynums_lotterykey", "");
                    if (!TextUtils.isEmpty(lastLotteryKey) && keys.contains(lastLotteryKey)) {
                        lotteryKey = lastLotteryKey;
                    } else {
                        lotteryKey = keys.get(0);
                    }
                }

                com.pelmebex.lotteryinfo.LotteryBase.LotteryType name = TrendUtil.findTypeByCode(lotteryKey);
                // This local variable shadows the trendType field, so the field is not updated
                // here.
                LotteryConfig2 trendType = TrendUtil.getConfig(name);

                view.bindData(lotteryKey, trendType, keys);
            }
        });

    }

    @Override
    public void loadNumbers(final LotteryConfig2 trendType, final NumbersListAdapter adapter, ArrayList<String> issues, String[] guardNums, HashMap<String, String> openedNums) {
        // These fields must be set before the callback runs, because buildDisplayList reads
        // issues, trendType and guardNums. It also puts entries into this same openedNums map, so
        // the caller sees them.
        this.issues = issues;
        this.trendType = trendType;
        this.guardNums = guardNums;
        this.openedNums = openedNums;
        model.loadSavedNumbers(new TrendContract.NumbersCallback() {
            @Override
            public void onNumbers(ArrayList<Numbers> numbers) {
                adapter.setNumbers(numbers);
                ArrayList<Object> nums = buildDisplayList(numbers);
                view.onNumbersLoaded(nums);
            }
        }, trendType);
    }

    @Override
    public void showLatestResult(LotteryConfig2 trendType) {
        // Returns silently when the item table or the type is missing, or when the lottery has no
        // result yet. In those cases guardNums keeps its previous value.
        if (ApiPathMap.lotteryItems == null || trendType == null) return;
        LotteryItem lotteryItem = ApiPathMap.lotteryItems.get(trendType.code);
        if (lotteryItem != null && lotteryItem.result != null) {
            LotteryResult result = lotteryItem.result;
            // Overwrites guardNums so that the next display list shows this result in the guard
            // section.
            guardNums = buildResultNums(result);
            view.setLatestResultNums(guardNums);
        }
    }

    @Override
    public void purgeOpenedIssues(LotteryConfig2 trendType) {
        model.deleteOpenedSingleIssues(trendType);
    }

    @Override
    public void loadResults(LotteryConfig2 trendType, ArrayList<String> pendingIssues, String date) {
        this.pendingIssues = pendingIssues;
        model.loadUnopenedResults(new TrendContract.ResultsCallback() {
            @Override
            public void onResults(ArrayList<LotteryResult> results) {
                MyNumsDbManager dbManager = new MyNumsDbManager(DoubleBallApplication.getInstance());
                for (LotteryResult result : results) {
                    // This removes the issue from the caller's own pendingIssues list, since the
                    // field holds that same list. remove drops only the first matching entry.
                    TrendPresenter.this.pendingIssues.remove(result.issue);
                    String[] resultNums = buildResultNums(result);
                    // buildResultNums returns either null or a two-element array, so this check
                    // only skips null results. Index 0 is the issue and index 1 the joined
                    // numbers.
                    if (resultNums != null && resultNums.length == 2) {
                        Numbers numbers = new Numbers(trendType.code, resultNums[0],
                                0, resultNums[1],
                                1);
                        dbManager.insertNumbers(MyNumsDbManager.getTableName(), numbers);
                    }
                }
                view.onResultsLoaded(results);
            }
        }, trendType, pendingIssues, date);
    }

    /**
     * Returns [issue, numbers] with the numbers joined by commas. Red-blue results add "+" and the
     * blue numbers when there are any, so reds 01,02,03 and blue 07 give "01,02,03+07". Result
     * subclasses not handled here get an empty numbers string, and only a null input returns null.
     */
    private String[] buildResultNums(LotteryResult result) {
        String[] resultNums = null;
        if (result != null) {
            resultNums = new String[2];
            String resultNum = "";
            if (result instanceof RedBlueLotteryResult) {
                RedBlueLotteryResult tempResult = (RedBlueLotteryResult) result;
                for (int i = 0; i < tempResult.redNumbers.length; i++) {
                    resultNum += tempResult.redNumbers[i] + (i < tempResult.redNumbers.length - 1 ? "," : "");
                }
                if (tempResult.blueNumbers.length > 0) {
                    resultNum += "+";
                    for (int i = 0; i < tempResult.blueNumbers.length; i++) {
                        resultNum += tempResult.blueNumbers[i] + (i < tempResult.blueNumbers.length - 1 ? "," : "");
                    }
                }
            } else if (result instanceof RedOnlyLotteryResult) {
                RedOnlyLotteryResult tempResult = (RedOnlyLotteryResult) result;
                for (int i = 0; i < tempResult.numbers.length; i++) {
                    resultNum += tempResult.numbers[i] + (i < tempResult.numbers.length - 1 ? "," : "");
                }
            } else if (result instanceof CharacterLotteryResult) {
                CharacterLotteryResult tempResult = (CharacterLotteryResult) result;
                for (int i = 0; i < tempResult.mainNums.length; i++) {
                    resultNum += tempResult.mainNums[i] + (i < tempResult.mainNums.length - 1 ? "," : "");
                }
            }
            resultNums[0] = result.issue;
            resultNums[1] = resultNum;
        }
        return resultNums;
    }

    /**
     * Rows with mIsLong == 1 form the guard section: a title, an optional latest-result row, the
     * rows, one bet-count item, then sectionEnd. All other rows form the selection section,
     * grouped by issue.
     */
    private ArrayList<Object> buildDisplayList(ArrayList<Numbers> numbers) {
        ArrayList<Object> nums = new ArrayList<>();
        ArrayList<Numbers> myNums = new ArrayList<>();
        ArrayList<Numbers> finalNums = new ArrayList<>();
        for (Numbers number : numbers) {
            if (number.mIsLong == 1) {
                myNums.add(number);
            } else {
                finalNums.add(number);
            }
        }

        //个人守号头
        if (myNums.size() > 0) {
            nums.add(new TitleItem("我的守号"));

            //增加守号行，显示守号信息
            if (guardNums != null && guardNums.length == 2) {
                IssueNumsItem openNumsItem = new IssueNumsItem(guardNums[0], guardNums[1]);
                nums.add(openNumsItem);
            }

            for (Numbers myNum : myNums) {
                nums.add(myNum);
            }
            appendSettlement(myNums, nums);

            nums.add(sectionEnd);
        }

        if (finalNums.size() > 0) {
            nums.add(new TitleItem("我的选号"));
        }
        ArrayList<Numbers> openNums = new ArrayList<>();
        //最终选号
        String lastIssue = "";
        for (int i = 0; i < finalNums.size(); i++) {
            Numbers number = finalNums.get(i);
            // A header is added whenever the issue changes from the previous row. Rows of one
            // issue are therefore expected to be adjacent; rows of an issue that are not adjacent
            // get a second header.
            if (!lastIssue.equals(number.mIssue)) {
                lastIssue = number.mIssue;
                int isOPen = 0;
                // The header flag is 0 when the issue is in the issues list and 1 otherwise.
                if (issues.contains(lastIssue)) {
                    isOPen = 0;
                } else {
                    isOPen = 1;
                }
                IssueSectionItem issueItem = new IssueSectionItem(TrendUtil.getNameByCode(trendType.code), number.mIssue, isOPen);
                nums.add(issueItem);

                // Only the first row of each issue is checked here, so its nums are the ones
                // recorded for that issue.
                if (number.mIsOPen == 1) {
                    openedNums.put(number.mIssue, number.mNums);
                }
            }
            nums.add(number);

            //加入预结算标记
            if (number.mIsOPen == 0) {
                openNums.add(number);
            }

            // A count item follows the last row of each issue run. appendSettlement clears
            // openNums, so the next issue starts empty. An issue with no mIsOPen == 0 rows gets no
            // count item.
            if (i == finalNums.size() - 1) {
                appendSettlement(openNums, nums);
            } else {
                if (!number.mIssue.equals(finalNums.get(i + 1).mIssue)) {
                    appendSettlement(openNums, nums);
                }
            }
        }
        //更新已开奖期号
        view.applyFilter(openedNums);
        return nums;
    }

    /**
     * Adds the bets of the given rows into one PushCount item appended to nums, then clears the
     * rows. It does nothing for an empty list. For example, rows counting 6 and 1 bets add a
     * PushCount of 7.
     */
    private void appendSettlement(ArrayList<Numbers> openNums, ArrayList<Object> nums) {
        if (openNums.size() > 0) {
            RuleDispatcher dispatcher = new RuleDispatcher();
            int count = 0;
            for (int i = 0; i < openNums.size(); i++) {
                int count0 = 0;
                Numbers number = openNums.get(i);
                int numType = number.mNumsType;
                String nums0 = number.mNums;
                if (!TextUtils.isEmpty(nums0)) {
                    // The "+"-separated parts are what each rule's countBets receives.
                    String[] items0 = nums0.split("\\+");
                    // Type 1 on a digit lottery uses MultiGroupSelectionRule. Otherwise types 0, 1
                    // and 4 use GroupSelectionRule, 2 uses SplitSelectionRule and 3 uses
                    // DirectSelectionRule. Any other type keeps the previous row's strategy,
                    // because one dispatcher serves the whole loop.
                    if (numType == 1 && TrendUtil.isInDigitCodes(trendType.code)) {
                        dispatcher.setStrategy(new MultiGroupSelectionRule());
                    } else if (numType == 0 || numType == 1 || numType == 4) {
                        dispatcher.setStrategy(new GroupSelectionRule());
                    } else if (numType == 2) {
                        dispatcher.setStrategy(new SplitSelectionRule());
                    } else if (numType == 3) {
                        dispatcher.setStrategy(new DirectSelectionRule());
                    }
                    count0 = dispatcher.countBets(items0, findTypeBean(numType), trendType.code);
                    count += count0;
                } else {
                    // An empty row adds no bets and is skipped.
                    continue;
                }
            }
            PushCount countItem = new PushCount();
            countItem.setCount(count);
            nums.add(countItem);
            openNums.clear();

        }
    }

    /**
     * Type beans are cached for the current code and looked up again when the code changes.
     */
    public TypeBean findTypeBean(int typeCode) {
        // Requires trendType to be set, as loadNumbers does. The catalogue entry is matched by its
        // name against the lottery code.
        if (typeBeans == null || !trendType.code.equals(typeBeansCode)) {
            typeBeansCode = trendType.code;
            typeBeans = null;
            ArrayList<SelectionNums> selectList = PreloadManager.getInstance().getSelectionNumsList();
            for (int i = 0; i < selectList.size(); i++) {
                if (selectList.get(i).getName().equals(trendType.code)) {
                    typeBeans = selectList.get(i).getType();
                    break;
                }
            }
        }
        TypeBean tyepBean = null;
        if (typeBeans == null) {
            return null;
        }
        // The play whose style equals typeCode + 1 is returned, so mNumsType 0 looks up style "1".
        // The result is null when the code has no catalogue entry or no play has that style.
        for (TypeBean typeBean : typeBeans) {
            if (typeBean.getStyle().equals(String.valueOf(typeCode + 1))) {
                tyepBean = typeBean;
                break;
            }
        }
        return tyepBean;
    }

    @Override
    public void confirmDelete(ArrayList arrayList) {
        ArrayList<Numbers> localNums = new ArrayList<>();
        for (Object obj : arrayList) {
            if (obj instanceof Numbers) {
                Numbers num = (Numbers) obj;
                // Only checked rows with mIsOPen == 0 are offered for deletion. Titles, headers
                // and count items in the list are skipped.
                if (num.isChecked && num.mIsOPen == 0) {
                    localNums.add(num);
                }
            }
        }
        view.confirmDelete(localNums);
    }

    @Override
    public void detachView() {

    }
}
