/*
 * Holds a single mutable push count, starting at zero.
 */
package com.pelmebex.kotlin.model.entity

class PushCount {

    var count: Int = 0

}
