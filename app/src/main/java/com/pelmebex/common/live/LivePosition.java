/*
 * Holds a post's place as two strings and two coordinates, and passes it between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR is the hook Android uses to rebuild single instances and
 * arrays.
 */
package com.pelmebex.common.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a post was written: the place text shown, the landmark and the coordinates.
 */
public class LivePosition implements Parcelable {
    public String text;
    public String landmarker;
    public double latitude;
    public double longitude;

    /**
     * Lets a position be built field by field.
     */
    public LivePosition() {
    }

    /**
     * Must read in the same order writeToParcel writes: text, landmarker, latitude, longitude. A
     * new field has to go in at the same place in both methods, or every later value is read into
     * the wrong field.
     */
    protected LivePosition(Parcel in) {
        text = in.readString();
        landmarker = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(landmarker);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public static final Creator<LivePosition> CREATOR = new Creator<LivePosition>() {
        @Override
        public LivePosition createFromParcel(Parcel in) {
            return new LivePosition(in);
        }

        @Override
        public LivePosition[] newArray(int size) {
            return new LivePosition[size];
        }
    };
}
