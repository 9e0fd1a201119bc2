/*
 * Holds nullable string fields that Gson fills; a key missing from the JSON leaves its field null.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key img is read into icon, and user_id is read into userID.
 */
data class PredictHitDetail(
    @Expose
    @SerializedName("id") val id: String?=null,
    @Expose
    @SerializedName("name") val name: String?=null,
    @Expose
    @SerializedName("img") val icon: String?=null,
    @Expose
    @SerializedName("user_id") val userID: String?=null
)
