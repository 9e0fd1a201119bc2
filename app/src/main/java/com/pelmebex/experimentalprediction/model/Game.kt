/*
 * Describes one element of the pk_data array that GameInfo parses into a list, with a nested
 * User2. pkProgress and status arrive as integers, while cent is kept as a String and needs
 * parsing before any arithmetic.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Game(
    @SerializedName("user")
    @Expose
    val user: User2? = null,

    @SerializedName("pk_pub_id")
    @Expose
    val pkPubID: String? = null,

    @SerializedName("orders_id")
    @Expose
    val ordersID: String? = null,

    @SerializedName("pk_name")
    @Expose
    val pkName: String? = null,

    @SerializedName("cent")
    @Expose
    val cent: String? = null,

    @SerializedName("pk_progress")
    @Expose
    val pkProgress: Int? = null,

    @SerializedName("status")
    @Expose
    val status: Int? = null
)
