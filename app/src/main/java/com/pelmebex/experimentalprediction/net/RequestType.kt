package com.pelmebex.experimentalprediction.net

/**
 * Which request a RequestExecutor status or result belongs to. TYPE_NONE is not tracked;
 * TYPE_LOGIN_OUT reports an expired session (status 60000).
 */
enum class RequestType {
    TYPE_NONE,
    TYPE_LOGIN_OUT,
    TYPE_MAKE_CHANGTIAO,
    TYPE_CALENDAR
}
