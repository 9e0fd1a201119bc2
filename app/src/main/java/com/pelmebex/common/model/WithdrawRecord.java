package com.pelmebex.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A withdrawal record: amount, time (ms), name of the account, and state (-1 failed, 0 pending,
 * 1 done).
 */
public class WithdrawRecord {
    public int id;
    public String amount;
    public long time;
    public String name;
    public int state;

    /** Reads the "data" array of a withdrawal-list reply. */
    public static ArrayList<WithdrawRecord> parseList(JSONObject json) {
        ArrayList<WithdrawRecord> list = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            WithdrawRecord item = new WithdrawRecord();
            item.id = o.optInt("id");
            item.amount = o.optString("amount");
            item.time = o.optLong("time");
            item.name = o.optString("name");
            item.state = o.optInt("state");
            list.add(item);
        }
        return list;
    }
}
