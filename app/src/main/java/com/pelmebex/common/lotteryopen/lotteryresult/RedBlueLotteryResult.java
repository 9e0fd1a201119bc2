/*
 * A draw with separate red and blue number arrays, written and read after the common fields;
 * readNumbers takes red first to mirror writeNumbers.
 */
package com.pelmebex.common.lotteryopen.lotteryresult;

import android.os.Parcel;

/**
 * A draw with red numbers and blue numbers (双色球, 大乐透 ...).
 */
public class RedBlueLotteryResult extends LotteryResult {
    public String[] redNumbers;
    public String[] blueNumbers;

    @Override
    protected void writeNumbers(Parcel out) {
        out.writeStringArray(redNumbers);
        out.writeStringArray(blueNumbers);
    }

    @Override
    protected void readNumbers(Parcel in) {
        redNumbers = in.createStringArray();
        blueNumbers = in.createStringArray();
    }
}
