/*
 * Plain data holder for one article row, filled through setters and read through getters with no
 * conversion. id and pubTime are longs, while readCount is an int.
 */
package com.pelmebex.common.model;

/**
 * An article (资讯) in a list.
 */
public class RecordBean {
    private long id;
    private String title;
    private String authorName;
    private int readCount;
    private String tag;
    private long pubTime;
    /**
     * Only setVideoSrc writes this field, and both getVideoSrc and getVideoUrl read it, so the two
     * getters always agree; it is null until set.
     */
    private String videoSrc;

    /** The same as getVideoSrc. */
    public String getVideoUrl() {
        return videoSrc;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public String getVideoSrc() {
        return videoSrc;
    }

    public void setVideoSrc(String videoSrc) {
        this.videoSrc = videoSrc;
    }
}
