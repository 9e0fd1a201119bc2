package com.pelmebex.experimentalprediction.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One block of the integral-analysis result: a title (e.g. red or blue balls) and its balls.
 */
public class FilterPredictionResult {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("balls")
    private List<FilterPredictionResultBall> balls;

    public String getName() {
        return name;
    }

    public List<FilterPredictionResultBall> getBalls() {
        return balls;
    }
}
