/*
 * Holds the summary response as parsed by Gson: tab names plus StaticsSummaryRet rows, each null
 * when the field is absent.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticssummary

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StaticsSummaryEntity(
    @SerializedName("names")
    @Expose
    val names: ArrayList<String>? = null,
    @SerializedName("ret")
    @Expose
    val rets: ArrayList<StaticsSummaryRet>? = null
)
