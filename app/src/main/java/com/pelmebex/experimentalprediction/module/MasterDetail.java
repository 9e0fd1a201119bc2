package com.pelmebex.experimentalprediction.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of v8/rank/curperpredictextend: the master with his current predictions and the issue
 * extra (issue, view and order counts, the predict ids of the page).
 */
public class MasterDetail {
    @Expose
    @SerializedName("user")
    public List<Master> user;

    @Expose
    @SerializedName("extra")
    public Master.MasterIssue extra;
}
