/*
 * Parses one expert record from JSON. It fills both its own fields and the inherited LoginUser
 * ones, so code that reads either set of names sees the same values. Missing keys fall back to 0
 * or an empty string through org.json's opt methods.
 */
package com.pelmebex.login.model;

import org.json.JSONObject;

/**
 * An expert in a list (search results, favourites): who it is and the figures shown beside it.
 */
public class SpecialistInfo extends LoginUser {
    public String name;
    public String avatar;
    public String title;
    public String introduction;
    public String firstPart;
    public String secondPart;
    public String userName;
    public String avatarUrl;
    public int userType;
    public int views;
    public int ups;
    public int favs;
    public String message;

    public static SpecialistInfo fromJson(JSONObject json) {
        SpecialistInfo info = new SpecialistInfo();
        info.id = json.optInt("id");
        // When "user_id" is absent, the expert's own id stands in, so {"id":7} gives userId 7.
        info.userId = json.optInt("user_id", info.id);
        info.name = json.optString("name");
        // The name and the avatar are each copied into their alias fields. firstPart and
        // secondPart are not set here and stay null.
        info.userName = info.name;
        info.nickname = info.name;
        info.avatar = json.optString("avatar");
        info.avatarUrl = info.avatar;
        info.icon = info.avatar;
        info.title = json.optString("title");
        info.introduction = json.optString("introduction");
        info.userType = json.optInt("user_type");
        info.views = json.optInt("views");
        info.ups = json.optInt("ups");
        info.favs = json.optInt("favs");
        info.message = json.optString("message");
        return info;
    }
}
