package com.pelmebex.kotlin.model.history

import org.json.JSONObject

/**
 * One picture of the picture/word riddle history (v7/tuzimi/tuzimilist): its issue, title and
 * image.
 */
class HistoryItem {
    var id: String = ""
    var issue: String = ""
    var title: String = ""
    var imageUrl: String = ""

    fun parseJson(json: JSONObject) {
        id = json.optString("id")
        issue = json.optString("issue")
        title = json.optString("title")
        imageUrl = json.optString("image_url")
    }
}
