package com.pelmebex.common.model;

/**
 * One draw video (开奖视频) of a lottery issue, or the countdown to the next one:
 * openTime is the seconds until the draw, live whether the draw is being streamed now.
 */
public class SettingsBean {
    private int id;
    private int openTime;
    private String issue;
    private String lottery;
    private String url;
    private boolean live;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOpenTime() {
        return openTime;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getLottery() {
        return lottery;
    }

    public void setLottery(String lottery) {
        this.lottery = lottery;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
