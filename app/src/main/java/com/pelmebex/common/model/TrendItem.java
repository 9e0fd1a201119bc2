/*
 * Pairs an int image reference with a title. The constructor sets both at once, and the setters
 * can still replace either one later, so an entry is not fixed once built.
 */
package com.pelmebex.common.model;

/**
 * An entry of the trend-chart list: icon and title.
 */
public class TrendItem {
    private int imageRes;
    private String title;

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TrendItem(int imageRes, String title) {
        this.imageRes = imageRes;
        this.title = title;
    }
}
