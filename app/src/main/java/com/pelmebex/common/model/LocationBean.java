/*
 * One nearby place with name, address, city, optional position and a checked flag. parseList
 * builds unchecked entries from a map-service reply, setChecked is the only mutator, and the
 * Parcelable code lets the list move between Android components while keeping a null position
 * null.
 */
package com.pelmebex.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A place a post can show: its name, address and position; checked marks the one picked.
 */
public class LocationBean implements android.os.Parcelable {
    private String name;
    private String address;
    private boolean checked;
    private LatLonPoint point;
    private String city;

    public LocationBean(String name, String address, boolean checked, LatLonPoint point, String city) {
        this.name = name;
        this.address = address;
        this.checked = checked;
        this.point = point;
        this.city = city;
    }

    /**
     * Reads the "pois" of the map service's nearby-places reply: name, address, cityname and
     * location ("longitude,latitude").
     */
    public static ArrayList<LocationBean> parseList(JSONObject json) {
        ArrayList<LocationBean> list = new ArrayList<>();
        // A null reply or one without pois gives an empty list, never null.
        JSONArray array = json == null ? null : json.optJSONArray("pois");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            // location is longitude first, so index 1 becomes latitude; e.g. "116.40,39.90" gives
            // latitude 39.90 and longitude 116.40. Text that does not split into exactly two parts
            // gives a null point, while two non-numeric parts make Double.parseDouble throw
            // NumberFormatException.
            String[] lngLat = o.optString("location").split(",");
            LatLonPoint point = lngLat.length == 2
                    ? new LatLonPoint(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])) : null;
            list.add(new LocationBean(o.optString("name"), o.optString("address"), false, point, o.optString("cityname")));
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getCity() {
        return city;
    }

    protected LocationBean(android.os.Parcel in) {
        name = in.readString();
        address = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        checked = in.readInt() != 0;
        // The flag tells whether two doubles follow; Java evaluates arguments left to right, so
        // the first readDouble is latitude, matching the write order in writeToParcel.
        point = in.readInt() != 0 ? new LatLonPoint(in.readDouble(), in.readDouble()) : null;
        city = in.readString();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(point != null ? 1 : 0);
        if (point != null) {
            dest.writeDouble(point.getLatitude());
            dest.writeDouble(point.getLongitude());
        }
        dest.writeString(city);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(android.os.Parcel in) {
            return new LocationBean(in);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
