package com.pelmebex.common.lotteryopen.lotteryresult;

import android.os.Parcel;

/**
 * A draw with one row of numbers (七星彩, 排列五, 福彩3D ...).
 */
public class RedOnlyLotteryResult extends LotteryResult {
    public String[] numbers;

    @Override
    protected void writeNumbers(Parcel out) {
        out.writeStringArray(numbers);
    }

    @Override
    protected void readNumbers(Parcel in) {
        numbers = in.createStringArray();
    }
}
