package com.pelmebex.experimentalprediction.net

import android.util.LruCache

/**
 * The last non-empty result of each request type.
 */
object ResultCache {
    val cache = LruCache<RequestType, Any?>(16)
}
