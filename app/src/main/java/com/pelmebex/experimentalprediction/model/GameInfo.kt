/*
 * Wraps an issue string, an integer is_filter value and the pk_data array, which becomes a List of
 * Game or null if absent.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameInfo(
    @SerializedName("issue")
    @Expose
    val issue: String? = null,

    @SerializedName("is_filter")
    @Expose
    val isFilter: Int? = null,

    @SerializedName("pk_data")
    @Expose
    val datas: List<Game>? = null
)
