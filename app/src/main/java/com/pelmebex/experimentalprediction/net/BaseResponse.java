/*
 * Gson model of the status, msg and tr fields. The package-private checks compare status with
 * ApiConfig's codes, so a missing status stays 0 and counts as neither failed nor expired.
 */
package com.pelmebex.experimentalprediction.net;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("msg")
    private String msg;

    @SerializedName("tr")
    private String tr;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getTr() {
        return tr;
    }

    boolean isFailed() {
        return status == ApiConfig.failedStatus;
    }

    boolean isSessionExpired() {
        return status == ApiConfig.sessionExpiredStatus;
    }
}
