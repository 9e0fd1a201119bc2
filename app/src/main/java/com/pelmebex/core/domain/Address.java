/*
 * Builds an Address from the object Regeocode.parse passes in, copying string fields out of its
 * nested addressComponent object and using empty strings for absent keys.
 */
package com.pelmebex.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Address {
    public String id, country, province, district, street, township, city, cityCode;

    public static Address parse(JSONObject json) throws JSONException {
        Address a = new Address();
        // getJSONObject throws JSONException when addressComponent is absent, so a missing
        // component fails the whole parse instead of giving blanks.
        json = json.getJSONObject("addressComponent");
        a.id = json.optString("id", "");
        a.country = json.optString("country", "");
        a.province = json.optString("province", "");
        a.district = json.optString("district", "");
        a.township = json.optString("township", "");
        a.city = json.optString("city", "");
        a.cityCode = json.optString("citycode", "");

        // streetNumber is optional, and when it is absent the street becomes an empty string.
        json = json.optJSONObject("streetNumber");
        a.street = json == null ? "" : json.optString("street");
        return a;
    }
}
