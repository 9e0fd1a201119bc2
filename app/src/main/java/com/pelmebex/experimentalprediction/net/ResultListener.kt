/*
 * Callbacks for request start and errors; both default to doing nothing.
 */
package com.pelmebex.experimentalprediction.net

interface ResultListener {

    fun onStart(requestType: RequestType) {}

    fun onError(requestType: RequestType, errorMessage: String) {}
}
