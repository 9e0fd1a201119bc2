package com.pelmebex.experimentalprediction.net

/**
 * The state of a request type in RequestExecutor.
 */
enum class Status {
    IDLE,
    LOADING,
    SUCCESS,
    EMPTY_SUCCESS,
    ERROR
}
