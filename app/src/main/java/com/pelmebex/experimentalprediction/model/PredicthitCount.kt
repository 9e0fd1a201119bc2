/*
 * Holds one count row inside PredictHit as three nullable string fields.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson's string adapter also reads bare JSON numbers into these String fields.
 */
data class PredicthitCount(
    @Expose
    @SerializedName("awards") val awards: String?=null,
    @Expose
    @SerializedName("master_nums") val masterNums: String?=null,
    @Expose
    @SerializedName("awards_key") val awardsKey: String?=null
)
