package com.pelmebex.experimentalprediction.net;

/**
 * Status values compared by BaseResponse; both are mutable statics.
 */
public class ApiConfig {
    public static int failedStatus = 1;

    public static int sessionExpiredStatus = 60000;

    public static String protocolPrefix = "https://";
    public static String apiPath = "service.example/api/";
}
