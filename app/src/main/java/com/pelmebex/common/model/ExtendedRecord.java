package com.pelmebex.common.model;

/**
 * An article with a cover picture.
 */
public class ExtendedRecord extends RecordBean {
    private String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
