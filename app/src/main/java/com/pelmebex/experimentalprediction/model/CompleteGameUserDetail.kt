/*
 * Carries one record deserialized from JSON, nesting a User2 and three GameForm values under the
 * lottery_result, master_predict and user_predict keys. Every constructor parameter has a default,
 * so Kotlin also emits a no-argument constructor, and absent keys stay null.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CompleteGameUserDetail(
    @SerializedName("user")
    @Expose
    val user: User2? = null,

    @SerializedName("issue")
    @Expose
    val issue: String? = null,

    @SerializedName("lottery_name")
    @Expose
    val lotteryName: String? = null,

    @SerializedName("play_name")
    @Expose
    val playName: String? = null,

    @SerializedName("status")
    @Expose
    val status: Int? = null,

    @SerializedName("bet_price")
    @Expose
    val betPrice: String? = null,

    @SerializedName("lottery_result")
    @Expose
    val lotteryResult: GameForm? = null,

    @SerializedName("master_predict")
    @Expose
    val masterPredict: GameForm? = null,

    @SerializedName("user_predict")
    @Expose
    val userPredict: GameForm? = null,

    @SerializedName("win_num")
    @Expose
    val winNum : String? = null
)
