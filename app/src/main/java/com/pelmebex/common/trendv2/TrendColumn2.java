package com.pelmebex.common.trendv2;

/**
 * One column of a trend chart: its header (name and the ball labels) and its rows.
 * type "1" marks a column of balls that can be picked.
 */
public class TrendColumn2 {
    public static final String TYPE_BALL = "1";

    public String type;
    private Header header;
    private TrendColumn column;

    public TrendColumn getColumn() {
        return column;
    }

    public void setColumn(TrendColumn column) {
        this.column = column;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public boolean isBallColumn() {
        return TYPE_BALL.equals(type);
    }

    /** A ball column with rows, whose picks count when saving. */
    public boolean isValid() {
        return isBallColumn() && column != null && column.getCount() > 0;
    }

    public static class Header {
        private String name;
        private String[] labels;

        public Header(String name, String[] labels) {
            this.name = name;
            this.labels = labels;
        }

        public String getName() {
            return name;
        }

        public String[] getLabels() {
            return labels;
        }
    }
}
