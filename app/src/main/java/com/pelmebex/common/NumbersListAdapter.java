/*
 * Binds a mixed list of saved-number rows to item views: titles, issue headers, draw results,
 * number picks and a bet total. `getViewType` maps each item's class to a view type, `getLayoutId`
 * maps that type to a layout, and `convert` fills the view. Pick rows are drawn by `bindNumsView`.
 * It chooses a selection-rule strategy by bet type and passes the draw numbers for that issue,
 * taken from the issue cache or from `defaultNums`, along with this adapter. In edit mode, row and
 * header clicks toggle checked flags, keep the header state in step through
 * `updateSectionChecked`, and notify the item-select listener. The text builders turn picks into
 * share text headed by the lottery's name.
 */
package com.pelmebex.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.pelmebex.common.adapter.recycler.ClickableListAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.selectionrule.DirectSelectionRule;
import com.pelmebex.common.selectionrule.GroupSelectionRule;
import com.pelmebex.common.selectionrule.MultiGroupSelectionRule;
import com.pelmebex.common.selectionrule.RuleDispatcher;
import com.pelmebex.common.selectionrule.SplitSelectionRule;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.common.widget.OnItemSelectListener;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.kotlin.model.entity.PushCount;
import com.pelmebex.lotteryinfo.LotteryBase.LotteryType;
import com.pelmebex.mynums.IssueNumsItem;
import com.pelmebex.mynums.IssueSectionItem;
import com.pelmebex.mynums.NumsView;
import com.pelmebex.mynums.TitleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 显示号码列表的ListAdapter。
 *
 */
public class NumbersListAdapter extends ClickableListAdapter {
    private Context context;
    private OnItemSelectListener actionListener;
    /**
     * Pixel size converted from 15dp in the constructor. It is applied only to red and blue balls;
     * plain and grey balls keep `NumberView`'s own size.
     */
    private float textSize = 0;
    private boolean isEditMode;
    /**
     * Used in `convert` only when it has exactly two entries. Entry 1 is then the draw string for
     * rows with `mIsLong == 1`.
     */
    private String[] defaultNums;
    public String[] blueFirstCodes = {"qilecai", "fujian_ticai31x7", "fujian_fujian36x7", "heilongjiang_fucai36x7", "shenzhen_shenzhenfengcai", "liaoning_fucai35x7", "xinjiang_xinjiangfengcai25x7", "guangdong_fucai36x7", "xinjiang_xinjiangfengcai35x7"};

    /**
     * Resolved once from the lottery group in the constructor. Its code picks the drawing rule and
     * bet-type checks, and its name heads every text built here.
     */
    public TrendUtil.LotteryConfig2 trendType;

    /**
     * Maps an issue to its draw-number string. A missing issue means pick rows of that issue are
     * drawn with no draw numbers.
     */
    private HashMap<String, String> issueNumsCache = new HashMap<>();

    /**
     * 设置是否为编辑模式
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public void setIssueNums(HashMap<String, String> issueNumsCache) {
        // Replaces the contents with a copy, so later changes to the caller's map are not seen. A
        // null argument throws from `putAll`.
        this.issueNumsCache.clear();
        this.issueNumsCache.putAll(issueNumsCache);
    }

    public void setDefaultNums(String[] defaultNums) {
        // Copies the entries so the caller's array can change afterwards. A null argument throws.
        this.defaultNums = new String[defaultNums.length];
        for (int i = 0; i < defaultNums.length; i++) {
            this.defaultNums[i] = defaultNums[i];
        }
    }

    public NumbersListAdapter(Context context, List items, String lotteryGroup, OnItemSelectListener onItemSelectListener) {
        super(context, items);
        this.context = context;
        textSize = LotteryUtil.dpToPxInt(context, 15);

        trendType = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryGroup));
        this.actionListener = onItemSelectListener;
    }

    public boolean isSupportedLottery(String lotteryKey) {
        return "daletou".equals(lotteryKey) || "shuangseqiu".equals(lotteryKey)
                || "qilecai".equals(lotteryKey) || "huadong_fucai15x5".equals(lotteryKey);
    }

    /**
     * True only when the row's lottery type is in `LotteryTypeConstants.lotteryTypes` and its bet
     * type is neither 3 nor 4. For example, a listed type with `mNumsType` 1 returns true, and the
     * same type with `mNumsType` 3 returns false.
     */
    public boolean isTrendSupported(Numbers item) {
        LotteryType typeByCode = TrendUtil.findTypeByCode(item.mLotteryKey);
        List<LotteryType> lotteryTypesList = Arrays.asList(LotteryTypeConstants.lotteryTypes);

        if (lotteryTypesList.contains(typeByCode)) {
            // 组三、组六除外
            if (item.mNumsType == 3 || item.mNumsType == 4) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * 为普通单注
     */
    public boolean isPlainSingleBet(Numbers item) {
        // True only for bet type 0 whose list lottery, from `trendType`, is none of the codes
        // tested below. The row's own lottery key is not consulted.
        return item.mNumsType == 0
                && !TrendUtil.isQilecai(trendType.code)
                && !TrendUtil.isFucai15x5(trendType.code)
                && !(TrendUtil.isFujian31x7(trendType.code))
                && !(TrendUtil.isFujian36x7(trendType.code))
                && !(TrendUtil.isHeilongjiang36x7(trendType.code))
                && !(TrendUtil.isShenzhenFengcai(trendType.code))
                && !(TrendUtil.isLiaoning35x7(trendType.code))
                && !(TrendUtil.isXinjiang35x7(trendType.code))
                && !(TrendUtil.isXinjiang25x7(trendType.code))
                && !(TrendUtil.isGuangdong36x7(trendType.code));
    }

    /**
     * Sets the header of the given issue to checked only when no unopened, non-long pick of that
     * issue is unchecked. These are the same rows a header click toggles. The scan stops at the
     * first unchecked such row. The list is redrawn only if a matching header was found.
     */
    public void updateSectionChecked(String mIssue) {
        boolean isAllChecked = true;
        IssueSectionItem sectionForUpdate = null;
        Iterator iterator = items.iterator();
        while (iterator != null && iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof IssueSectionItem) {
                IssueSectionItem issueSectionItem = (IssueSectionItem) item;
                if (issueSectionItem.issue.equals(mIssue)) {
                    sectionForUpdate = issueSectionItem;
                }
            } else if (item instanceof Numbers) {
                if (((Numbers) item).mIssue.equals(mIssue)
                        && ((Numbers) item).mIsOPen == 0
                        && ((Numbers) item).mIsLong == 0
                        && !((Numbers) item).isChecked) {
                    isAllChecked = false;
                    break;
                }

            }
        }

        if (sectionForUpdate != null) {
            sectionForUpdate.checked = isAllChecked;
            this.refresh();
        }
    }

    /**
     * Compares numbers after padding one-character values to two characters. With `index` -1,
     * every entry is searched; otherwise only `nums[index]` is compared, and an index at or past
     * the end gives false. For example, `nums` {"3","12"} and `num` "3" with index -1 compares
     * "03" to "03" and returns true; with index 1 it compares "03" to "12" and returns false.
     */
    public boolean containsNum(String[] nums, String num, int index) {
        boolean contains = false;
        // A null or empty nums or num always yields false.
        if (nums != null && nums.length > 0 && !TextUtils.isEmpty(num)) {
            if (num.length() <= 1) {
                num = "0" + num;
            }
            if (index == -1) {
                for (int i = 0; i < nums.length; i++) {
                    String entry = nums[i];
                    if (entry.length() <= 1) {
                        entry = "0" + entry;
                    }
                    if (num.equals(entry)) {
                        contains = true;
                        break;
                    }
                }
            } else if (index < nums.length) {
                String entry = nums[index];
                if (entry.length() <= 1) {
                    entry = "0" + entry;
                }
                if (num.equals(entry)) {
                    contains = true;
                }
            }
        }

        return contains;
    }

    /**
     * 显示号码
     *
     * @param view          视图
     * @param numsType      号码类型
     * @param nums          要显示的号码
     */
    private void bindNumsView(NumsView view, int numsType, String nums, String issueNumsTemp) {
        view.removeAllViews();
        // At most 8 balls per row in the number view.
        view.maxPerRow = 8;
        view.spacingRatio = 1.85f;

        final RuleDispatcher ruleDispatcher = new RuleDispatcher();
        // Spaces are removed, then the string is split on "+" into parts. For example, "01,02 +
        // 03" becomes ["01,02", "03"].
        nums = nums.replaceAll(" ", "");
        String[] numsArr = nums.split("\\+");
        // The draw string must not be null; `convert` passes "" when no draw numbers are known.
        issueNumsTemp = issueNumsTemp.replace(" ", "");
        // Compound bets of digit lotteries use the multi-group rule. In this branch an empty draw
        // string becomes null, while the other branch uses an empty array.
        if (numsType == 1 && TrendUtil.isInDigitCodes(trendType.code)) {
            String[] issueNumsArr = TextUtils.isEmpty(issueNumsTemp) ? null : issueNumsTemp.split("\\+");
            ruleDispatcher.setStrategy(new MultiGroupSelectionRule());
            ruleDispatcher.showNums(view, numsArr, issueNumsArr, this, numsType);
        } else {
            String[] issueNumsArr = TextUtils.isEmpty(issueNumsTemp) ? new String[0] : issueNumsTemp.split("\\+");
            // Types 0, 1 and 4 use the group rule, 2 the split rule and 3 the direct rule. Any
            // other type leaves no strategy set before `showNums`.
            if (numsType == 0 || numsType == 1 || numsType == 4) {
                ruleDispatcher.setStrategy(new GroupSelectionRule());
            } else if (numsType == 2) {
                ruleDispatcher.setStrategy(new SplitSelectionRule());
            } else if (numsType == 3) {
                ruleDispatcher.setStrategy(new DirectSelectionRule());
            }
            ruleDispatcher.showNums(view, numsArr, issueNumsArr, this, numsType);
        }
    }

    /**
     * 创建红球。
     */
    public NumberView createRedNumberView(String content, boolean isChecked) {
        // Red ball at the adapter's text size, with red checked colours and white text when
        // checked.
        NumberView numberView = NumberView.createRed(this.context, content, isChecked);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        numberView.textScale = 0.84f;
        numberView.checkedBorderColor = Color.parseColor("#fae9ec");
        numberView.checkedFillColor = Color.parseColor("#d81e36");
        numberView.checkedBackgroundColor = Color.parseColor("#fccdd0");
        numberView.whiteTextWhenChecked = true;
        return numberView;
    }

    /**
     * 创建蓝球。
     */
    public NumberView createBlueNumberView(String content, boolean isChecked) {
        NumberView numberView = NumberView.createBlue(this.context, content, isChecked);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        numberView.textScale = 0.84f;
        numberView.checkedBorderColor = Color.parseColor("#e7f3fa");
        numberView.checkedFillColor = Color.parseColor("#1e7fd9");
        numberView.checkedBackgroundColor = Color.parseColor("#abcce8");
        numberView.whiteTextWhenChecked = true;
        return numberView;
    }

    /**
     * 创建空白号码。
     */
    public NumberView createPlainNumberView(String content) {
        // Dark grey ball with no borders or checked background. The fill is the same checked or
        // not, and the text is not turned white.
        NumberView numberView = NumberView.createBlue(this.context, content, false);
        numberView.normalFillColor = Color.DKGRAY;
        numberView.checkedFillColor = Color.DKGRAY;
        numberView.normalBorderColor = 0;
        numberView.checkedBorderColor = 0;
        numberView.checkedBackgroundColor = 0;
        numberView.textScale = 0.84f;
        numberView.whiteTextWhenChecked = false;
        return numberView;
    }

    /**
     * 创建空白号码。
     */
    public NumberView createGreyNumberView(String content) {
        // Same as the plain ball but with a lighter grey fill.
        NumberView numberView = NumberView.createBlue(this.context, content, false);
        numberView.normalFillColor = Color.parseColor("#AAAAAA");
        numberView.checkedFillColor = Color.parseColor("#AAAAAA");
        numberView.normalBorderColor = 0;
        numberView.checkedBorderColor = 0;
        numberView.checkedBackgroundColor = 0;
        numberView.textScale = 0.84f;
        numberView.whiteTextWhenChecked = false;
        return numberView;
    }

    /**
     * Removes, in place, every entry whose issue is null or empty. The `i--` re-checks the entry
     * that shifted into slot i. For example, issues ["", "", "001"] remove index 0 twice and keep
     * "001".
     */
    public void removeEmptyIssues(ArrayList<Numbers> numbers) {
        if (numbers != null && numbers.size() > 0) {
            for (int i = 0; i < numbers.size(); i++) {
                Numbers item = numbers.get(i);
                if (TextUtils.isEmpty(item.mIssue)) {
                    numbers.remove(i);
                    i--;
                }
            }
        }
    }


    @Override
    public void convert(ItemViewHolder holder, int position, Object object) {
        if (object instanceof IssueSectionItem) {
            final IssueSectionItem sectionItem = (IssueSectionItem) object;
            holder.setText2(R.id.name, sectionItem.name);
            holder.setText2(R.id.issue, sectionItem.issue + "期");
            int openStatus = sectionItem.openStatus;
            holder.setText2(R.id.open_status, openStatus == 1 ? "已开奖" : "未开奖");
            // The header checkbox shows only in edit mode.
            holder.setVisible(R.id.checkbox, isEditMode);
            holder.getImageView(R.id.checkbox).setSelected(sectionItem.checked);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a header click flips the header and copies its new state to
                    // every unopened, non-long pick of the same issue. It then notifies the
                    // listener with the header; the adapter itself does not redraw here.
                    if (isEditMode) {
                        sectionItem.checked = !sectionItem.checked;
                        for (int i = 0; i < items.size(); i++) {
                            Object item = items.get(i);
                            if (item != null && item instanceof Numbers
                                    && ((Numbers) item).mIsLong == 0
                                    && ((Numbers) item).mIssue.equals(sectionItem.issue)
                                    && ((Numbers) item).mIsOPen == 0
                                    ) {
                                ((Numbers) item).isChecked = sectionItem.checked;
                            }
                        }
                        if (actionListener != null) {
                            actionListener.onItemSelected(true, 0, sectionItem, holder.getRootView(), position);
                        }
                    }
                }
            });
        } else if (object instanceof TitleItem) {
            TitleItem titleItem = (TitleItem) object;
            holder.setText2(R.id.title, titleItem.title);
        } else if (object instanceof IssueNumsItem) {
            IssueNumsItem issueNumsItem = (IssueNumsItem) object;
            holder.setText2(R.id.issue, issueNumsItem.issue + "期");
            NumsView numsView = holder.getView(R.id.nums_view);
            // A draw-result row is drawn as a single bet, with its own numbers as both the pick
            // and the draw numbers.
            this.bindNumsView(numsView, 0, issueNumsItem.nums, issueNumsItem.nums);
            holder.setVisible(R.id.div, isEditMode);
        } else if (object instanceof Numbers) {
            final Numbers numbers = (Numbers) object;
            String extraInfoText = "";

            // Unopened rows are labelled by bet type (0 to 4). Draw rows with `mIsOPen == 1` show
            // their number view only when they have numbers.
            if (numbers.mIsOPen == 0) {
                holder.setVisible(R.id.nums_view, true);
                if (numbers.mNumsType == 0) {
                    extraInfoText = "单注";

                } else if (numbers.mNumsType == 1) {
                    extraInfoText = "复式";

                } else if (numbers.mNumsType == 2) {
                    extraInfoText = "胆拖";

                } else if (numbers.mNumsType == 3) {
                    extraInfoText = "组三";

                } else if (numbers.mNumsType == 4) {
                    extraInfoText = "组六";
                }

            } else if (numbers.mIsOPen == 1) {
                extraInfoText = "开奖";
                holder.setVisible(R.id.nums_view, !TextUtils.isEmpty(numbers.mNums));
            }
            holder.setText2(R.id.name, extraInfoText);

            String issueNums = "";
            // Long rows compare against `defaultNums[1]`; other rows compare against the cached
            // draw for their issue. Either way the result is "" when nothing is known.
            if (numbers.mIsLong == 1) {
                if (defaultNums != null) {
                    if (defaultNums.length == 2) {
                        issueNums = defaultNums[1];
                    }
                }
            } else {
                String temp;
                if ((temp = issueNumsCache.get(numbers.mIssue)) != null) {
                    issueNums = temp;
                }
            }

            this.bindNumsView(holder.getView(R.id.nums_view), numbers.mNumsType, numbers.mNums, issueNums);

            // 操作
            holder.setVisible(R.id.operation, numbers.mIsOPen != 1 && !isEditMode);
            holder.getImageView(R.id.operation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemSelected(false, R.id.operation, numbers, holder.getRootView(), position);
                    }
                }
            });


            // 选择框
            if (!isEditMode) {
                holder.setVisible(R.id.checkbox, false);
            } else {
                holder.setHidden(R.id.checkbox, (numbers.mIsOPen == 1) ? false : true);
            }
            final ImageView view2 = holder.getImageView(R.id.checkbox);
            view2.setSelected(numbers.isChecked);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row click in edit mode flips the row, updates its checkbox at once,
                    // re-derives the header's state, then notifies the listener.
                    if (isEditMode) {
                        numbers.isChecked = !numbers.isChecked;
                        view2.setSelected(numbers.isChecked);
                        updateSectionChecked(numbers.mIssue);
                        if (actionListener != null) {
                            actionListener.onItemSelected(true, 0, numbers, holder.getRootView(), position);
                        }
                    }
                }
            });
        } else if (object instanceof PushCount) {
            int size = ((PushCount) object).getCount();
            // Each bet counts as 2 yuan. For example, a count of 5 gives "合计: 5注 10元".
            holder.setText2(R.id.tv_account, "合计: " + size + "注 " + size * 2 + "元");
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        // Unknown view types fall back to the pick-row layout.
        int layout = R.layout.list_entry_mynums_item;
        switch (viewType) {
            case 1:
                layout = R.layout.list_entry_mynums_item;
                break;
            case 2:
                layout = R.layout.list_entry_mynum_section_title;
                break;
            case 3:
                layout = R.layout.list_entry_mynum_section_issue;
                break;
            case 4:
                layout = R.layout.list_entry_mynums_shouhao_item;
                break;
            case 5:
                layout = R.layout.list_entry_mynums_divider;
                break;
            case 6:
                layout = R.layout.list_entry_mynums_account;
                break;
        }
        return layout;
    }

    @Override
    public int getViewType(int position, Object object) {
        // Any item that is none of the listed classes gets type 5, the divider layout.
        return (object instanceof TitleItem) ? 2 :
                (object instanceof IssueSectionItem) ? 3 :
                        (object instanceof IssueNumsItem) ? 4 :
                                (object instanceof Numbers) ? 1 :
                                        (object instanceof PushCount) ? 6 : 5;
    }

    /**
     * Builds share text for one pick. Types 0, 1 and 4 append the numbers without spaces. Type 2
     * splits on "+" for the blue part and on "&" for the banker and tail parts: "01,02&03,04+05"
     * gives bankers "01,02", tails "03,04" and blue "05". Type 3 reads the parts before and after
     * "+". Any other type gives only the header.
     */
    public String formatNumsText(Numbers numbers) {
        String text;

        text = trendType.name + "选号:\n";

        if (numbers.mNumsType == 0 || numbers.mNumsType == 1 || numbers.mNumsType == 4) {
            if (numbers.mNumsType == 0) {
                text += "单选:\n";
            } else if (numbers.mNumsType == 1) {
                text += "复式:\n";
            } else if (numbers.mNumsType == 4) {
                text += "组六:\n红球: ";
            }

            text += numbers.mNums.replace(" ", "") + "\n";
        } else if (numbers.mNumsType == 2) {
            text += "胆拖:\n";

            String[] temp = numbers.mNums.split("\\+");
            if (temp.length > 0) {
                String[] temp2 = temp[0].split("&");
                if (temp2.length > 0) {
                    text += "红球胆码:" + temp2[0] + "\n";
                }

                if (temp2.length > 1) {
                    text += "红球拖码:" + temp2[1] + "\n";
                }
            }

            if (temp.length > 1) {
                text += "蓝球:" + temp[1] + "\n";
            }

        } else if (numbers.mNumsType == 3) {
            text += "组三:\n";

            String[] temp = numbers.mNums.split("\\+");

            text += "重码:" + temp[0];
            text += "　单码:" + temp[1];
        }

        return text;
    }

    /**
     * Collects share text for every checked, unopened pick, in list order. Only types 0, 1 and 2
     * add lines, so the result is just the header when nothing qualifies.
     */
    public String buildCheckedSummary() {
        String text;

        text = trendType.name + "选号:\n";

        for (Object object : items) {

            if (object instanceof Numbers) {
                Numbers numbers = (Numbers) object;

                // 已开奖的数据，或没有选中的条目
                if (numbers.mIsOPen == 1 || !numbers.isChecked) {
                    continue;
                }

                if (numbers.mNumsType == 0 || numbers.mNumsType == 1) {
                    if (numbers.mNumsType == 0) {
                        text += "单选:\n";

                    } else if (numbers.mNumsType == 1) {
                        text += "复式:\n";
                    }

                    text += numbers.mNums.replace(" ", "") + "\n";

                } else if (numbers.mNumsType == 2) {
                    text += "胆拖:\n";

                    String[] temp = numbers.mNums.split("\\+");
                    if (temp.length > 0) {
                        String[] temp2 = temp[0].split("&");
                        if (temp2.length > 0) {
                            text += "红球胆码:" + temp2[0] + "\n";
                        }

                        if (temp2.length > 1) {
                            text += "红球拖码:" + temp2[1] + "\n";
                        }
                    }

                    if (temp.length > 1) {
                        text += "蓝球:" + temp[1] + "\n";
                    }

                }
            }

        }

        return text;
    }

    /** Redraws the list after its rows or their checked state changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** The raw numbers of the library, before they are grouped: rows without an issue are dropped. */
    public void setNumbers(ArrayList<Numbers> numbers) {
        removeEmptyIssues(numbers);
    }

    // The operation dialog's entries, in the order RecommendResultFragment passes them.
    public boolean supportsOpenR7(Numbers item) {
        return isPlainSingleBet(item);
    }

    /**
     * Delegates to `isSupportedLottery`, which accepts only four lottery keys.
     */
    public boolean supportsDna(String lotteryKey) {
        return isSupportedLottery(lotteryKey);
    }

    /**
     * Delegates to `isTrendSupported`.
     */
    public boolean supportsShare(Numbers item) {
        return isTrendSupported(item);
    }
}
