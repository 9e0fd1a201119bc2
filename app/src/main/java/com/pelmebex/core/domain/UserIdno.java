/*
 * Holds the four verification fields, built either from JSON by fromJson or from a Parcel; no
 * setters exist. The Parcel constructor reads string, string, int, string in exactly the order
 * writeToParcel writes them, so the two must change together. CREATOR lets Android rebuild
 * instances from a Parcel.
 */
package com.pelmebex.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The login response's id_no object: the real-name verification of the account (name and id_no
 * as sent by v7/cashout/setidcard, the verify status and the server's hint).
 */
public class UserIdno implements Parcelable {

    private String realName;
    private String idNumber;
    private int verifyStatus;
    private String hint;

    public UserIdno(String realName, String idNumber, int verifyStatus, String hint) {
        this.realName = realName;
        this.idNumber = idNumber;
        this.verifyStatus = verifyStatus;
        this.hint = hint;
    }

    /**
     * Returns null for a null object; missing keys become 0 or "".
     */
    public static UserIdno fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Example: {"status":1} gives verifyStatus 1 with empty name, id number and hint.
        return new UserIdno(json.optString("name"), json.optString("id_no"), json.optInt("status"), json.optString("hint"));
    }

    /**
     * Must mirror writeToParcel field for field; reading out of order shifts every later value.
     */
    protected UserIdno(Parcel in) {
        realName = in.readString();
        idNumber = in.readString();
        verifyStatus = in.readInt();
        hint = in.readString();
    }

    public String getRealName() {
        return realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    /** 0 = not verified */
    public int getVerifyStatus() {
        return verifyStatus;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realName);
        dest.writeString(idNumber);
        dest.writeInt(verifyStatus);
        dest.writeString(hint);
    }

    /**
     * Android looks up this static field by the name CREATOR; newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<UserIdno> CREATOR = new Creator<UserIdno>() {
        @Override
        public UserIdno createFromParcel(Parcel in) {
            return new UserIdno(in);
        }

        @Override
        public UserIdno[] newArray(int size) {
            return new UserIdno[size];
        }
    };
}
