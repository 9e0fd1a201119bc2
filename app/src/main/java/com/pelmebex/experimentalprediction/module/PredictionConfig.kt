/*
 * Gson model of prediction settings: a nullable is_taocan integer and three option lists. All
 * three lists reuse PredictItem and are null when their key is absent.
 */
package com.pelmebex.experimentalprediction.module

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PredictionConfig {
    @Expose
    @SerializedName("is_taocan")
    var taocan: Int? = null
        private set
    @Expose
    @SerializedName("predict_item")
    var predictItems: List<PredictItem>? = null
        private set
    @Expose
    @SerializedName("rank_type")
    var rankTypes: List<PredictItem>? = null
        private set
    @Expose
    @SerializedName("ranking")
    var rankings: List<PredictItem>? = null
        private set
}
