/*
 * Carries a named group of filter conditions for one lottery, plus a flag for whether the group is
 * picked in a list, so a whole group can travel between screens in a Bundle. writeToParcel and the
 * Parcel constructor must stay in step: name, lottery key, the typed condition list, then one byte
 * for the flag.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommonFilterConditionEntry implements Parcelable {

    private String name;
    private String lotteryKey;
    private boolean selected;
    private ArrayList<FilterConditionEntry> filterConditions;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public String getLotteryKey() {
        return lotteryKey;
    }

    public void setLotteryKey(String lotteryKey) {
        this.lotteryKey = lotteryKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<FilterConditionEntry> getFilterConditions() {
        return filterConditions;
    }

    public void setFilterConditions(ArrayList<FilterConditionEntry> filterConditions) {
        this.filterConditions = filterConditions;
    }

    /**
     * Used by the framework to rebuild entries; createFromParcel goes through the protected Parcel
     * constructor.
     */
    public static final Creator<CommonFilterConditionEntry> CREATOR = new Creator<CommonFilterConditionEntry>() {
        @Override
        public CommonFilterConditionEntry createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public CommonFilterConditionEntry[] newArray(int size) {
            return newEntryArray(size);
        }

        public CommonFilterConditionEntry parseFromParcel(Parcel source) {
            return new CommonFilterConditionEntry(source);
        }

        public CommonFilterConditionEntry[] newEntryArray(int size) {
            return new CommonFilterConditionEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.lotteryKey);
        dest.writeTypedList(filterConditions);
        // The flag is written as byte 1 or 0; the constructor treats any non-zero byte as true.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public CommonFilterConditionEntry() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later read.
     */
    protected CommonFilterConditionEntry(Parcel in) {
        this.name = in.readString();
        this.lotteryKey = in.readString();
        // A list written as null comes back as null here, so callers of getFilterConditions may
        // see null.
        this.filterConditions =  in.createTypedArrayList(FilterConditionEntry.CREATOR);
        this.selected = in.readByte() != 0;
    }


}
