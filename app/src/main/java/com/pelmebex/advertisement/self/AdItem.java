/*
 * Carries one ad between components as a Parcelable. writeToParcel and the Parcel constructor move
 * every field in one fixed order, and CREATOR is the entry point Android uses to rebuild the
 * object.
 */
package com.pelmebex.advertisement.self;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad from the ad config (AdJsonParser.parseAdItem): what it shows and what a click does
 * (CommonUtils.handleAdClick).
 */
public class AdItem implements Parcelable {
    public int id;
    public int adType;
    /** Click action: url, url_browser_sys, apk, weixin, custom... */
    public String type;
    public String title;
    public String description;
    public String text;
    public String tip;
    public String url;
    public String imageUrl;
    public String iconUrl;
    /** Close button image of a pop-up ad. */
    public String closeImageUrl;
    public String packageName;
    public String appName;
    public String extra;
    /** How an apk download is confirmed: dialog or toast. */
    public String confirmMode;
    public String downloadStyle;
    public int openMode;
    public List<String> markets;
    public int alertTime;
    /** Seconds a splash ad stays. */
    public int duration;
    /** Where the ad goes in a list; -1 appends it. */
    public int position = -1;

    public AdItem() {
    }

    /**
     * Reads must follow exactly the order that writeToParcel writes. A field added in one method
     * and not at the same place in the other shifts every later value.
     */
    protected AdItem(Parcel in) {
        id = in.readInt();
        adType = in.readInt();
        type = in.readString();
        title = in.readString();
        description = in.readString();
        text = in.readString();
        tip = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
        closeImageUrl = in.readString();
        packageName = in.readString();
        appName = in.readString();
        extra = in.readString();
        confirmMode = in.readString();
        downloadStyle = in.readString();
        openMode = in.readInt();
        // A null markets list is written as null and read back as null, so null survives the round
        // trip.
        markets = in.createStringArrayList();
        alertTime = in.readInt();
        duration = in.readInt();
        // Overwrites the -1 default with whatever value was written.
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(adType);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(text);
        dest.writeString(tip);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeString(closeImageUrl);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(extra);
        dest.writeString(confirmMode);
        dest.writeString(downloadStyle);
        dest.writeInt(openMode);
        dest.writeStringList(markets == null ? null : new ArrayList<>(markets));
        dest.writeInt(alertTime);
        dest.writeInt(duration);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name when it rebuilds an AdItem from a Parcel. newArray
     * serves typed arrays.
     */
    public static final Creator<AdItem> CREATOR = new Creator<AdItem>() {
        @Override
        public AdItem createFromParcel(Parcel in) {
            return new AdItem(in);
        }

        @Override
        public AdItem[] newArray(int size) {
            return new AdItem[size];
        }
    };
}
