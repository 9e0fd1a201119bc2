/*
 * Holds one shared map from tag to relay; observe filters a tag's relay to one event type, and
 * unregister drops that tag's entry.
 */
package com.pelmebex.experimentalprediction

import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import java.util.HashMap

object RxEventBus {

    private val relays = HashMap<Any, Relay<in Any>>()

    /**
     * Returns null when nothing is stored under tag.
     */
    fun <T> observe(tag: Any, eventType: Class<T>): Observable<T>? {
        val relay = relays[tag]
        // ofType passes on only the events that are instances of eventType.
        return relay?.ofType(eventType)
    }

    fun unregister(tag: Any) {
        relays.remove(tag)
    }
}
