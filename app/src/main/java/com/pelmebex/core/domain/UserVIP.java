/*
 * Keeps the vip object as its JSON text so it can travel in a Parcel as a single string; no field
 * is parsed or exposed here.
 */
package com.pelmebex.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The login response's vip object, kept as received.
 */
public class UserVIP implements Parcelable {

    private String json;

    public UserVIP(String json) {
        this.json = json;
    }

    /**
     * Returns null for a null object.
     */
    public static UserVIP fromJson(JSONObject json) {
        // toString captures the object's contents at this moment, so later changes to json are not
        // reflected.
        return json == null ? null : new UserVIP(json.toString());
    }

    protected UserVIP(Parcel in) {
        // Reads back the single string writeToParcel writes.
        json = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<UserVIP> CREATOR = new Creator<UserVIP>() {
        @Override
        public UserVIP createFromParcel(Parcel in) {
            return new UserVIP(in);
        }

        @Override
        public UserVIP[] newArray(int size) {
            return new UserVIP[size];
        }
    };
}
