package com.pelmebex.common.model;

import java.util.ArrayList;

/**
 * A lottery pick as the number pickers hold it.
 */
public class LotteryModel {

    /**
     * The picked numbers of one picker, one list per section in screen order: red then blue for
     * the ball lotteries, one list per position (or one group list) for the digit lotteries.
     * Numbers are kept as the ball texts ("01", "7").
     */
    public static class Selection {
        public ArrayList<ArrayList<String>> sections = new ArrayList<ArrayList<String>>();

        /** The list of section index, created empty when missing. */
        public ArrayList<String> getSection(int index) {
            while (sections.size() <= index) {
                sections.add(new ArrayList<String>());
            }
            return sections.get(index);
        }
    }
}
