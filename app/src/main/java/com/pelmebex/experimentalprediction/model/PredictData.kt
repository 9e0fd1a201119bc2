/*
 * Groups three lists that Gson reads from the recommend_data, unwin_data and pk_data keys of one
 * response.
 */
package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.pelmebex.experimentalprediction.module.Master

/**
 * A key missing from the JSON leaves its lateinit field unset, and reading that field then throws.
 */
class PredictData {
    @Expose
    @SerializedName("recommend_data")
     lateinit var recommendDatas: List<Master>

    @Expose
    @SerializedName("unwin_data")
    lateinit var unwinDatas: List<Master>

    @Expose
    @SerializedName("pk_data")
    lateinit var pkDatas: List<PkData>
}
