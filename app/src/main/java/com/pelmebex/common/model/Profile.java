/*
 * Plain mutable holder with one getter and setter pair for each of its six fields; each setter
 * stores the value exactly as passed, with no checks.
 */
package com.pelmebex.common.model;

/**
 * Holds a profile's display fields. Each field stays null, or 0 for masterId, until its setter runs.
 */
public class Profile {
    private int masterId;
    private String name;
    private String date;
    private String lotteryKey;
    private String predictId;

    private String avatarUrl;

    public int getMasterId() {
        return masterId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    /**
     * Kept as a free-form string; nothing here parses or checks a date format.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getLotteryKey() {
        return lotteryKey;
    }

    public void setLotteryKey(String lotteryKey) {
        this.lotteryKey = lotteryKey;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Any string is accepted, including null or empty; nothing here checks that it is a valid URL.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


    public String getPredictId() {
        return predictId;
    }

    public void setPredictId(String predictId) {
        this.predictId = predictId;
    }
}
