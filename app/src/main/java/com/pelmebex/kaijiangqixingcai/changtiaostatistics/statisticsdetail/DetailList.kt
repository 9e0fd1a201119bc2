/*
 * Gson model for one detail row. JSON keys map to renamed properties, and every field is nullable
 * with a null default, so a key missing from the response leaves that property null.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DetailList(
        @SerializedName("right")
        @Expose
        val state: Int? = null,
        @SerializedName("hit")
        @Expose
        val highlight: String? = null,
        @SerializedName("predict")
        @Expose
        val content: String? = null,
        @SerializedName("result")
        @Expose
        val drawResult: String? = null,
        @SerializedName("issue")
        @Expose
        val issue: String? = null,
        @SerializedName("id")
        @Expose
        val predictId: String? = null)
