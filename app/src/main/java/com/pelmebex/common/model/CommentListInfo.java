/*
 * Holds a comment list's count, post id, last comment id and more-flag, each with a plain getter
 * and setter.
 */
package com.pelmebex.common.model;

/**
 * The paging state of a post's comment list.
 */
public class CommentListInfo {
    /**
     * All fields keep Java defaults (0, null, false) until their setters run.
     */
    private int commentCount;
    private String msgId;
    private String lastCommentId;
    private boolean more;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getLastCommentId() {
        return lastCommentId;
    }

    public void setLastCommentId(String lastCommentId) {
        this.lastCommentId = lastCommentId;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    /**
     * Returns the same field as isMore; both read the flag that setMore writes.
     */
    public boolean hasMore() {
        return more;
    }
}
