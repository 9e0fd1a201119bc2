/*
 * Pairs an issue string with its list of PredicthitCount rows, as Gson reads them.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PredictHit(
    @Expose
    @SerializedName("issue") val issue: String?=null,
    @Expose
    @SerializedName("result") val result: List<PredicthitCount>?=null
)
