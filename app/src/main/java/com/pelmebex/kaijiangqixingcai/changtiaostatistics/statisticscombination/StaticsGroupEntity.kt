/*
 * Gson model for one row of the combination statistics list: hit count, issue, allRight state and
 * the nested predictions. The mode field has no JSON annotation and is switched by the adapter.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticscombination

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StaticsGroupEntity(
        @Expose
        @SerializedName(value = "count")
        val count: String? = null,
        @Expose
        @SerializedName(value = "result")
        val result: String? = null,
        @Expose
        @SerializedName(value = "all_right")
        val allRight: Int? = null,
        @Expose
        @SerializedName(value = "issue")
        val issue: String? = null,
        @Expose
        @SerializedName(value = "predicts")
        val predict: List<Predict>? = null,
        var mode: Boolean = false
)
