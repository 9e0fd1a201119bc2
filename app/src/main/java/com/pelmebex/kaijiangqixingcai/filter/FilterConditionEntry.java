/*
 * Describes one filter condition for a lottery: display name, key, save title, an exclude flag,
 * creation time, position and a list of FilterConditionContent items, each a key, a name and a
 * list of string values. The content list converts to and from a JSON array of objects with "key",
 * "name" and an optional "data" array. Both classes are Parcelable, with read order matching write
 * order. parseFromJson returns a new list and does not store it, so callers assign it through
 * setFilterConditions.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterConditionEntry implements Parcelable {

    /**
     * Fields are package-private as well as exposed through accessors, so code in this package may
     * set them directly.
     */
    int entryId;
    String filterName;
    String filterKey;
    String saveTitle;
    /**
     * CommonFilterConditionFragment shows one label for 0 and the other label for any other value.
     */
    int isExclude;
    long createTime;
    String lotteryKey;
    int position;
    ArrayList<FilterConditionContent> filterConditions;

    @Override
    public String toString() {
        return "FilterConditionEntry{" +
                "filterName='" + filterName + '\'' +
                ", filterKey='" + filterKey + '\'' +
                ", saveTitle='" + saveTitle + '\'' +
                ", isExclude=" + isExclude +
                ", createTime=" + createTime +
                ", lotteryKey='" + lotteryKey + '\'' +
                ", position=" + position +
                ", filterConditions=" + filterConditions +
                '}';
    }

    /**
     * 筛选条件反序列化
     *
     * @throws JSONException
     */
    public ArrayList<FilterConditionContent> parseFromJson(String json) throws JSONException {
        // A fresh list is built on each call; the parsed items are not stored on this entry.
        ArrayList<FilterConditionContent> filterConditionEntries = new ArrayList<>();

        // Throws JSONException when the text is not a JSON array, and getJSONObject throws when an
        // element is not an object, so one bad element fails the whole parse.
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            if (jsonObject != null) {
                FilterConditionContent entry = new FilterConditionContent();
                // A missing name or key does not throw; optString yields an empty string for it.
                entry.setName(jsonObject.optString("name"));
                entry.setKey(jsonObject.optString("key"));
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                // A missing or empty "data" array leaves data null rather than an empty list.
                // Example: [{"name":"A","key":"k","data":["1","2"]}] gives one item with data [1,
                // 2], while [{"name":"A"}] gives one item with an empty key and null data.
                if (jsonArray != null && jsonArray.length() > 0) {

                    ArrayList<String> data = new ArrayList<String>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // Non-string values are turned into their string form by optString.
                        String name = jsonArray.optString(j);
                        data.add(name);
                    }
                    entry.setData(data);
                }
                filterConditionEntries.add(entry);
            }
        }

        return filterConditionEntries;
    }


    /**
     * 筛选条件序列化
     *
     * @throws JSONException
     */
    public String toJsonString() throws JSONException {

        String jsonString;

        // A null list produces an empty string while an empty list produces "[]"; new JSONArray
        // throws on the empty string, so parseFromJson cannot read that output back.
        if (filterConditions == null) {
            jsonString = "";
        } else {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < filterConditions.size(); i++) {
                FilterConditionContent entry = filterConditions.get(i);
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("key", entry.getKey());
                jsonObject.put("name", entry.getName());
                // Null or empty data is left out, and parseFromJson reads that back as null data,
                // so an empty list does not survive a round trip unchanged.
                if (entry.getData() != null && entry.getData().size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int j = 0; j < entry.getData().size(); j++) {
                        array.put(entry.getData().get(j));
                    }
                    jsonObject.put("data", array);
                }
                jsonArray.put(jsonObject);
            }
            jsonString = jsonArray.toString();

        }

        return jsonString;
    }


    public int getEntryId() {
        return entryId;
    }

    public void setEntryId(int entryId) {
        this.entryId = entryId;
    }

    public ArrayList<FilterConditionContent> getFilterConditions() {
        return filterConditions;
    }

    public void setFilterConditions(ArrayList<FilterConditionContent> filterConditions) {
        this.filterConditions = filterConditions;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }


    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getSaveTitle() {
        return saveTitle;
    }

    public void setSaveTitle(String saveTitle) {
        this.saveTitle = saveTitle;
    }

    public int getIsExclude() {
        return isExclude;
    }

    public void setIsExclude(int isExclude) {
        this.isExclude = isExclude;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getLotteryKey() {
        return lotteryKey;
    }

    public void setLotteryKey(String lotteryKey) {
        this.lotteryKey = lotteryKey;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * One sub-filter of a condition: a key, a display name and its chosen string values.
     */
    public static class FilterConditionContent implements Parcelable {

        public String key;
        public String name;
        public ArrayList<String> data;

        @Override
        public String toString() {
            return "FilterConditionContent{" +
                    "key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    ", data=" + data +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(name);
            // A null data list is written as null, but the Creator reads into a fresh list, so it
            // arrives as an empty list rather than null.
            dest.writeStringList(data);
        }

        public static final Creator<FilterConditionContent> CREATOR = new Creator<FilterConditionContent>() {
            @Override
            public FilterConditionContent createFromParcel(Parcel source) {
                return parseFromParcel(source);
            }

            @Override
            public FilterConditionContent[] newArray(int size) {
                return newContentArray(size);
            }

            // Reads key, name and data in the same order writeToParcel uses.
            public FilterConditionContent parseFromParcel(Parcel source) {
                FilterConditionContent entry = new FilterConditionContent();
                entry.setKey(source.readString());
                entry.setName(source.readString());
                ArrayList<String> data = new ArrayList<>();
                source.readStringList(data);
                entry.setData(data);
                return entry;
            }

            public FilterConditionContent[] newContentArray(int size) {
                return new FilterConditionContent[size];
            }
        };

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<String> getData() {
            return data;
        }

        public void setData(ArrayList<String> data) {
            this.data = data;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.entryId);
        dest.writeString(this.filterName);
        dest.writeString(this.filterKey);
        dest.writeString(this.saveTitle);
        dest.writeInt(this.isExclude);
        dest.writeLong(this.createTime);
        dest.writeString(this.lotteryKey);
        dest.writeInt(this.position);
        // Written last. parseFromParcel reads the fields back in this exact order, and a null list
        // arrives as an empty one because it is read into a new ArrayList.
        dest.writeTypedList(this.filterConditions);
    }


    public static final Creator<FilterConditionEntry> CREATOR = new Creator<FilterConditionEntry>() {
        @Override
        public FilterConditionEntry createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public FilterConditionEntry[] newArray(int size) {
            return newEntryArray(size);
        }

        // Builds the entry through setters, filling every parceled field including entryId and
        // position.
        public FilterConditionEntry parseFromParcel(Parcel source) {
            FilterConditionEntry entry = new FilterConditionEntry();

            entry.setEntryId(source.readInt());
            entry.setFilterName(source.readString());
            entry.setFilterKey(source.readString());
            entry.setSaveTitle(source.readString());
            entry.setIsExclude(source.readInt());
            entry.setCreateTime(source.readLong());
            entry.setLotteryKey(source.readString());
            entry.setPosition(source.readInt());
            ArrayList<FilterConditionContent> list = new ArrayList<>();
            source.readTypedList(list, FilterConditionContent.CREATOR);
            entry.setFilterConditions(list);
            return entry;
        }

        public FilterConditionEntry[] newEntryArray(int size) {
            return new FilterConditionEntry[size];
        }
    };
}
