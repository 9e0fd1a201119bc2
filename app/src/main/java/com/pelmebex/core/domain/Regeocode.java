/*
 * Unwraps the regeocode object and hands that same object to Address.parse and Poi.parseList, so
 * both read their data as children of it.
 */
package com.pelmebex.core.domain;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Regeocode {

    public List<Poi> pois;
    public Address address;
    public String formattedAddress;

    public static Regeocode parse(JSONObject json) throws JSONException {
        Regeocode r = new Regeocode();
        // getJSONObject throws when regeocode is absent, which aborts the whole parse.
        json = json.getJSONObject("regeocode");
        r.formattedAddress = json.optString("formatted_address");
        r.address = Address.parse(json);
        r.pois = Poi.parseList(json);
        return r;
    }
}
