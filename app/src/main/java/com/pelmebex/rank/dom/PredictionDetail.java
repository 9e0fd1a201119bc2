package com.pelmebex.rank.dom;

/**
 * The prediction body of a detail page.
 */
public class PredictionDetail {
    public String issue;
    public String numbers;
    public String summary;
}
