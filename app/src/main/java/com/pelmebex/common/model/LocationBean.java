package com.pelmebex.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A place a post can show: its name, address and position; checked marks the one picked.
 */
public class LocationBean implements java.io.Serializable {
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

    /** Reads the "data" array of a nearby-places reply: name, address, city, latitude, longitude. */
    public static ArrayList<LocationBean> parseList(JSONObject json) {
        ArrayList<LocationBean> list = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            list.add(new LocationBean(o.optString("name"), o.optString("address"), false,
                    new LatLonPoint(o.optDouble("latitude"), o.optDouble("longitude")), o.optString("city")));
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
}
