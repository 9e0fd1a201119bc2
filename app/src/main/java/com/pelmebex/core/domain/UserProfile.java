/*
 * Built from the profile JSON by fromJson or from a Parcel, with seven fields in a fixed order:
 * int, int, string, int, string, string, int. writeToParcel and the Parcel constructor must keep
 * that order in step, or values land in the wrong fields. Only phone, description, fans count and
 * ups have getters.
 */
package com.pelmebex.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The login response's profile object: counts, description, label and the bound phone.
 */
public class UserProfile implements Parcelable {

    private int fansCount;
    private int userId;
    private String description;
    private int followCount;
    private String label;
    private String phone;
    private int ups;

    public UserProfile(int fansCount, int userId, String description, int followCount, String label, String phone, int ups) {
        this.fansCount = fansCount;
        this.userId = userId;
        this.description = description;
        this.followCount = followCount;
        this.label = label;
        this.phone = phone;
        this.ups = ups;
    }

    /**
     * Returns null for a null object; missing keys become 0 or "".
     */
    public static UserProfile fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Arguments follow the constructor's parameter order, fans_count first and ups last;
        // several neighbours share the int type, so a swap would still compile.
        return new UserProfile(json.optInt("fans_count"), json.optInt("user_id"), json.optString("description"),
                json.optInt("follow_count"), json.optString("label"), json.optString("phone"), json.optInt("ups"));
    }

    /**
     * Must read in the same order writeToParcel writes: a mismatch between a string and an int
     * slot corrupts every later field.
     */
    protected UserProfile(Parcel in) {
        fansCount = in.readInt();
        userId = in.readInt();
        description = in.readString();
        followCount = in.readInt();
        label = in.readString();
        phone = in.readString();
        ups = in.readInt();
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public int getFansCount() {
        return fansCount;
    }

    /** ups: how many times the user was upvoted */
    public int getPraiseCount() {
        return ups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the contract the Parcel constructor reads back.
        dest.writeInt(fansCount);
        dest.writeInt(userId);
        dest.writeString(description);
        dest.writeInt(followCount);
        dest.writeString(label);
        dest.writeString(phone);
        dest.writeInt(ups);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
