/*
 * Holds one order parsed from JSON, with properties named exactly as their snake_case keys;
 * bet_price is an Int here, whereas CompleteGameUserDetail reads the same key as a String.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameOrder(
    @SerializedName("order_id")
    @Expose
    val order_id: String? = null,

    @SerializedName("bet_price")
    @Expose
    val bet_price: Int? = null,

    @SerializedName("description")
    @Expose
    val description: String? = null,

    @SerializedName("caibi")
    @Expose
    val caibi: Int? = null
)
