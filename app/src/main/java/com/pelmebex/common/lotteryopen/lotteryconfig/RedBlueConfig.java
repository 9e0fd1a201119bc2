/*
 * Handles games whose result is a fixed count of red numbers followed by blue numbers.
 * parseResultString splits the comma-separated result, copying the first redCount entries into
 * redNumbers and the next blueCount into blueNumbers. Parcelling appends redCount and blueCount
 * after the base fields, and CREATOR reads them back in that order.
 */
package com.pelmebex.common.lotteryopen.lotteryconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;

public class RedBlueConfig extends LotteryConfig {
    public int redCount;
    public int blueCount;

    public RedBlueConfig(String code, String name, String datePattern, String group,  int redCount, int blueCount) {
        super(code, name, datePattern, group);
        this.redCount = redCount;
        this.blueCount = blueCount;
    }

    /**
     * Example: with redCount 6, blueCount 1 and "01,05,12,20,28,33,07", red gets the first six and
     * blue gets [07]. Fewer than redCount + blueCount entries make arraycopy throw, and extra
     * entries are ignored.
     */
    @Override
    public void parseResultString(String string, LotteryResult result) {
        String[] splits = string.split(",");
        RedBlueLotteryResult rbResult = (RedBlueLotteryResult) result;
        rbResult.redNumbers = new String[redCount];
        rbResult.blueNumbers = new String[blueCount];
        System.arraycopy(splits, 0, rbResult.redNumbers, 0, redCount);
        System.arraycopy(splits, redCount, rbResult.blueNumbers, 0, blueCount);
    }

    @Override
    public LotteryResult createResult() {
        return new RedBlueLotteryResult();
    }

    @Override
    public String toString() {
        return this.getClass().getName() + " red:" + redCount + ", blue:"  + blueCount;
    }

    public static final Parcelable.Creator<RedBlueConfig> CREATOR
    = new Parcelable.Creator<RedBlueConfig>() {
    // Reads the base fields in writeToParcel's order and then the two counts. type is assigned
    // after construction because the constructor does not take it.
    public RedBlueConfig createFromParcel(Parcel in) {
        int type = in.readInt();
        String code = in.readString();
        String name = in.readString();
        String datePattern = in.readString();
        String group =  in.readString();
        int redCount = in.readInt();
        int blueCount = in.readInt();
        RedBlueConfig config = new RedBlueConfig(code, name, datePattern, group, redCount, blueCount);
        config.type = type;
        return config;
    }

    public RedBlueConfig[] newArray(int size) {
        return new RedBlueConfig[size];
    }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(redCount);
        out.writeInt(blueCount);
    }
}
