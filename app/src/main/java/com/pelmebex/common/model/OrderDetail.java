/*
 * Mutable holder for one message, filled through setters and read through getters with no logic or
 * checks in between. The outer record links three nested parts: a Schedule for the sender, a
 * BetInfo for the comment thread and a MsgData for the post. The Schedule type is reused for the
 * author inside every BetInfo. No constructor sets anything, so each reference starts null and
 * each number starts at 0 until its setter runs.
 */
package com.pelmebex.common.model;

/**
 * A message of the message center: a comment or reply (betInfo), a notice, and the reply state.
 */
public class OrderDetail {
    private int id;
    private String title;
    private String content;
    private long time;
    private String url;
    /**
     * Null until setBetInfo runs, so a message built without it has no thread; check it before
     * reading the thread.
     */
    private BetInfo betInfo;
    private Schedule schedule;
    private MsgData msgData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BetInfo getBetInfo() {
        return betInfo;
    }

    public void setBetInfo(BetInfo betInfo) {
        this.betInfo = betInfo;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public MsgData getMsgData() {
        return msgData;
    }

    public void setMsgData(MsgData msgData) {
        this.msgData = msgData;
    }

    /**
     * The user the message is from.
     */
    public static class Schedule {
        private int userId;
        private String name;
        private String avatar;
        private int userType;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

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

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }
    }

    /**
     * The comment the message is about, and the comment it replied to.
     */
    public static class BetInfo {
        private int id;
        private String content;
        private long time;
        /**
         * Uses the same Schedule type as the outer message's sender, with the same four fields.
         */
        private Schedule user;
        /**
         * Points to another BetInfo of the same type, so a reply thread is a chain read by
         * following getReplyTo until it returns null; the last element has no replyTo set.
         */
        private BetInfo replyTo;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public Schedule getUser() {
            return user;
        }

        public void setUser(Schedule user) {
            this.user = user;
        }

        /**
         * Returns the stored object itself, not a copy, so setters called on it change this thread
         * too.
         */
        public BetInfo getReplyTo() {
            return replyTo;
        }

        public void setReplyTo(BetInfo replyTo) {
            this.replyTo = replyTo;
        }
    }

    /**
     * The post the message belongs to; state > 0 when it still exists.
     */
    public static class MsgData {
        private int msgId;
        /**
         * Per the class comment a value above 0 means the post still exists; an instance whose
         * setState never ran also holds 0, so it reads as gone.
         */
        private int state;
        private String text;

        public int getMsgId() {
            return msgId;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
