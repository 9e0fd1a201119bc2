/*
 * Describes one lottery game and turns server JSON into LotteryResult objects, leaving the number
 * format to subclasses through createResult and parseResultString. There are two parsers.
 * parseInto reads time in milliseconds, money and time_to_next, plus open_time in seconds, while
 * parseOpen reads open_time in seconds and sales. Both fill only the fields whose keys are
 * present, so a caller can pass an existing result to merge into. writeToParcel writes five base
 * fields that subclasses extend and read back in the same order.
 */
package com.pelmebex.common.lotteryopen.lotteryconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LotteryConfig implements Parcelable {
    /**
     * Created lazily from datePattern on first use and then reused, so changing datePattern later
     * has no effect on an existing formatter.
     */
    public SimpleDateFormat dateFormat;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This field order is the order a subclass's CREATOR must read back before its own fields.
        out.writeInt(type);
        out.writeString(code);
        out.writeString(name);
        out.writeString(datePattern);
        out.writeString(group);
    }

    /**
     * The constructor does not take this; it is written to the parcel and set by the CREATOR after
     * construction.
     */
    public int type;
    public String code; //彩种code
    public String name; //彩种名称
    public String datePattern; //时间格式
    public String group; //组

    public LotteryConfig(String code, String name, String datePattern, String group) {
        this.code = code;
        this.group = group;
        this.datePattern = datePattern;
        this.name = name;
    }

    public abstract LotteryResult createResult();

    /**
     * Parses into a fresh result from createResult.
     */
    public LotteryResult parse(JSONObject jsonObject) throws JSONException {
        return parseInto(jsonObject, null);
    }

    /** The same as parseInto. */
    public LotteryResult parse(JSONObject jsonObject, LotteryResult result) throws JSONException {
        return parseInto(jsonObject, result);
    }

    /**
     * Subclasses split the server result string into their own number fields on the given result,
     * which is the type createResult produces.
     */
    public abstract void parseResultString(String string, LotteryResult result);

    /**
     * An existing result keeps any field the JSON lacks. When both time and open_time appear,
     * open_time is read later and overwrites openTime. getString and getLong throw JSONException
     * when a present key holds a value they cannot convert.
     */
    public LotteryResult parseInto(JSONObject jsonObject, LotteryResult result) throws JSONException {
        if (result == null) {
            result = createResult();
        }
        result.config = this;
        if (jsonObject.has("issue")) {
            result.issue = jsonObject.getString("issue");
        }
        if (jsonObject.has("time")) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(datePattern);
            }
            long time = jsonObject.getLong("time");
            result.timeText = dateFormat.format(new Date(time));
            result.openTime = time;
        }
        if (jsonObject.has("money")) {
            result.money = jsonObject.getString("money");
        }
        if (jsonObject.has("balance")) {
            result.balance = jsonObject.getString("balance");
        }
        if (jsonObject.has("result")) {
            parseResultString(jsonObject.getString("result"), result);
        }
        if (jsonObject.has("extra")) {
            result.extra = jsonObject.getString("extra");
        }
        if (jsonObject.has("time_to_next")) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(datePattern);
            }
            long timeToNext = jsonObject.getLong("time_to_next");
            result.timeToNext = timeToNext;
        }
        if (jsonObject.has("open_time")) {
            long time = jsonObject.optLong("open_time");
            result.openTime = Long.valueOf(time) * 1000;
        }
        // Winner rows are appended to any existing list, and a row missing count, money or name is
        // skipped.
        if (jsonObject.has("detail")) {
            JSONArray jsonArray = jsonObject.getJSONArray("detail");
            ArrayList<LotteryResult.WinnerDetail> list = result.winners;
            if (list == null) {
                list = new ArrayList<LotteryResult.WinnerDetail>(jsonArray.length());
                result.winners = list;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.has("count")) {
                    int count = object.optInt("count");
                    if (object.has("money")) {
                        String money = object.optString("money", "");
                        if (object.has("name")) {
                            String name = object.optString("name", "");
                            list.add(new LotteryResult.WinnerDetail(name, money, count));
                        }
                    }
                }
            }
        }
        if (jsonObject.has("issue_no")) {
            result.issueNo = jsonObject.getString("issue_no");
        }
        return result;
    }

    /**
     * Joins elements with single spaces, so [1,2,3] gives "1 2 3"; a null or empty array gives an
     * empty string.
     */
    public static String joinArray(JSONArray array) {
        StringBuilder builder = new StringBuilder();
        if (array != null && array.length() > 0) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                builder.append(array.optString(i));
                if (i < length - 1) {
                    builder.append(" ");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Reads the open-result payload. open_time is in seconds, so 120 becomes 120000 ms for both
     * timeText and openTime. sales fills money, and time_to_next is not read here.
     */
    public LotteryResult parseOpen(JSONObject jsonObject, LotteryResult result) throws JSONException {
        if (result == null) {
            result = createResult();
        }
        result.config = this;
        if (jsonObject.has("issue")) {
            result.issue = jsonObject.getString("issue");
        }
        if (jsonObject.has("open_time")) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(datePattern);
            }
            long time = jsonObject.getLong("open_time");
            result.timeText = dateFormat.format(new Date(time * 1000));
            result.openTime = time * 1000;
        }
        if (jsonObject.has("sales")) {
            result.money = jsonObject.getString("sales");
        }
        if (jsonObject.has("balance")) {
            result.balance = jsonObject.getString("balance");
        }
        if (jsonObject.has("result")) {
            parseResultString(jsonObject.getString("result"), result);
        }
        if (jsonObject.has("extra")) {
            result.extra = jsonObject.getString("extra");
        }
        if (jsonObject.has("detail")) {
            JSONArray jsonArray = jsonObject.getJSONArray("detail");
            ArrayList<LotteryResult.WinnerDetail> list = result.winners;
            if (list == null) {
                list = new ArrayList<LotteryResult.WinnerDetail>(jsonArray.length());
                result.winners = list;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.has("count")) {
                    int count = object.optInt("count");
                    if (object.has("money")) {
                        String money = object.optString("money", "");
                        if (object.has("name")) {
                            String name = object.optString("name", "");
                            list.add(new LotteryResult.WinnerDetail(name, money, count));
                        }
                    }
                }
            }
        }
        if (jsonObject.has("issue_no")) {
            result.issueNo = jsonObject.getString("issue_no");
        }
        return result;
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }
}
