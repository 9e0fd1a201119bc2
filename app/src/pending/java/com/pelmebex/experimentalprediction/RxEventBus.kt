package com.pelmebex.experimentalprediction

import com.jakewharton.rxrelay2.b
import io.reactivex.Observable
import java.util.HashMap

object RxEventBus {

    private val relays = HashMap<Any, b<in Any>>()

    /**
     * Returns null when nothing is stored under tag.
     */
    fun <T> observe(tag: Any, eventType: Class<T>): Observable<T>? {
        val relay = relays[tag]
        return relay?.b(eventType)
    }

    fun unregister(tag: Any) {
        relays.remove(tag)
    }
}
