/*
 * Gson model pairing a list of masters with a list of issue strings from the same response.
 */
package com.pelmebex.experimentalprediction.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MasterListResponse {
    @SerializedName("masters")
    @Expose
    public List<Master> masters;

    @SerializedName("issue_list")
    @Expose
    public List<String> issueList;
}
