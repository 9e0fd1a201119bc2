/*
 * Plain data holder for one list row, with a nested UserEntry that carries only the expert's name
 * and avatar. Values go in through setters and come back unchanged through getters. Until setUser
 * runs, getUser returns null and the row has no expert to show.
 */
package com.pelmebex.common.model;

/**
 * An expert's prediction for one issue in a list: the expert, the lottery and issue, and whether it won.
 */
public class ProfileBean {
    private UserEntry user;
    private String lotteryKey;
    private String lotteryName;
    private String issue;
    /**
     * The win state is kept as text while winCount is a separate int; each has its own setter and
     * neither is derived from the other.
     */
    private String winStatus;
    private int winCount;
    /**
     * This is the only id the row carries, since UserEntry holds no id of its own; it is kept as
     * text.
     */
    private String masterId;

    public UserEntry getUser() {
        return user;
    }

    public void setUser(UserEntry user) {
        this.user = user;
    }

    public String getLotteryKey() {
        return lotteryKey;
    }

    public void setLotteryKey(String lotteryKey) {
        this.lotteryKey = lotteryKey;
    }

    public String getLotteryName() {
        return lotteryName;
    }

    public void setLotteryName(String lotteryName) {
        this.lotteryName = lotteryName;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getWinStatus() {
        return winStatus;
    }

    public void setWinStatus(String winStatus) {
        this.winStatus = winStatus;
    }

    public int getWinCount() {
        return winCount;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    /**
     * The expert.
     */
    public static class UserEntry {
        private String name;
        private String avatar;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
