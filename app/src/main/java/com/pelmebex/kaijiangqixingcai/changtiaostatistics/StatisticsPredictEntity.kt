/*
 * Holds one issue's prediction statistics as parsed from JSON by Gson, with each JSON key mapped
 * to its property through @SerializedName. Most categories come as a pair: the predicted value and
 * a matching _hit string with its hit count. Every property is a nullable String, so numbers
 * arrive as text and callers must parse them and handle null themselves.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StatisticsPredictEntity(
        @Expose @SerializedName("id") private val id: String? = null,
        @Expose @SerializedName("result") val result: String? = null,
        @Expose @SerializedName("issue") val issue: String? = null,
        @Expose @SerializedName("name") private val name: String? = null,
        @Expose @SerializedName("dingtou") val dingtou: String? = null,       // 定头
        @Expose @SerializedName("dingtou_hit") val dingtouHit: String? = null,       // 定头命中个数
        @Expose @SerializedName("dingshi") val dingshi: String? = null,            // 定十
        @Expose @SerializedName("dingshi_hit") val dingshiHit: String? = null,       // 定十个数
        @Expose @SerializedName("dingbai") val dingbai: String? = null,             // 定百
        @Expose @SerializedName("dingbai_hit") val dingbaiHit: String? = null,        // 定百位命中个数
        @Expose @SerializedName("dingwei") val dingwei: String? = null,                // 定尾
        @Expose @SerializedName("dingwei_hit") val dingweiHit: String? = null,           // 定尾命中个数
        @Expose @SerializedName("shatou") val shatou: String? = null,                    // 杀头
        @Expose @SerializedName("shatou_hit") val shatouHit: String? = null,         // 杀头命中个数
        @Expose @SerializedName("shawei") val shawei: String? = null,                  // 杀尾
        @Expose @SerializedName("shawei_hit") val shaweiHit: String? = null,           // 杀尾命中个数
        @Expose @SerializedName("shashi") val shashi: String? = null,                     // 杀十
        @Expose @SerializedName("shashi_hit") val shashiHit: String? = null,            // 杀十命中个数
        @Expose @SerializedName("shabai") val shabai: String? = null,                       // 杀百
        @Expose @SerializedName("shabai_hit") val shabaiHit: String? = null,
        @Expose @SerializedName("ershuhe") val ershuhe: String? = null,                // 中二和
        @Expose @SerializedName("ershuhe_hit") val ershuheHit: String? = null,           // 中二和命中个数
        @Expose @SerializedName("sanshuhe") val sanshuhe: String? = null,             // 中三和
        @Expose @SerializedName("sanshuhe_hit") val sanshuheHit: String? = null,          // 中三和命中个数
        @Expose @SerializedName("hezhi") val hezhi: String? = null,                    // 和值
        @Expose @SerializedName("hezhi_hit") val hezhiHit: String? = null,               // 和值个数
        @Expose @SerializedName("touweihe") val touweihe: String? = null,                 // 头尾合
        @Expose @SerializedName("touweihe_hit") val touweiheHit: String? = null,          // 头尾合命中个数
        @Expose @SerializedName("zhongduhe") val zhongduhe: String? = null,                         // 中度和
        @Expose @SerializedName("zhongduhe_hit") val zhongduheHit: String? = null,         // 中度和命中数
        @Expose @SerializedName("tielv") val tielv: String? = null,          // 铁律
        @Expose @SerializedName("tielv_hit") val tielvHit: String? = null,   // 铁律命中数
        @Expose @SerializedName("erzixian") val erzixian: String? = null,    // 二字现
        @Expose @SerializedName("erzixian_hit") val erzixianHit: String? = null,   // 二字现命中个数
        @Expose @SerializedName("sanzixian") val sanzixian: String? = null,   // 三字现
        @Expose @SerializedName("sanzixian_hit") val sanzixianHit: String? = null,  // 三字现命中个数
        @Expose @SerializedName("sizixian") val sizixian: String? = null,   // 四字现
        @Expose @SerializedName("sizixian_hit") val sizixianHit: String? = null    // 四字现命中个数
)
