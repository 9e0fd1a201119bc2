package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson leaves keys missing
 * from the JSON as null.
 */
data class DetailList(
        @SerializedName("right")
        @Expose
        val right: Int? = null,
        @SerializedName("hit")
        @Expose
        val hit: String? = null,
        @SerializedName("predict")
        @Expose
        val predict: String? = null,
        @SerializedName("result")
        @Expose
        val result: String? = null,
        @SerializedName("issue")
        @Expose
        val issue: String? = null,
        @SerializedName("id")
        @Expose
        val id: String? = null)
