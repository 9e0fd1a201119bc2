/*
 * Gson model for the hot-rank response. Each inner list of statics feeds the detail page at the
 * same index, and total and issue are copied to every page.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticshot

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StaticsHotEntity(
        @SerializedName("statics")
        @Expose
        val statics: List<List<Result>>? = null,
        @SerializedName("total")
        @Expose
        val total: String? = null,
        @SerializedName("issue")
        @Expose
        val issue: String? = null,
        @SerializedName("rank")
        @Expose
        val rank: List<String>? = null
)
