/*
 * Gson model of one prediction record. It holds the predicted data, hit and draw-result text, an
 * issue and id, several integer flags, and a list of PredictData.
 */
package com.pelmebex.experimentalprediction.module

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PredictRecord2 {
    @Expose
    @SerializedName("predict_data")
    var predictData: String? = null
        private set
    /**
     * Integer fields missing from the JSON keep 0, and the other fields stay null.
     */
    @Expose
    @SerializedName("even_in")
    var evenIn: Int = 0
        private set
    @Expose
    @SerializedName("hit")
    var hit: String? = null
        private set
    @Expose
    @SerializedName("open_result")
    var openResult: String? = null
        private set
    @Expose
    @SerializedName("id")
    var id: Int = 0
        private set
    @Expose
    @SerializedName("issue")
    var issue: String? = null
        private set
    @Expose
    @SerializedName("result")
    var result: Int = 0
        private set
    @Expose
    @SerializedName("is_new")
    var isNew: Int = 0
        private set
    @Expose
    @SerializedName("is_ball")
    var isBall: Int = 0
        private set
    /**
     * This structured list sits beside the plain predictData string and may be null.
     */
    @Expose
    @SerializedName("pre_data_new")
    var preDataNew: List<PredictData>? = null
        private set
}
