/*
 * Gson model of one finished PK. Only @Expose fields are read, each under its @SerializedName key.
 * The getters return the parsed values unchanged, so a key missing from the JSON leaves its field
 * null.
 */
package com.pelmebex.experimentalprediction.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One finished PK of the user: status -1 waits for the draw, 0 lost, 1 won.
 */
public class PkDetail {
    @Expose
    @SerializedName("user")
    private User2 user;
    @Expose
    @SerializedName("orders_id")
    private String detailId;
    /**
     * The JSON key play_name fills pkName.
     */
    @Expose
    @SerializedName("play_name")
    private String pkName;
    @Expose
    @SerializedName("issue")
    private String issue;
    /**
     * Being an Integer, a missing status stays null rather than 0.
     */
    @Expose
    @SerializedName("status")
    private Integer status;

    public User2 getUser() {
        return user;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getPkName() {
        return pkName;
    }

    public String getIssue() {
        return issue;
    }

    public Integer getStatus() {
        return status;
    }
}
