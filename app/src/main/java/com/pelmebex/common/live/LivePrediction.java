/*
 * Parses the prediction block of a live post. The draw text in openData becomes a list of display
 * numbers, and each row of the "data" array becomes a PredictionData. Its cells, one per flag of
 * the PredictionRule looked up by type, hold the predicted numbers and the matching "hit_data"
 * numbers. The one-argument fromJson also splits the draw numbers, reads totalCount, reward and
 * open time, and returns a failed object when no rule exists; the two-argument form records
 * predictTime. Rows and cells are parcelled with the outer object, but the display numbers are
 * not.
 */
package com.pelmebex.common.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.domain.PredictionRule;
import com.pelmebex.core.domain.PredictionRules;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播间投注预测
 */
public class LivePrediction implements Parcelable {
    /**
     * True when "is_open" is any string other than "0"; a missing key counts as "0".
     */
    public boolean isOpen = false;
    /**
     * openData holds the draw text; the part after its first full-width colon, up to any second
     * one, is split into display numbers.
     */
    public String description = "", issue = "", lotteryKey = "", openData = "", content = "";

    public long openTime;

    /**
     * One PredictionData per row of "data", in server order.
     */
    public ArrayList<PredictionData> dataList = new ArrayList<PredictionData>();
    /**
     * True when TrendUtil lists lotteryKey among its digit codes; a row can be marked as having a
     * trend only if this is set.
     */
    public boolean hasTrend = false;

    /**
     * Display form of the draw numbers from openData, filled only by the one-argument fromJson and
     * not parcelled.
     */
    public ArrayList<PredictionNumber> numbers = new ArrayList<>();
    /**
     * Set only through the boolean constructor, which fromJson uses when no rule exists for type;
     * it is parcelled.
     */
    public boolean failed = false;

    /**
     * Defaults to "1" when missing; it picks the PredictionRule and, in the one-argument fromJson,
     * where the second group of numbers starts.
     */
    public String type;

    /**
     * Read only by the one-argument fromJson; optInt gives 0 when a key is missing.
     */
    public int totalCount, reward;

    /**
     * Set only by the two-argument fromJson, from its caller rather than the JSON.
     */
    public long predictTime;

    public LivePrediction() {
    }

    public LivePrediction(boolean failed) {
        this.failed = failed;
    }

    /**
     * Reads in the order writeToParcel writes; numbers is in neither, so a copy holds an empty
     * list.
     */
    protected LivePrediction(Parcel in) {
        isOpen = in.readByte() != 0;
        description = in.readString();
        issue = in.readString();
        lotteryKey = in.readString();
        openData = in.readString();
        content = in.readString();
        dataList = in.createTypedArrayList(PredictionData.CREATOR);
        hasTrend = in.readByte() != 0;
        type = in.readString();
        totalCount = in.readInt();
        reward = in.readInt();
        openTime = in.readLong();
        predictTime = in.readLong();
        failed = in.readByte() != 0;
    }

    public static final Creator<LivePrediction> CREATOR = new Creator<LivePrediction>() {
        @Override public LivePrediction createFromParcel(Parcel parcel) {
            return new LivePrediction(parcel);
        }

        @Override public LivePrediction[] newArray(int size) {
            return new LivePrediction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeString(description);
        dest.writeString(issue);
        dest.writeString(lotteryKey);
        dest.writeString(openData);
        dest.writeString(content);
        dest.writeTypedList(dataList);
        dest.writeByte((byte) (hasTrend ? 1 : 0));
        dest.writeString(type);
        dest.writeInt(totalCount);
        dest.writeInt(reward);
        dest.writeLong(openTime);
        dest.writeLong(predictTime);
        dest.writeByte((byte) (failed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns an empty default object for null input. It returns a failed object when
     * PredictionRules has no rule for type, and in that case every field parsed so far is dropped.
     */
    public static LivePrediction fromJson(JSONObject predictObj) {
        if (predictObj == null) {
            return new LivePrediction();
        }

        LivePrediction predict = new LivePrediction();

        predict.openData = predictObj.optString("open_data", "");
        predict.description = predictObj.optString("des", "");
        predict.issue = predictObj.optString("issue", "");
        predict.content = predictObj.optString("content", "");

        predict.lotteryKey = predictObj.optString("lottery_key", "");
        predict.isOpen = !predictObj.optString("is_open", "0").equals("0");
        predict.hasTrend = TrendUtil.isInDigitCodes(predict.lotteryKey);

        predict.type = predictObj.optString("type", "1");
        predict.totalCount = predictObj.optInt("totalCount");
        predict.reward = predictObj.optInt("reward");

        predict.openTime = predictObj.optLong("open_time");

        PredictionRule ruleInfo = PredictionRules.forType(predict.type);
        if (ruleInfo == null) {
            return new LivePrediction(true);
        }

        // With no full-width colon, split yields one element and no display numbers are built.
        String[] splits = predict.openData.split("：");

        if (splits.length > 1) {
            // Splitting on single spaces turns each extra space between numbers into an empty
            // entry.
            String[] numbers = splits[1].trim().split(" ");
            // blueIndex is where kind 2 begins: 6 for types "1" and "2", 5 for "6" and "7", and
            // otherwise past the end, so every number is kind 1. Example: type "1" with a
            // full-width colon followed by "01 02 03 04 05 06 07" gives 01 to 06 as kind 1, a "+"
            // of kind 0, then 07 as kind 2.
            int blueIndex = numbers.length;
            if (predict.type.equals("2") || predict.type.equals("1")) {
                blueIndex = 6;
            } else if (predict.type.equals("7") || predict.type.equals("6")) {
                blueIndex = 5;
            }
            for (int i = 0; i < numbers.length; i++) {
                if (i < blueIndex) {
                    predict.numbers.add(new PredictionNumber(1, numbers[i].trim()));
                } else {
                    // The "+" separator is inserted once, just before the first kind 2 number, so
                    // a draw no longer than blueIndex gets none.
                    if (i == blueIndex) {
                        predict.numbers.add(new PredictionNumber(0, "+"));
                    }
                    predict.numbers.add(new PredictionNumber(2, numbers[i].trim()));
                }
            }
        }

        // hit_data is read row for row and cell for cell alongside data; when it is missing,
        // hitNumbers stay empty.
        JSONArray data = predictObj.optJSONArray("data");
        JSONArray allData = predictObj.optJSONArray("hit_data");

        if (null != data && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                JSONArray dataRow = data.optJSONArray(i);
                PredictionData predictData = new PredictionData();
                int total = 0;
                boolean hasTrend = false;
                if (ruleInfo != null && ruleInfo.flags != null && ruleInfo.flags.size() > 0) {
                    // One PredictionItem per rule flag, whatever the row length; a row shorter
                    // than the flag list leaves the trailing cells without numbers.
                    for (int j = 0; j < ruleInfo.flags.size(); j++) {
                        PredictionItem dataItem = new PredictionItem();
                        if (ruleInfo.labels != null && ruleInfo.labels.size() > 0) {
                            dataItem.label = ruleInfo.labels.get(j);
                        }
                        dataItem.flag = ruleInfo.flags.get(j).booleanValue();
                        if (null != data && dataRow.length() > j) {
                            String dataNum = dataRow.optString(j, "");
                            if (!TextUtils.isEmpty(dataNum)) {
                                // Comma-separated numbers become the cell's list; for example,
                                // "03,11,25" gives three entries.
                                String[] datas = dataNum.split(",");
                                // The row is marked as having a trend when the lottery has one,
                                // the type is not "9", and at least one cell has numbers.
                                if (predict.hasTrend && !"9".equals(predict.type)) {
                                    hasTrend = true;
                                }

                                for (int k = 0; k < datas.length; k++) {
                                    dataItem.numbers.add(datas[k]);
                                }
                            }
                        }

                        if (null != allData) {
                            JSONArray allDataRow = allData.optJSONArray(i);
                            if (allDataRow.length() > j) {
                                String allDataNum = allDataRow.optString(j, "");

                                if (!TextUtils.isEmpty(allDataNum)) {
                                    String[] allDatas = allDataNum.split(",");
                                    for (int k = 0; k < allDatas.length; k++) {
                                        dataItem.hitNumbers.add(allDatas[k]);
                                    }
                                }
                            }
                        }

                        // total sums predicted numbers across the row's cells: cells "01,02" and
                        // "03" give 3. Hit numbers are not counted.
                        total += dataItem.numbers.size();

                        predictData.items.add(dataItem);
                    }
                }

                predictData.total = total;
                predictData.hasTrend = hasTrend;

                predict.dataList.add(predictData);
            }
        }

        return predict;
    }

    /**
     * Uses the same row parsing as the one-argument overload, with these differences. predictTime
     * comes from the caller, openData is kept but not split into numbers, and totalCount, reward
     * and openTime stay 0. No failed object is returned, and rows skip the trend for type "4"
     * instead of "9".
     */
    public static LivePrediction fromJson(JSONObject predictObj, long predictTime) {
        if (predictObj == null) {
            return new LivePrediction();
        }

        LivePrediction predict = new LivePrediction();
        predict.openData = predictObj.optString("open_data", "");
        predict.description = predictObj.optString("des", "");
        predict.issue = predictObj.optString("issue", "");
        predict.content = predictObj.optString("content", "");

        predict.lotteryKey = predictObj.optString("lottery_key", "");
        predict.isOpen = !predictObj.optString("is_open", "0").equals("0");
        predict.hasTrend = TrendUtil.isInDigitCodes(predict.lotteryKey);

        predict.type = predictObj.optString("type", "1");
        predict.predictTime = predictTime;

        PredictionRule ruleInfo = PredictionRules.forType(predict.type);

        JSONArray data = predictObj.optJSONArray("data");
        JSONArray allData = predictObj.optJSONArray("hit_data");

        if (null != data && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                JSONArray dataRow = data.optJSONArray(i);
                PredictionData predictData = new PredictionData();
                int total = 0;
                boolean hasTrend = false;
                for (int j = 0; j < ruleInfo.flags.size(); j++) {
                    PredictionItem dataItem = new PredictionItem();
                    if (ruleInfo.labels != null && ruleInfo.labels.size() > 0) {
                        dataItem.label = ruleInfo.labels.get(j);
                    }
                    dataItem.flag = ruleInfo.flags.get(j).booleanValue();
                    if (null != data && dataRow.length() > j) {
                        String dataNum = dataRow.optString(j, "");
                        if (!TextUtils.isEmpty(dataNum)) {
                            String[] datas = dataNum.split(",");
                            if (predict.hasTrend && !"4".equals(predict.type)) {
                                hasTrend = true;
                            }
                            for (int k = 0; k < datas.length; k++) {
                                dataItem.numbers.add(datas[k]);
                            }
                        }
                    }

                    if (null != allData) {
                        JSONArray allDataRow = allData.optJSONArray(i);
                        if (allDataRow.length() > j) {
                            String allDataNum = allDataRow.optString(j, "");

                            if (!TextUtils.isEmpty(allDataNum)) {
                                String[] allDatas = allDataNum.split(",");
                                for (int k = 0; k < allDatas.length; k++) {
                                    dataItem.hitNumbers.add(allDatas[k]);
                                }
                            }
                        }
                    }

                    total += dataItem.numbers.size();

                    predictData.items.add(dataItem);
                }

                predictData.total = total;
                predictData.hasTrend = hasTrend;

                predict.dataList.add(predictData);
            }
        }

        return predict;
    }

    /**
     * One draw number as shown: kind 1 for the first group, 0 for the "+" separator, 2 for the
     * second group; text is the number or "+".
     */
    public static class PredictionNumber {
        public int kind;
        public String text;

        public PredictionNumber(int kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    /** One row of a prediction: a cell per rule flag, the count of its numbers, and whether it has a trend. */
    public static class PredictionData implements Parcelable {
        public ArrayList<PredictionItem> items = new ArrayList<PredictionItem>();
        public int total;
        public boolean hasTrend;

        public PredictionData() {
        }

        protected PredictionData(Parcel in) {
            items = in.createTypedArrayList(PredictionItem.CREATOR);
            total = in.readInt();
            hasTrend = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(items);
            dest.writeInt(total);
            dest.writeByte((byte) (hasTrend ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PredictionData> CREATOR = new Creator<PredictionData>() {
            @Override
            public PredictionData createFromParcel(Parcel in) {
                return new PredictionData(in);
            }

            @Override
            public PredictionData[] newArray(int size) {
                return new PredictionData[size];
            }
        };
    }

    /** One cell: the rule's label and flag, the predicted numbers and those that hit. */
    public static class PredictionItem implements Parcelable {
        /**
         * Taken from the rule's labels at this cell's index; null when the rule has no labels.
         */
        public String label;
        public boolean flag;
        public ArrayList<String> numbers = new ArrayList<String>();
        /**
         * Filled independently of numbers, so a cell can list hits while having no predicted
         * numbers.
         */
        public ArrayList<String> hitNumbers = new ArrayList<String>();

        public PredictionItem() {
        }

        protected PredictionItem(Parcel in) {
            label = in.readString();
            flag = in.readByte() != 0;
            numbers = in.createStringArrayList();
            hitNumbers = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeByte((byte) (flag ? 1 : 0));
            dest.writeStringList(numbers);
            dest.writeStringList(hitNumbers);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PredictionItem> CREATOR = new Creator<PredictionItem>() {
            @Override
            public PredictionItem createFromParcel(Parcel in) {
                return new PredictionItem(in);
            }

            @Override
            public PredictionItem[] newArray(int size) {
                return new PredictionItem[size];
            }
        };
    }
}
