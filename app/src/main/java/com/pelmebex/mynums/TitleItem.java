package com.pelmebex.mynums;

/**
 * A heading row of the my-numbers list (我的守号 / 我的选号).
 */
public class TitleItem {
    public String title;

    public TitleItem(String title) {
        this.title = title;
    }
}
