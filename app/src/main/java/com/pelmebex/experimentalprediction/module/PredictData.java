/*
 * Carries one predicted number and its is_win flag from JSON through the Gson names number and
 * is_win, and through a Parcel, where both directions handle the two fields in one fixed order.
 */
package com.pelmebex.experimentalprediction.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One predicted number of the new prediction format, with whether it hit the draw.
 */
public class PredictData implements Parcelable {
    @Expose
    @SerializedName("number")
    public String number;
    @Expose
    @SerializedName("is_win")
    public int isWin;

    public PredictData() {
    }

    /**
     * Reads number first and then isWin, in the same order writeToParcel writes them. The two
     * orders must change together, or each field would be read from the other's data.
     */
    protected PredictData(Parcel in) {
        number = in.readString();
        isWin = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeInt(isWin);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and an int and no file descriptors.
        return 0;
    }

    public static final Creator<PredictData> CREATOR = new Creator<PredictData>() {
        @Override
        public PredictData createFromParcel(Parcel in) {
            return new PredictData(in);
        }

        @Override
        public PredictData[] newArray(int size) {
            return new PredictData[size];
        }
    };
}
