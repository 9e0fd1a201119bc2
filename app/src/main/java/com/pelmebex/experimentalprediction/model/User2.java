/*
 * Gson model holding three strings read from user_id, user_name and user_icon. The getters return
 * them as parsed, and each is null when its key is absent.
 */
package com.pelmebex.experimentalprediction.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The player or master shown on a PK card.
 */
public class User2 {
    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("user_name")
    private String userName;
    @Expose
    @SerializedName("user_icon")
    private String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
