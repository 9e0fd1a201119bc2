/*
 * Gson model for a master detail response: a list of Master objects under "user", plus an extra
 * block holding text content and an int lottery flag.
 */
package com.pelmebex.experimentalprediction.module;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MasterDetail2 {
    @SerializedName("user")
    @Expose
    public List<Master> user;

    @SerializedName("extra")
    @Expose
    public DetailExtra extra;

    public static class DetailExtra {
        @SerializedName("content")
        @Expose
        public String content;

        @SerializedName("is_lottery")
        @Expose
        public int isLottery;
    }
}
