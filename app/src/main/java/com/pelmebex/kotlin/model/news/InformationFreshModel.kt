package com.pelmebex.kotlin.model.news

/**
 * One riddle of the information list: a picture riddle has an image url, a word riddle only its
 * content.
 */
class InformationFreshModel {
    var lotteryKey: String? = null
    var issue: String? = null
    var date: String? = null
    var content: String? = null
    var imageUrl: String? = null
}
