/*
 * Gson model for one ranked entry. Each field reads the JSON key of the same name and stays null
 * when that key is absent.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticshot

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Result(
        @SerializedName("result")
        @Expose
        val result: String? = null,
        @SerializedName("predict")
        @Expose
        val predict: String? = null,
        @SerializedName("id")
        @Expose
        val id: String? = null,
        @SerializedName("name")
        @Expose
        val name: String? = null
)
