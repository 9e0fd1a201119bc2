/*
 * Configuration for lotteries whose draw is a single row of numbers: createResult hands out an
 * empty RedOnlyLotteryResult, parseResultString fills its numbers from a comma-separated string,
 * and CREATOR rebuilds the config from a parcel.
 */
package com.pelmebex.common.lotteryopen.lotteryconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;

/**
 * The result string is one row of numbers. Example: "1,2,3,4,5,6,7" gives numbers 1–7.
 */
public class RedOnlyConfig extends LotteryConfig {

    public RedOnlyConfig(String code, String name, String datePattern, String group) {
        super(code, name, datePattern, group);
    }

    /**
     * The result passed in must come from createResult, because the cast throws for any other
     * LotteryResult subclass; String.split drops trailing empty parts, so "1,2," gives two
     * numbers.
     */
    @Override
    public void parseResultString(String string, LotteryResult result) {
        ((RedOnlyLotteryResult) result).numbers = string.split(",");
    }

    @Override
    public LotteryResult createResult() {
        return new RedOnlyLotteryResult();
    }

    public static final Parcelable.Creator<RedOnlyConfig> CREATOR
    = new Parcelable.Creator<RedOnlyConfig>() {
    public RedOnlyConfig createFromParcel(Parcel in) {
        int type = in.readInt();
        String code = in.readString();
        String name = in.readString();
        String datePattern = in.readString();
        String group =  in.readString();
        RedOnlyConfig config = new RedOnlyConfig(code, name, datePattern, group);
        // The constructor takes no type, so the value read first from the parcel is assigned here
        // afterwards.
        config.type = type;
        return config;
    }

    public RedOnlyConfig[] newArray(int size) {
        return new RedOnlyConfig[size];
    }
    };
}
