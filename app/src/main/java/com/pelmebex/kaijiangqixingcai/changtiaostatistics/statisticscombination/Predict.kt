/*
 * Gson model of one prediction inside a combination statistics entry; each field is read from the
 * JSON key named in its SerializedName and stays null when that key is missing.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticscombination

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * StatisticsGroupDetailAdapter reads alphabit as A to D to choose which position cell shows name.
 */
data class Predict(
        @Expose
        @SerializedName(value = "predict")
        val predict: String? = null,
        @Expose
        @SerializedName(value = "hit")
        val hit: String? = null,
        @Expose
        @SerializedName(value = "issue")
        val issue: String? = null,
        @Expose
        @SerializedName(value = "name")
        val name: String? = null,
        @Expose
        @SerializedName(value = "alphabit")
        val alphabit: String? = null,
        @Expose
        @SerializedName(value = "method")
        val method: String? = null)
