/*
 * Gson model for a prediction. right defaults to 0 rather than null, and the adapter shows 0 as
 * the lose icon and 1 as the win icon.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Predict(
        @SerializedName("predict")
        @Expose
        val predict: String? = null,
        @SerializedName("hit")
        @Expose
        val hit: String? = null,
        @SerializedName("issue")
        @Expose
        val issue: String? = null,
        @SerializedName("right")
        @Expose
        val right: Int = 0)
