/*
 * A catalogue tree for number picking, nested four levels deep. A lottery holds TypeBean play
 * types, each play type holds ColumnBean pickers and SubSelectBean sub-plays, and each sub-play
 * holds SubColumnBean position choices. Ranges, limits, styles and counts are kept as raw strings,
 * and nothing here parses them. Beyond the setters, the only mutable state is the public isCheck
 * flag on sub-plays and position choices, which stores the user's choice on the catalogue object
 * itself. TrendPresenter finds a lottery by comparing getName with its code, then finds a play
 * type by style.
 */
package com.pelmebex.common.model;

import java.util.ArrayList;

/**
 * One lottery of the number-selection catalogue (SelectionNumsLoader): its code (name), a sample
 * issue, the rules text and its play types.
 */
public class SelectionNums {
    /**
     * TrendPresenter.findTypeBean compares this with a lottery code using equals, so it must match
     * the code exactly, case included.
     */
    private String name;
    private String issue;
    private String readme;
    /**
     * Null until setType runs; TrendPresenter treats a lottery whose list is null like a missing
     * one and finds no play type for it.
     */
    private ArrayList<TypeBean> type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getReadme() {
        return readme;
    }

    public void setReadme(String readme) {
        this.readme = readme;
    }

    public ArrayList<TypeBean> getType() {
        return type;
    }

    public void setType(ArrayList<TypeBean> type) {
        this.type = type;
    }

    /**
     * A play type (机选 / 普通 / 胆拖 ...): style "1".."5", the note counts offered, and its columns.
     */
    public static class TypeBean {
        private String name;
        /**
         * Held as text. TrendPresenter.findTypeBean picks the play type whose style equals the
         * saved row type plus one, so a row of type 2 selects style "3" and a row of type 0
         * selects style "1".
         */
        private String style;
        private String count;
        private String defaultCount;
        private String shake;
        private String method;
        /**
         * Null until setColumn runs; the setter keeps the given list itself rather than a copy, so
         * later changes to that list show here.
         */
        private ArrayList<ColumnBean> column;
        private ArrayList<SubSelectBean> subSelectBean;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getDefaultCount() {
            return defaultCount;
        }

        public void setDefaultCount(String defaultCount) {
            this.defaultCount = defaultCount;
        }

        public String getShake() {
            return shake;
        }

        public void setShake(String shake) {
            this.shake = shake;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public ArrayList<ColumnBean> getColumn() {
            return column;
        }

        public void setColumn(ArrayList<ColumnBean> column) {
            this.column = column;
        }

        public ArrayList<SubSelectBean> getSubSelectBean() {
            return subSelectBean;
        }

        public void setSubSelectBean(ArrayList<SubSelectBean> subSelectBean) {
            this.subSelectBean = subSelectBean;
        }

        /**
         * One number picker: range "1-33", limit "6-33", ball "red" or "blue", and dan / tuo marks
         * that pair a 胆码 column with its 拖码 column.
         */
        public static class ColumnBean {
            private String name;
            /**
             * Kept as the text form "from-to", for example "1-33"; nothing in this bean splits it
             * into numbers.
             */
            private String range;
            /**
             * Uses the same two-number text form as range, and nothing here checks either value
             * against range.
             */
            private String limit;
            private String ball;
            private String error;
            private String tips;
            /**
             * Stored exactly as given, together with tuo; the bean does not link the paired
             * ColumnBean objects itself, so any pairing is done by whoever reads these marks.
             */
            private String dan;
            private String tuo;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getRange() {
                return range;
            }

            public void setRange(String range) {
                this.range = range;
            }

            public String getLimit() {
                return limit;
            }

            public void setLimit(String limit) {
                this.limit = limit;
            }

            public String getBall() {
                return ball;
            }

            public void setBall(String ball) {
                this.ball = ball;
            }

            public String getError() {
                return error;
            }

            public void setError(String error) {
                this.error = error;
            }

            public String getTips() {
                return tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public String getDan() {
                return dan;
            }

            public void setDan(String dan) {
                this.dan = dan;
            }

            public String getTuo() {
                return tuo;
            }

            public void setTuo(String tuo) {
                this.tuo = tuo;
            }

        }

        /** A sub-play (二定, 三定 ...) with the positions it uses. */
        public static class SubSelectBean {
            /** whether the user has picked this sub-play */
            public boolean isCheck;
            private String subName;
            private String subStyle;
            /**
             * amount is the one count in this tree held as an int; the limits and counts elsewhere
             * are strings.
             */
            private int amount;
            private String limit;
            private String error;
            /**
             * Null until setSubColumn runs, and the setter stores the given list itself.
             */
            private ArrayList<SubColumnBean> subColumn;

            public String getSubName() {
                return subName;
            }

            public void setSubName(String subName) {
                this.subName = subName;
            }

            public String getSubStyle() {
                return subStyle;
            }

            public void setSubStyle(String subStyle) {
                this.subStyle = subStyle;
            }

            public int getAmount() {
                return amount;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }

            public String getLimit() {
                return limit;
            }

            public void setLimit(String limit) {
                this.limit = limit;
            }

            public String getError() {
                return error;
            }

            public void setError(String error) {
                this.error = error;
            }

            public ArrayList<SubColumnBean> getSubColumn() {
                return subColumn;
            }

            public void setSubColumn(ArrayList<SubColumnBean> subColumn) {
                this.subColumn = subColumn;
            }

        }

        /** One position choice of a sub-play; index lists the column positions, e.g. "0,3". */
        public static class SubColumnBean {
            /** whether the user has picked this position choice */
            public boolean isCheck;
            private String name;
            /**
             * Stored unsplit, so a reader must split it on commas itself; "0,3" gives two
             * positions, 0 and 3.
             */
            private String index;
            private String style;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIndex() {
                return index;
            }

            public void setIndex(String index) {
                this.index = index;
            }

            public String getStyle() {
                return style;
            }

            public void setStyle(String style) {
                this.style = style;
            }

        }
    }
}
