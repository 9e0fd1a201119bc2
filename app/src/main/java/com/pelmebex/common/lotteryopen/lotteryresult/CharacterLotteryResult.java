package com.pelmebex.common.lotteryopen.lotteryresult;

import android.os.Parcel;

/**
 * A draw whose numbers are words or signs, with an optional extra row.
 */
public class CharacterLotteryResult extends LotteryResult {
    public String[] mainNums;
    public String[] extraNums;

    @Override
    protected void writeNumbers(Parcel out) {
        out.writeStringArray(mainNums);
        out.writeStringArray(extraNums);
    }

    @Override
    protected void readNumbers(Parcel in) {
        mainNums = in.createStringArray();
        extraNums = in.createStringArray();
    }
}
