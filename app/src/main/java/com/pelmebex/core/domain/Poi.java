/*
 * Reads the pois array from a JSON object into Poi records and returns an empty list when the
 * array is absent.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poi {

    public String id, name, type, location, address;

    public static List<Poi> parseList(JSONObject json) throws JSONException {
        JSONArray a = json.optJSONArray("pois");
        List<Poi> ps = new ArrayList<>();
        Poi p;
        // Because the null check sits in the loop condition, an absent array skips the loop
        // instead of failing.
        for (int i = 0; a != null && i < a.length(); i++) {
            p = new Poi();
            json = a.getJSONObject(i);
            p.id = json.optString("id", "");
            p.name = json.optString("name", "");
            p.type = json.optString("type", "");
            p.location = json.optString("location", "");
            // address has no explicit default, so an absent key yields optString's own
            // empty-string fallback.
            p.address = json.optString("address");
            ps.add(p);
        }
        return ps;
    }
}
