/*
 * Gson model of one selectable option with an id and a name from JSON.
 */
package com.pelmebex.experimentalprediction.module

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PredictItem {
    @Expose
    @SerializedName("id")
    var id: String? = null
        private set
    @Expose
    @SerializedName("name")
    var name: String? = null
        private set
    /**
     * Local selection state with no JSON key. It starts false.
     */
    var isSelected: Boolean = false
}
