/*
 * Carries six text fields for a detail entry: title, subtitle, content, image URL, link and
 * remark. The class declares only setters; each stores its argument as given, and every field
 * stays null until its setter runs.
 */
package com.pelmebex.common.model;

public class DetailInfo {
    private String title;
    private String subtitle;
    private String content;
    private String imageUrl;
    private String link;
    private String remark;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
