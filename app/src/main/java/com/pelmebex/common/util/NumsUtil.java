package com.pelmebex.common.util;

import android.text.TextUtils;

import com.pelmebex.common.model.SelectionNums.TypeBean;
import com.pelmebex.common.model.SelectionNums.TypeBean.ColumnBean;

import java.util.List;

/**
 * Counting helpers for the bet rules: how many numbers a pick holds and how many numbers a play
 * type's column asks for per bet.
 */
public class NumsUtil {

    /** The count of comma-separated numbers in parts[index]; 0 when that part is missing or empty. */
    public static int countAt(String[] parts, int index) {
        if (parts == null || index < 0 || index >= parts.length || TextUtils.isEmpty(parts[index])) {
            return 0;
        }
        int count = 0;
        for (String num : parts[index].split(",")) {
            if (!TextUtils.isEmpty(num.trim())) count++;
        }
        return count;
    }

    /** The numbers per bet of the type's first column. */
    public static int getPickCount(TypeBean info) {
        return getPickCount(info, 0);
    }

    /** The numbers per bet of the type's second column. */
    public static int getSecondPickCount(TypeBean info) {
        return getPickCount(info, 1);
    }

    /**
     * The numbers per bet of column index: the lower bound of its limit ("6-33" gives 6, the
     * machine-pick list "6,6,7,7" gives 6); 0 when there is no such column.
     */
    public static int getPickCount(TypeBean info, int index) {
        List<ColumnBean> columns = info == null ? null : info.getColumn();
        if (columns == null || index < 0 || index >= columns.size()) {
            return 0;
        }
        return lowerLimit(columns.get(index));
    }

    /** The red numbers of one bet: the lower limit of the red 拖码 column, else of the first red column. */
    public static int getRedCount(TypeBean bean) {
        return countOf(bean, "red");
    }

    /** The blue numbers of one bet: the lower limit of the blue 拖码 column, else of the first blue column. */
    public static int getBlueCount(TypeBean bean) {
        return countOf(bean, "blue");
    }

    private static int countOf(TypeBean bean, String ball) {
        List<ColumnBean> columns = bean == null ? null : bean.getColumn();
        if (columns == null) return 0;
        ColumnBean first = null;
        for (ColumnBean column : columns) {
            if (!ball.equals(column.getBall())) continue;
            if (!TextUtils.isEmpty(column.getTuo())) return lowerLimit(column);
            if (first == null) first = column;
        }
        return first == null ? 0 : lowerLimit(first);
    }

    private static int lowerLimit(ColumnBean column) {
        String limit = column.getLimit();
        if (TextUtils.isEmpty(limit)) return 0;
        String first = limit.split("[-,]")[0].trim();
        try {
            return Integer.parseInt(first);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
