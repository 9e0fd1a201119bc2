/*
 * Parsed JSON option with name, cent and id strings; isSelect is mutable, unannotated and defaults
 * to false, unlike the read-only fields.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameForm(
    @SerializedName("name")
    @Expose
    val name: String? = null,

    @SerializedName("cent")
    @Expose
    val cent: String? = null,

    @SerializedName("id")
    @Expose
    val id: String? = null,

    var isSelect: Boolean = false

)
