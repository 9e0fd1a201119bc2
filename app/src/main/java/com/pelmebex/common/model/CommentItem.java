package com.pelmebex.common.model;

/**
 * A comment of a post, with the comment it replies to.
 */
public class CommentItem {
    private int id;
    private int type;
    private int status;
    private String content;
    private long time;
    private int praiseCount;
    private CommentUser user;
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

    public CommentUser getUser() {
        return user;
    }

    public void setUser(CommentUser user) {
        this.user = user;
    }

    public CommentItem getReply() {
        return reply;
    }

    public void setReply(CommentItem reply) {
        this.reply = reply;
    }

    /**
     * The writer of a comment.
     */
    public static class CommentUser {
        private int id;
        private String name;
        private String icon;
        private int vTag;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getVTag() {
            return vTag;
        }

        public void setVTag(int vTag) {
            this.vTag = vTag;
        }
    }
}
