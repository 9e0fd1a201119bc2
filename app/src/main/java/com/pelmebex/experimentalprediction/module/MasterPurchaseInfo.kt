/*
 * Gson model of one purchase record: a user name, a master name, a publication id and a play name.
 * Each value is read from its snake_case JSON key and stays null when the key is absent.
 */
package com.pelmebex.experimentalprediction.module

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Setters are private, so outside code can only read these values.
 */
class MasterPurchaseInfo {
    @Expose
    @SerializedName("user_name")
    var userName: String? = null
        private set
    @Expose
    @SerializedName("master_name")
    var masterName: String? = null
        private set
    @Expose
    @SerializedName("pk_pub_id")
    var pkPubId: String? = null
        private set
    @Expose
    @SerializedName("play_name")
    var playName: String? = null
        private set
}
