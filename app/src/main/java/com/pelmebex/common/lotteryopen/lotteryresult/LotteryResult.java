/*
 * One lottery draw that can travel through a Parcel whatever its concrete subclass. writeToParcel
 * puts the runtime class name first, then the shared fields in a fixed order, then hands off to
 * writeNumbers; CREATOR reads the name back, instantiates that class by reflection, reads the
 * shared fields in the same order and lets readNumbers finish. Any change to the field order must
 * be made on both sides at once.
 */
package com.pelmebex.common.lotteryopen.lotteryresult;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;

import java.util.ArrayList;

/**
 * One draw of one lottery, as LotteryConfig.parseInto / parseOpen fill it.
 * The numbers themselves live in the subclasses.
 */
public abstract class LotteryResult implements Parcelable {
    public LotteryConfig config;
    public String issue;
    public String issueNo;
    public String timeText;
    /** milliseconds */
    public long openTime;
    public String money;
    public String balance;
    /** trial numbers (试机号), comma separated */
    public String extra;
    public long timeToNext;
    public ArrayList<WinnerDetail> winners;
    /** "next prev" issue numbers, space separated */
    public String issueNav;
    /** for 福彩3D, the draw of the trial numbers (试机号) */
    public LotteryResult lastOpenResult;

    /** Subclasses write their numbers after the common fields. */
    protected void writeNumbers(Parcel out) {
    }

    /**
     * Must read exactly what writeNumbers wrote, in the same order, because it runs last in
     * CREATOR on the same parcel.
     */
    protected void readNumbers(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The class name lets CREATOR rebuild the concrete subclass, so each subclass needs a
        // public no-argument constructor.
        out.writeString(getClass().getName());
        out.writeParcelable(config, flags);
        out.writeString(issue);
        out.writeString(issueNo);
        out.writeString(timeText);
        out.writeLong(openTime);
        out.writeString(money);
        out.writeString(balance);
        out.writeString(extra);
        out.writeLong(timeToNext);
        out.writeString(issueNav);
        out.writeParcelable(lastOpenResult, flags);
        // -1 marks a null list, so reading restores null rather than an empty list, while an empty
        // list writes 0. Each WinnerDetail is written inline as name, money, count because it is
        // not Parcelable itself.
        int count = winners == null ? -1 : winners.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            WinnerDetail detail = winners.get(i);
            out.writeString(detail.name);
            out.writeString(detail.money);
            out.writeInt(detail.count);
        }
        writeNumbers(out);
    }

    public static final Parcelable.Creator<LotteryResult> CREATOR = new Parcelable.Creator<LotteryResult>() {
        @Override
        public LotteryResult createFromParcel(Parcel in) {
            LotteryResult result;
            try {
                // Reflection failures, such as an unknown class name or no accessible no-argument
                // constructor, surface as IllegalStateException.
                result = (LotteryResult) Class.forName(in.readString()).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            result.config = in.readParcelable(LotteryConfig.class.getClassLoader());
            result.issue = in.readString();
            result.issueNo = in.readString();
            result.timeText = in.readString();
            result.openTime = in.readLong();
            result.money = in.readString();
            result.balance = in.readString();
            result.extra = in.readString();
            result.timeToNext = in.readLong();
            result.issueNav = in.readString();
            result.lastOpenResult = in.readParcelable(LotteryResult.class.getClassLoader());
            int count = in.readInt();
            // A count of -1 skips this block and leaves winners null.
            if (count >= 0) {
                result.winners = new ArrayList<WinnerDetail>(count);
                for (int i = 0; i < count; i++) {
                    result.winners.add(new WinnerDetail(in.readString(), in.readString(), in.readInt()));
                }
            }
            result.readNumbers(in);
            return result;
        }

        @Override
        public LotteryResult[] newArray(int size) {
            return new LotteryResult[size];
        }
    };

    /**
     * Plain holder, parcelled field by field by the enclosing class.
     */
    public static class WinnerDetail {
        public String name;
        public String money;
        public int count;

        public WinnerDetail(String name, String money, int count) {
            this.name = name;
            this.money = money;
            this.count = count;
        }
    }
}
