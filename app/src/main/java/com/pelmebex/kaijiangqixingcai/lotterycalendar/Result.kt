/*
 * Gson model for the red and blue strings nested under Predict's result key.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Result (

		@Expose
		@SerializedName("red")
		val red: String? = null,

		@Expose
		@SerializedName("blue")
		val blue: String? = null
)
