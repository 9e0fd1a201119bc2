package com.pelmebex.rank.dom;

/**
 * The master header of a detail page.
 */
public class PredictionHeader {
    public String masterId;
    public String name;
    public String avatar;
    public String viewCount;
}
