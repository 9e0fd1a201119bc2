/*
 * Holds a user profile built from a JSON object by fromJson or by one of the constructors. It is
 * sent between Android components as a Parcelable: writeToParcel writes each of the thirteen
 * fields, the Parcel constructor reads them back, and CREATOR calls that constructor. Equal
 * objects are found by id, icon and name, which are also the only fields with setters.
 */
package com.pelmebex.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user's public profile as sent by the server, plus the per-game prices. equals and hashCode
 * look only at id, icon and name.
 */
public class UserInfo implements Parcelable {

    /**
     * Read from v_tag, and returned unchanged by three getters.
     */
    private int vTag;
    private long createTime;
    private int id;
    private String icon;
    private String name;
    private boolean isFollowed;
    private boolean isUpped;
    private boolean isMaster;
    /**
     * The five prices come from the *_price keys and are 0 when the key is missing or when the
     * shorter constructor is used.
     */
    private int shuangseqiuPrice;
    private int daletouPrice;
    private int fucai3dPrice;
    private int pailie3Price;
    private int qilecaiPrice;

    /**
     * Every field keeps its default, so icon and name are null here, whereas fromJson gives "" for
     * missing strings.
     */
    public UserInfo() {

    }

    /**
     * Returns null for a null object. Missing keys become 0, "" or false, and is_master is an
     * integer flag where any non-zero value means true.
     */
    public static UserInfo fromJson(JSONObject json) {
        // Stays null when json is null, which is how callers such as Master2.parseList detect a
        // missing user.
        UserInfo userInfo = null;
        if (json != null) {
            int vTag = json.optInt("v_tag");
            long createTime = json.optLong("create_time");
            int id = json.optInt("id");
            String icon = json.optString("icon");
            String name = json.optString("name");
            boolean isFollowed = json.optBoolean("is_followed");
            boolean isUpped = json.optBoolean("is_upped");
            // For example, is_master 2 gives true, while 0 or a missing key gives false.
            boolean isMaster = json.optInt("is_master") != 0 ? true : false;
            int shuangseqiuPrice = json.optInt("shuangseqiu_price");
            int daletouPrice = json.optInt("daletou_price");
            int fucai3dPrice = json.optInt("fucai3d_price");
            int pailie3Price = json.optInt("pailie3_price");
            int qilecaiPrice = json.optInt("qilecai_price");

            // The arguments are positional and the five prices are all int, so putting them in the
            // wrong order still compiles but stores each price in the wrong field.
            userInfo = new UserInfo(vTag, createTime, id, icon, name, isFollowed, isUpped,
                    isMaster, shuangseqiuPrice, daletouPrice, fucai3dPrice, pailie3Price, qilecaiPrice);
        }
        return userInfo;
    }

    /**
     * Shorter form used when restoring from preferences; isMaster stays false and every price
     * stays 0.
     */
    public UserInfo(int vTag, long createTime, int id, String icon, String name, boolean isFollowed, boolean isUpped) {
        this.vTag = vTag;
        this.createTime = createTime;
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.isFollowed = isFollowed;
        this.isUpped = isUpped;
    }

    public UserInfo(int vTag, long createTime, int id, String icon, String name, boolean isFollowed, boolean isUpped, boolean isMaster, int shuangseqiuPrice, int daletouPrice,
                    int fucai3dPrice, int pailie3Price, int qilecaiPrice) {
        this.vTag = vTag;
        this.createTime = createTime;
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.isFollowed = isFollowed;
        this.isUpped = isUpped;
        this.isMaster = isMaster;
        this.shuangseqiuPrice = shuangseqiuPrice;
        this.daletouPrice = daletouPrice;
        this.fucai3dPrice = fucai3dPrice;
        this.pailie3Price = pailie3Price;
        this.qilecaiPrice = qilecaiPrice;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    /** The V mark (v_tag); 1 marks a verified user. */
    public int getUserType() {
        return vTag;
    }

    /** The same V mark, shown on the avatar. */
    public int getVipFlag() {
        return vTag;
    }

    public int getVTag() {
        return vTag;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing id, icon or name changes equals and hashCode, so doing it while the object is a
     * HashMap key or HashSet member makes it impossible to find there.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShuangseqiuPrice() {
        return shuangseqiuPrice;
    }

    public int getDaletouPrice() {
        return daletouPrice;
    }

    public int getFucai3dPrice() {
        return fucai3dPrice;
    }

    public int getPailie3Price() {
        return pailie3Price;
    }

    public int getQilecaiPrice() {
        return qilecaiPrice;
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match UserInfo(Parcel) field for field, so a new field has to go into both at the
        // same position.
        dest.writeInt(this.vTag);
        dest.writeLong(this.createTime);
        dest.writeInt(this.id);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        // Each boolean takes one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUpped ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMaster ? (byte) 1 : (byte) 0);
        dest.writeInt(this.shuangseqiuPrice);
        dest.writeInt(this.daletouPrice);
        dest.writeInt(this.fucai3dPrice);
        dest.writeInt(this.pailie3Price);
        dest.writeInt(this.qilecaiPrice);
    }

    /**
     * Reads in exactly the order writeToParcel writes, because a Parcel has no field names to
     * match on.
     */
    protected UserInfo(Parcel in) {
        this.vTag = in.readInt();
        this.createTime = in.readLong();
        this.id = in.readInt();
        // A null icon or name written by writeString comes back as null, so an object built with
        // the no-argument constructor round-trips with null strings.
        this.icon = in.readString();
        this.name = in.readString();
        this.isFollowed = in.readByte() != 0;
        this.isUpped = in.readByte() != 0;
        this.isMaster = in.readByte() != 0;
        this.shuangseqiuPrice = in.readInt();
        this.daletouPrice = in.readInt();
        this.fucai3dPrice = in.readInt();
        this.pailie3Price = in.readInt();
        this.qilecaiPrice = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels a UserInfo, so
     * it must keep that name.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

        @Override
        public UserInfo[] newArray(int size) {
            return newUserInfoArray(size);
        }

        @Override
        public UserInfo createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        // createFromParcel and newArray delegate to these two helpers.
        public UserInfo readFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        public UserInfo[] newUserInfoArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out the five prices.
        return "UserInfo{" +
                "v_tag=" + vTag +
                ", create_time=" + createTime +
                ", id=" + id +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", isFollowed=" + isFollowed +
                ", isUpped=" + isUpped +
                ", isMaster=" + isMaster +
                '}';
    }

    public boolean isMaster() {
        return this.isMaster;
    }

    @Override
    public boolean equals(Object o) {
        // id, icon and name must stay the same fields hashCode uses, or equal objects could hash
        // differently.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // UserInfo.
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        if (id != userInfo.id) return false;
        // Compares icons without a null check on either side: two nulls match, and null never
        // matches a non-null value.
        if (icon != null ? !icon.equals(userInfo.icon) : userInfo.icon != null)
            return false;
        // Returns true when both names are null or when they are equal.
        return !(name != null ? !name.equals(userInfo.name) : userInfo.name != null);
    }

    @Override
    public int hashCode() {
        // Example: id 1 with a null icon and a null name gives 31 * (31 * 1 + 0) + 0 = 961.
        int result = id;
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
