/*
 * Holds user profile fields read by Gson; each one defaults to null when its key is missing.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * fans_num and rev_num are kept as String rather than numbers, so any arithmetic on them needs a
 * parse first.
 */
data class User(
    @Expose
    @SerializedName("id") val id: String?=null,
    @Expose
    @SerializedName("name") val name: String?=null,
    @Expose
    @SerializedName("icon") val icon: String?=null,
    @Expose
    @SerializedName("rec_rea") val recRea: String?=null,
    @Expose
    @SerializedName("fans_num") val fansNum: String?=null,
    @Expose
    @SerializedName("rev_num") val revNum: String?=null
)
