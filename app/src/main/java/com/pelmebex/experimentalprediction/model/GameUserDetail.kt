/*
 * Holds one parsed server record that joins a user, a master prediction and a list of user
 * predictions with play and lottery fields. Every field defaults to null, so keys missing from the
 * JSON stay null.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameUserDetail
(
    @Expose
    @SerializedName("user") val user: User?=null,
    @Expose
    @SerializedName("master_predict") val masterPredict: Prediction?=null,
    @Expose
    @SerializedName("pk_pub_id") val pkPubID: String?=null,
    @Expose
    @SerializedName("play_name") val playName: String?=null,
    @Expose
    @SerializedName("lottery_name") val lotteryName: String?=null,
    @Expose
    @SerializedName("lottery_key") val lotteryKey: String?=null,
    @Expose
    @SerializedName("play_desc") val playDesc: String?=null,
    @Expose
    @SerializedName("issue") val issue: String?=null,
    @Expose
    @SerializedName("pk_progress") val pkProgress: Int?=null,
    @Expose
    @SerializedName("is_fav") val isFav: Int?=null,
    @Expose
    @SerializedName("user_predict") val userPredict: List<Prediction>?=null

)
