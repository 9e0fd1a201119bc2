/*
 * Parses a "data" array into PredictRecord beans, each holding a master id and embedded master
 * user, lottery key and name, issue, result text, prediction id and name, two status ints and a
 * record id. Scalar fields use opt reads, so missing keys become "" or 0. The array itself, each
 * element and its "master" object use get reads, which throw instead. One catch wraps the whole
 * loop, so a failure stops parsing and returns the records read up to that point.
 */
package com.pelmebex.experimentalprediction.module;

import com.pelmebex.core.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictRecord {
    /**
     * These fields have only plain getters and setters, with no validation or defaults beyond
     * Java's null and 0.
     */
    private String masterId;
    private UserInfo master;
    private String lotteryKey;
    private String keyName;
    private String issue;
    private String result;
    private int predictId;
    private String predictName;
    private int isWinning;
    private int isUnwin;
    private int recordId;


    /**
     * For example, if the third element lacks "master", the first two records are returned and the
     * rest are dropped.
     */
    public static List<PredictRecord> parseList(JSONObject jsonObject) {

        List<PredictRecord> predictRecords = new ArrayList<>();
        try {

            // A missing or non-array "data" throws at once, so the method returns an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                PredictRecord predictRecord = new PredictRecord();
                JSONObject predictJson = jsonArray.getJSONObject(i);
                predictRecord.setMasterId(predictJson.optString("master_id"));
                predictRecord.setIssue(predictJson.optString("issue"));
                predictRecord.setKeyName(predictJson.optString("key_name"));
                predictRecord.setLotteryKey(predictJson.optString("lottery_key"));
                // optInt converts a numeric string such as "1" and gives 0 for anything else or a
                // missing key.
                predictRecord.setIsUnwin(predictJson.optInt("is_unwin"));
                predictRecord.setResult(predictJson.optString("result"));
                predictRecord.setRecordId(predictJson.optInt("id"));
                predictRecord.setIsWinning(predictJson.optInt("is_unwin"));
                predictRecord.setPredictName(predictJson.optString("predict_name"));
                predictRecord.setPredictId(predictJson.optInt("predict_id"));

                // This read comes last, so a throw here leaves the current record out of the list.
                predictRecord.setMaster(UserInfo.fromJson(predictJson.getJSONObject("master")));
                predictRecords.add(predictRecord);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return predictRecords;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public UserInfo getMaster() {
        return master;
    }

    public void setMaster(UserInfo master) {
        this.master = master;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getLotteryKey() {
        return lotteryKey;
    }

    public void setLotteryKey(String lotteryKey) {
        this.lotteryKey = lotteryKey;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getPredictId() {
        return predictId;
    }

    /**
     * The record's state flag as the server sends it (is_unwin).
     */
    public int getStatus() {
        return isWinning;
    }

    public void setPredictId(int predictId) {
        this.predictId = predictId;
    }

    public String getPredictName() {
        return predictName;
    }

    public void setPredictName(String predictName) {
        this.predictName = predictName;
    }

    public int getIsWinning() {
        return isWinning;
    }

    public void setIsWinning(int isWinning) {
        this.isWinning = isWinning;
    }

    public int getIsUnwin() {
        return isUnwin;
    }

    public void setIsUnwin(int isUnwin) {
        this.isUnwin = isUnwin;
    }

    /**
     * recordId holds the record's own "id", separate from predictId and masterId.
     */
    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }
}
