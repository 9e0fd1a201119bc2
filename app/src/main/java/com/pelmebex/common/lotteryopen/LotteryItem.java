package com.pelmebex.common.lotteryopen;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * A lottery's latest draw with its trial-number draw (试机号, may be null) and its toolbox entries.
 * Passed to the detail page as argument "lottery_item".
 */
public class LotteryItem implements Parcelable {
    public LotteryResult result;
    public LotteryResult extraResult;
    public ArrayList<ItemConfig> configs;

    public LotteryItem() {
    }

    protected LotteryItem(Parcel in) {
        result = in.readParcelable(LotteryResult.class.getClassLoader());
        extraResult = in.readParcelable(LotteryResult.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The toolbox entries are not parcelled; they come again from the online config. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(result, flags);
        out.writeParcelable(extraResult, flags);
    }

    public static final Creator<LotteryItem> CREATOR = new Creator<LotteryItem>() {
        @Override
        public LotteryItem createFromParcel(Parcel in) {
            return new LotteryItem(in);
        }

        @Override
        public LotteryItem[] newArray(int size) {
            return new LotteryItem[size];
        }
    };
}
