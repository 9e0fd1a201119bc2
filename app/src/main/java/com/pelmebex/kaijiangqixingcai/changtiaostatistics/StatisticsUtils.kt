/*
 * Holds the fixed key-to-label lookups and key lists for the statistics screens, a first-match
 * text highlighter and a width setter; it keeps no other state.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics

import android.graphics.Color
import android.text.SpannableString
import android.view.View
import com.pelmebex.experimentalprediction.util.setColorSpan

object StatisticsUtils {

private val labelMap = mapOf(
    "dingtou" to "定头",
    "dingshi" to "定十",
    "dingbai" to "定百",
    "dingwei" to "定尾",
    "shatou" to "杀头",
    "shawei" to "杀尾",
    "shashi" to "杀十",
    "shabai" to "杀百",
    "ershuhe" to "二数合",
    "sanshuhe" to "三数合",
    "hezhi" to "和值",
    "touweihe" to "头尾合",
    "zhongduhe" to "中肚合",
    "tielv" to "铁率",
    "erzixian" to "二字现",
    "sanzixian" to "三字现",
    "sizixian" to "四字现"
)
/**
 * Same seventeen keys in the same order as labelMap, so getLabelText returns a non-empty label for
 * each.
 */
val numberKeys = listOf(
    "dingtou",
    "dingshi",
    "dingbai",
    "dingwei",
    "shatou",
    "shawei",
    "shashi",
    "shabai",
    "ershuhe",
    "sanshuhe",
    "hezhi",
    "touweihe",
    "zhongduhe",
    "tielv",
    "erzixian",
    "sanzixian",
    "sizixian"
)
/**
 * Eleven four-character patterns with A, B, C, D only in positions one to four and X elsewhere:
 * six hold two letters, four hold three and one holds all four.
 */
val comboKeys = listOf(
    "AXXD",
    "XBCX",
    "ABXX",
    "AXCX",
    "XBXD",
    "XXCD",
    "ABCX",
    "ABXD",
    "AXCD",
    "XBCD",
    "ABCD"
)

/**
 * 高亮显示 content 中第一次出现的 hit
 */
fun highlightMatch(content: String, hit: String): SpannableString {
    val ss = SpannableString(content)
    // Only the first indexOf match is colored. An empty hit counts as contained and gives a
    // zero-length span at 0.
    if (content.contains(hit)) {
        ss.setColorSpan(
            content.indexOf(hit),
            content.indexOf(hit) + hit.length,
            Color.parseColor("#d91d36")
        )
    }
    return ss
}

fun getLabelText(key: String) = labelMap[key] ?: ""

fun getLabelMap() = labelMap


fun setViewWidth(view: View, width: Int) {
    // The view must already have layout params, and reassigning them is what makes Android apply
    // the new width.
    val lp = view.layoutParams
    lp.width = width
    view.layoutParams = lp
}
}
