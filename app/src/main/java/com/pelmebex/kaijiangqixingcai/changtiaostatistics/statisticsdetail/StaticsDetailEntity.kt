/*
 * Gson model for one ranked row with its latest Predict. mode has no SerializedName; it is a
 * mutable flag the adapter flips to show or hide extra views.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StaticsDetailEntity(
        @SerializedName("name")
        @Expose
        val name: String? = null,
        @SerializedName("serials_count")
        @Expose
        val serialsCount: String? = null,
        @SerializedName("hit_count")
        @Expose
        val hitCount: String? = null,
        @SerializedName("predicts")
        @Expose
        val predict: Predict? = null,
        var mode: Boolean = false)
