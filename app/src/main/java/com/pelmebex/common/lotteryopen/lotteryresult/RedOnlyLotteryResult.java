package com.pelmebex.common.lotteryopen.lotteryresult;

import android.os.Parcel;

/**
 * A draw with one row of numbers (七星彩, 排列五, 福彩3D ...).
 */
public class RedOnlyLotteryResult extends LotteryResult {
    public String[] numbers;
    /** an optional title shown above the draw date */
    public String label;

    @Override
    protected void writeNumbers(Parcel out) {
        out.writeStringArray(numbers);
        out.writeString(label);
    }

    @Override
    protected void readNumbers(Parcel in) {
        numbers = in.createStringArray();
        label = in.readString();
    }
}
