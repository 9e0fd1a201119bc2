package com.pelmebex.common.enumeration;

/**
 * What an error page or a list's tip row shows.
 */
public enum ErrorPageEnum {
    NONE,
    WIFI_ERROR,
    SERVER_ERROR,
    EMPTY_ERROR,
    LOADING
}
