package com.pelmebex.experimentalprediction.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One PK game card: status 0 is open for bets, 1 is already played, anything else is full.
 * cent is the payout rate when the PK is won; pk_progress the filled share in percent.
 */
public class PkData {
    @Expose
    @SerializedName("user")
    private User2 user;
    @Expose
    @SerializedName("pk_pub_id")
    private String pkId;
    @Expose
    @SerializedName("orders_id")
    private String detailId;
    @Expose
    @SerializedName("pk_name")
    private String pkName;
    @Expose
    @SerializedName("cent")
    private String rate;
    @Expose
    @SerializedName("pk_progress")
    private Integer progress;
    @Expose
    @SerializedName("status")
    private Integer status;

    public User2 getUser() {
        return user;
    }

    public String getPkId() {
        return pkId;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getPkName() {
        return pkName;
    }

    public String getRate() {
        return rate;
    }

    public Integer getProgress() {
        return progress;
    }

    public Integer getStatus() {
        return status;
    }
}
