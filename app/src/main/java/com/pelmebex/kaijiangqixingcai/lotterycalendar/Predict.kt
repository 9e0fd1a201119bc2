/*
 * Gson model for a prediction entry; missing JSON keys leave fields null, and @Expose matters only
 * when Gson excludes unexposed fields.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Predict (

		@Expose
		@SerializedName("dingwei")
		val dingwei:		String? = null,
		@Expose
		@SerializedName("lottery")
		val lotteryType: String? = null,
		@Expose
		@SerializedName("dingtou")
		val dingtou: String? = null,
		@Expose
		@SerializedName("result")
		val result: Result? = null
)
