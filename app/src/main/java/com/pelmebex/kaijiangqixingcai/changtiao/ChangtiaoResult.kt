/*
 * Top-level response with a count string and a list of issue entries; either stays null when its
 * key is missing.
 */
package com.pelmebex.kaijiangqixingcai.changtiao

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChangtiaoResult(
        @Expose
        @SerializedName("count")
        val count: String? = null,

        @Expose
        @SerializedName("issues")
        val issues: List<ChangtiaoIssueResult>? = null)
