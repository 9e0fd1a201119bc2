/*
 * Gson model of a response that maps six named keys to string values, one key per field; any key
 * missing from the JSON leaves its field null.
 */
package com.pelmebex.kaijiangqixingcai.changtiao

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChangtiaoViewCount(
        @Expose
        @SerializedName("honglvjingdian")
        val honglvjingdian: String? = null,

        @Expose
        @SerializedName("honghonghuohuo")
        val honghonghuohuo: String? = null,

        @Expose
        @SerializedName("duoziduocai")
        val duoziduocai: String? = null,

        @Expose
        @SerializedName("heibaishijie")
        val heibaishijie: String? = null,

        @Expose
        @SerializedName("lvyiangran")
        val lvyiangran: String? = null,

        @Expose
        @SerializedName("mensaofenlv")
        val mensaofenlv: String? = null)
