package com.pelmebex.experimentalprediction.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One ball of the integral-analysis result and how often the chosen masters predicted it.
 */
public class FilterPredictionResultBall {
    @Expose
    @SerializedName("ball")
    private Integer ball;
    @Expose
    @SerializedName("count")
    private Integer count;

    public Integer getBall() {
        return ball;
    }

    public Integer getCount() {
        return count;
    }
}
