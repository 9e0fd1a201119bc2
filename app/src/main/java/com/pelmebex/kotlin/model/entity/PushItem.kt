/*
 * Turns a push-landing JSON response into a list of push items. Parsing reads each entry of the
 * "data" array and keeps only entries whose type is in the item's allowed list.
 */
package com.pelmebex.kotlin.model.entity

import org.json.JSONArray
import org.json.JSONObject

class PushItem {
    var title: String = ""
    var id: String = ""
    var type: String = ""
    /**
     * Only these exact, case-sensitive type strings survive parsing; an entry with type "other" is
     * dropped.
     */
    val allowedTypes = arrayListOf("social", "news", "socialmodel")

    companion object Parser {
        // A missing or non-array "data" gives an empty list. An element that is not a JSONObject
        // makes the cast throw. A missing idmodel becomes 0 and is stored as "0".
        fun parseList(jsonObject: JSONObject): ArrayList<PushItem> {
            val list = arrayListOf<PushItem>()
            val data: JSONArray = jsonObject.optJSONArray("data") ?: return list
            val size = data.length()
            for (i in 0..size - 1) {
                val json = data.get(i) as JSONObject
                val title = json.optString("title")
                val type = json.optString("type")
                val id = json.optInt("idmodel")

                val item = PushItem()
                item.title = title
                item.id = id.toString()
                item.type = type
                if (item.allowedTypes.contains(type))
                    list.add(item)
            }
            return list
        }
    }

}
