package com.pelmebex.experimentalprediction.net;

import com.pelmebex.core.datahandler.ApiUrlBuilder;

/**
 * Status values compared by BaseResponse; both are mutable statics.
 */
public class ApiConfig {
    public static int failedStatus = 1;

    public static int sessionExpiredStatus = 60000;

    /**
     * Retrofit base URL: scheme and host from ApiUrlBuilder's setting, then /api/.
     */
    public static String baseUrl() {
        return ApiUrlBuilder.getInstance().getScheme() + ApiUrlBuilder.getInstance().getBaseHost() + "/api/";
    }
}
