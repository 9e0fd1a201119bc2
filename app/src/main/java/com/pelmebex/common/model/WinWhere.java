package com.pelmebex.common.model;

import java.util.ArrayList;

/**
 * Where the prizes of one prize level were won: per province, the sales and the count of winning
 * notes.
 */
public class WinWhere {
    public String name;
    public ArrayList<WinWhereDetail> details = new ArrayList<>();

    public static class WinWhereDetail {
        public String province;
        public long sale;
        public long noteNumber;
    }
}
