/*
 * Adapts a Kotlin function into an RxJava Consumer by forwarding each accepted value to it.
 */
package com.pelmebex.experimentalprediction.net

import io.reactivex.functions.Consumer

class ActionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        function.invoke(t)
    }
}
