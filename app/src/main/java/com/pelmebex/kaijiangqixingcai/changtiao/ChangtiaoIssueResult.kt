/*
 * Holds one issue entry parsed by Gson; each of its three string fields stays null when its JSON
 * key is missing.
 */
package com.pelmebex.kaijiangqixingcai.changtiao

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChangtiaoIssueResult(
        @Expose
        @SerializedName("total")
        val total: String? = null,

        @Expose
        @SerializedName("issue")
        val issue: String? = null,

        @Expose
        @SerializedName("result")
        val result: String? = null)
