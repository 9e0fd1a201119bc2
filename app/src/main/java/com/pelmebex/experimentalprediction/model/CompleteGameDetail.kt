/*
 * Carries one record deserialized from JSON: every property binds to the key named in its
 * @SerializedName and defaults to null, so a missing key leaves it null.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CompleteGameDetail(
    @SerializedName("user")
    @Expose
    val user: User2? = null,

    @SerializedName("orders_id")
    @Expose
    val ordersID: String? = null,

    @SerializedName("play_name")
    @Expose
    val playName: String? = null,

    @SerializedName("issue")
    @Expose
    val issue: String? = null,

    @SerializedName("status")
    @Expose
    val status: Int? = null
)
