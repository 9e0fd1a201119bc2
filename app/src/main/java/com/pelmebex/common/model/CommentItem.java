/*
 * Mutable data holder for one comment; reply points to another CommentItem, so a comment and the
 * one it answers form a chain that can be walked through getReply.
 */
package com.pelmebex.common.model;

import com.pelmebex.core.domain.UserInfo;

/**
 * A comment of a post, with the comment it replies to.
 */
public class CommentItem {
    /**
     * Numeric fields start at 0 until set, so a 0 cannot be told apart from a value never set.
     */
    private int id;
    private int type;
    private int status;
    private String content;
    private long time;
    private int praiseCount;
    private UserInfo user;
    /**
     * Null when no reply has been set; the nested item has its own reply field, so code walking
     * the chain must stop at the first null.
     */
    private CommentItem reply;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public CommentItem getReply() {
        return reply;
    }

    public void setReply(CommentItem reply) {
        this.reply = reply;
    }

}
