/*
 * Holds three string values, the counts before and after shrinking and the shrink rate, plus the
 * conditions behind them as a list of maps from a key to string values. It is Parcelable so it can
 * pass through a Bundle. The condition list is carried as one Serializable value, which works
 * because ArrayList, HashMap and String are all serializable.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterResultEntity implements Parcelable {

    private String beforeShrink;
    private String afterShrink;
    private String shrinkRate;
    /**
     * Each element maps keys to lists of string values; key order within a map is not kept, since
     * HashMap has no order.
     */
    private ArrayList<HashMap<String, ArrayList<String>>> filterCondition;

    public String getBeforeShrink() {
        return beforeShrink;
    }

    public void setBeforeShrink(String beforeShrink) {
        this.beforeShrink = beforeShrink;
    }

    public String getAfterShrink() {
        return afterShrink;
    }

    public void setAfterShrink(String afterShrink) {
        this.afterShrink = afterShrink;
    }

    public String getShrinkRate() {
        return shrinkRate;
    }

    public void setShrinkRate(String shrinkRate) {
        this.shrinkRate = shrinkRate;
    }

    public ArrayList<HashMap<String, ArrayList<String>>> getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(ArrayList<HashMap<String, ArrayList<String>>> filterCondition) {
        this.filterCondition = filterCondition;
    }

    @Override
    public String toString() {
        return "FilterResultEntity{" +
                "before_shrink='" + beforeShrink + '\'' +
                ", after_shrink='" + afterShrink + '\'' +
                ", shrink_rate='" + shrinkRate + '\'' +
                ", filterCondition=" + filterCondition +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.beforeShrink);
        dest.writeString(this.afterShrink);
        dest.writeString(this.shrinkRate);
        // Written with Java serialization rather than as typed Parcel data, so the element types
        // need no Parcelable support.
        dest.writeSerializable(this.filterCondition);
    }

    public static final Creator<FilterResultEntity> CREATOR = new Creator<FilterResultEntity>() {
        @Override
        public FilterResultEntity createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public FilterResultEntity[] newArray(int size) {
            return newResultArray(size);
        }

        // Reads the three strings and then the list, in the same order writeToParcel writes them.
        public FilterResultEntity parseFromParcel(Parcel source) {
            FilterResultEntity entry = new FilterResultEntity();
            entry.setBeforeShrink(source.readString());
            entry.setAfterShrink(source.readString());
            entry.setShrinkRate(source.readString());
            // Unchecked cast: whatever was serialized comes back as it was, and a null list comes
            // back as null.
            entry.setFilterCondition((ArrayList<HashMap<String, ArrayList<String>>>) source.readSerializable());
            return entry;
        }

        public FilterResultEntity[] newResultArray(int size) {
            return new FilterResultEntity[size];
        }
    };

}
