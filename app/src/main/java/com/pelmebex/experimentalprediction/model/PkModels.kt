package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The open PK games of a lottery for the current issue.
 */
data class PkList(
    @SerializedName("issue")
    @Expose
    val issue: String? = null,
    @SerializedName("is_filter")
    @Expose
    val isFilter: Int? = null,
    @SerializedName("pk_data")
    @Expose
    val datas: List<PkData>? = null
)

/** The result of one finished PK, as CompleteGameUserDetail reads it. */
typealias PkItemDetail = CompleteGameUserDetail

/** The order a bet creates, paid with coins through caibipay. */
typealias PkBetResult = GameOrder

/** A prediction of a PK game: master's or player's pick. */
typealias Prediction = GameForm
