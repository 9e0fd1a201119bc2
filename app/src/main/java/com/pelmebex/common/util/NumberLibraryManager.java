/*
 * Turns a lottery selection string into lists of number groups. buildNumberList finds the play
 * type for a lottery name in the preloaded SelectionNums list. It splits the raw string into one
 * entry per column with splitSelectionData and folds tagged columns into the previous group. It
 * then picks a NumberTypeEnum from the group count and countRedColumns and rebuilds a normalized
 * string, with a '+' before the red-count index and optional parentheses around groups.
 * parseNumbers turns that string into the result. The singleton holds no state.
 */
package com.pelmebex.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.model.SelectionNums.TypeBean.ColumnBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NumberLibraryManager {


    public enum NumberTypeEnum {
        SINGLE_BALL,//单球 5,8,1,4,9,5,8
        DOUBLE_BALL,//双球 02,23,55,21,56+02,11,15,09
        TRIPLE_BALL,//三球 (02,07)+(05,04,03,06)+(05,04)+(06,09)(04,13)
        MORE,       //多球 02,23,55,21,56+(02,11,15,09)(01,05)
    }

    private NumberLibraryManager() {
    }

    public static NumberLibraryManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder class is initialized on the first getInstance call.
     */
    private static final class SingletonHolder {
        public static final NumberLibraryManager INSTANCE = new NumberLibraryManager();
    }

    /**
     * 只能解析不能合并
     */
    public ArrayList<List<String>> parseNumbers(String numbers, NumberTypeEnum typeEnum) {
        ArrayList<List<String>> mList = null;
        if (TextUtils.isEmpty(numbers)) {
            return null;
        }
        mList = new ArrayList<List<String>>();
        switch (typeEnum) {
            case SINGLE_BALL://单球
                mList = parseSingleBall(numbers);
                break;
            case DOUBLE_BALL:
                mList = parseDoubleBall(numbers);
                break;
            case TRIPLE_BALL:
                mList = parseTripleBall(numbers);
                break;
            case MORE:
                mList = parseMoreBalls(numbers);
                break;
        }
        return mList;
    }



    /**
     * 三球 (02,07)+(05,04,03,06)+(05,04)+(06,09)(04,13)
     */
    private ArrayList<List<String>> parseTripleBall(String numbers) {
        ArrayList<List<String>> mList;
        if (TextUtils.isEmpty(numbers)) {
            return null;
        }
        mList = new ArrayList<List<String>>();
        // Turns parentheses and '+' into spaces so split(" ") separates groups, e.g.
        // "(02,07)+(05,04)" becomes " 02,07   05,04 ", giving "", "02,07", "", "", "05,04".
        String temdata = numbers.replace("(", " ").replace("+", " ").replace(")", " ");

        String datas[] = temdata.split(" ");
        for (int i = 0; i < datas.length; i++) {
            String dd[] = datas[i].split(",");
            for (int j = 0; j < dd.length; j++) {
                dd[j] = dd[j].trim();
            }
            // An empty token splits to [""], so this drops the blanks left by adjacent separators,
            // leaving [[02,07],[05,04]] in the example above.
            if(!dd[0].equals("")) {
                mList.add(Arrays.asList(dd));
            }
        }
        return mList;
    }


    /**
     * 多球 02,23,55,21,56+(02,11,15,09)(01,05)
     */
    private ArrayList<List<String>> parseMoreBalls(String numbers) {
        ArrayList<List<String>> mList = null;
        if (TextUtils.isEmpty(numbers)) {
            return null;
        }
        mList = new ArrayList<List<String>>();
        String temdata[] = numbers.split("\\+");
        for (String number : temdata) {
            // Each '+' part is split on parentheses, e.g. "02,23+(02,11)(01,05)" gives [02,23],
            // [02,11], [01,05]; unlike the triple parser, values are not trimmed.
            String datas[] = number.replace("(", " ").replace(")", " ").split(" ");
            for (int i = 0; i < datas.length; i++) {
                String dd[] = datas[i].split(",");
                if(!dd[0].equals("")) {
                    mList.add(Arrays.asList(dd));
                }
            }
        }
        return mList;
    }

    /**
     * 双球 02,23,55,21,56+02,11,15,09
     */
    private ArrayList<List<String>> parseDoubleBall(String numbers) {
        ArrayList<List<String>> mList = null;
        if (TextUtils.isEmpty(numbers)) {
            return null;
        }
        mList = new ArrayList<List<String>>();
        String temdata[] = numbers.split("\\+");
        for (String number : temdata) {
            // Every '+' part becomes one group as is, with no trimming and no skipping of empty
            // parts.
            mList.add(Arrays.asList(number.split(",")));
        }
        return mList;
    }

    /**
     * 单球 5,8,1,4,9,5,8
     */
    private ArrayList<List<String>> parseSingleBall(String numbers) {
        ArrayList<List<String>> mList = null;
        if (TextUtils.isEmpty(numbers)) {
            return null;
        }
        mList = new ArrayList<List<String>>();
        mList.add(Arrays.asList(numbers.split(",")));
        return mList;
    }


    /**
     * 按彩种名称和玩法类型解析选号字符串
     */
    public ArrayList<List<String>> buildNumberList(String lotteryKey, String selectionType, String nums) {
        List<String> datas = null;

        SelectionNums.TypeBean currentSelection = null;
        SelectionNums.TypeBean secondTypeBean = null;
        // The outer loop has no break, so a later entry with the same name would overwrite an
        // earlier match.
        ArrayList<SelectionNums> mList = PreloadManager.getInstance().getSelectionNumsList();

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getName().equals(lotteryKey)) {
                List<SelectionNums.TypeBean> mTypeList = mList.get(i).getType();
                for (int j = 0; j < mTypeList.size(); j++) {
                    // secondTypeBean is set when the scan reaches index 1. A match at index 0
                    // (n7xingcai's 定位, which has no 机选 before it) stands in for it.
                    if (j == 1) {
                        secondTypeBean = mTypeList.get(j);
                    }
                    if (selectionType.equals(mTypeList.get(j).getStyle())) {
                        currentSelection = mTypeList.get(j);
                        if (j == 0) {
                            secondTypeBean = currentSelection;
                        }
                        // datas is set only when a style matches.
                        datas = splitSelectionData(mTypeList.get(j), nums);
                        break;
                    }
                }
            }
        }

        // 带合并标记的列并入前一列
        List<String> datasss = new ArrayList<>();
        // Requires a type matching lotteryKey and selectionType; otherwise currentSelection stays
        // null. datas must hold one entry per column, in column order.
        List<ColumnBean> mColumnList = currentSelection.getColumn();
        for (int i = 0; i < mColumnList.size(); i++) {
            ColumnBean column = mColumnList.get(i);
            // A null or empty tuo marks an ordinary column that starts its own group.
            if (column.getTuo()==null || column.getTuo().equals("")) {
                datasss.add(datas.get(i));
            } else {
                // Joins with the last group, which already holds earlier merges, and overwrites it,
                // so column 0 must not carry a merge tag. Example: ["01,02","03","04"] with column
                // 1 tagged gives ["01,02,03","04"].
                String value = joinWithComma(datasss.get(datasss.size() - 1), datas.get(i));
                datasss.set(datasss.size() - 1, value);
            }
        }


        int redIndex = countRedColumns(currentSelection);
        // Bracket wrapping depends on the type at index 1 (or the matched type at index 0), not on
        // the matched type itself.
        boolean hasThirdLevel = secondTypeBean != null && secondTypeBean.getColumn().size() >= 3;
        NumberTypeEnum typeEnum;


        // One group gives SINGLE_BALL, exactly one red column gives DOUBLE_BALL, three or more
        // groups with redIndex 0 give TRIPLE_BALL, and anything else gives MORE.
        if (datasss.size() == 1) {
            typeEnum = NumberTypeEnum.SINGLE_BALL;
        } else if (redIndex == 1) {//多球  -》 双球
            typeEnum = NumberTypeEnum.DOUBLE_BALL;
        } else if (datasss.size() >= 3 && redIndex == 0) {//红球彩
            typeEnum = NumberTypeEnum.TRIPLE_BALL;
        } else {
            typeEnum = NumberTypeEnum.MORE;
        }


        String parse = "";
        for (int i = 0; i < datasss.size(); i++) {
            String data = datasss.get(i);
            // The '+' goes before the group at redIndex; index 0 is excluded, so a redIndex of 0
            // adds no '+'.
            if (i != 0 && i == redIndex) {
                parse = StringUtil.join(parse, "+");
            }

            // Parentheses are added only for TRIPLE_BALL or MORE, the two parsers that split
            // groups on parentheses.
            if (hasThirdLevel && typeEnum != NumberTypeEnum.SINGLE_BALL && typeEnum != NumberTypeEnum.DOUBLE_BALL) {
                parse = parse + StringUtil.join("(", data, ")");
            } else {
                parse = StringUtil.join(parse, data);
            }

        }
        // Logs at error level on every call.
        Log.e("NumberLibrary", "转换后 ===" + parse + "typeEnum ===" + typeEnum);

        return parseNumbers(parse, typeEnum);
    }


    /**
     * 拆分选号数据
     */
    public ArrayList<String> splitSelectionData(SelectionNums.TypeBean currentSelection, String nums) {
        ArrayList<String> mList = new ArrayList<>();

        // First pass splits on '+', then '&', then ")(" and strips parentheses, e.g.
        // "(01,02)(03)+04" gives "01,02", "03", "04" for a three-column type.
        String datas[] = nums.split("\\+");
        for (int i = 0; i < datas.length; i++) {
            String items[] = datas[i].split("&");
            for (int k = 0; k < items.length; k++) {
                String dd[] = items[k].split("\\)\\(");
                for (int l = 0; l < dd.length; l++) {
                    mList.add(dd[l].replace("(", "").replace(")", ""));
                }
            }
        }
        // 列数不符时改按逗号拆分
        if (mList.size() != currentSelection.getColumn().size()) {
            // Example: "1,2,3" for three columns yields one entry in the first pass, so it is
            // re-split into "1", "2", "3"; the second result is not rechecked against the column
            // count.
            mList.clear();
            for (int i = 0; i < datas.length; i++) {
                String items[] = datas[i].split("&");
                for (int k = 0; k < items.length; k++) {
                    String dd[] = items[k].split(",");
                    for (int l = 0; l < dd.length; l++) {
                        mList.add(dd[l]);
                    }
                }
            }
        }
        Log.e("NumberLibrary", "数据===" + mList.toString());
        return mList;
    }


    /**
     * 统计蓝球列之前不带合并标记的列数，没有蓝球列时返回 0
     */
    public int countRedColumns(SelectionNums.TypeBean bean) {
        List<ColumnBean> mColumnList = bean.getColumn();
        int count = 0;
        for (int i = 0; i < mColumnList.size(); i++) {
            // Counting stops at the first blue column, whatever follows it.
            if (mColumnList.get(i).getBall().equals("blue")) {
                return count;
            }

            // Tagged columns are skipped because buildNumberList merges them into the preceding
            // group.
            if (mColumnList.get(i).getTuo().length() > 0) {
                continue;
            }


            count++;
        }
        // Without a blue column and without tagged columns, count equals the column count and 0 is
        // returned; with tagged columns it returns the untagged count.
        return count != mColumnList.size() ? count : 0;
    }

    public String joinWithComma(String str1, String str2) {
        return StringUtil.join(str1, ",", str2);
    }


}
