package com.pelmebex.common.trendv2;

/**
 * One entry of a lottery's trend-chart catalogue: the title shown and the trend group that the
 * chart page loads.
 */
public class TrendFeature {
    public String title;
    public String group;

    public TrendFeature() {
    }

    public TrendFeature(String title, String group) {
        this.title = title;
        this.group = group;
    }
}
