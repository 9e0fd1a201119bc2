package com.pelmebex.common.lotteryopen;

/**
 * A section header row in the lottery lists.
 */
public class SectionItem {
    public String title;
    public int iconRes;

    public SectionItem(String title) {
        this.title = title;
    }

    public SectionItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
