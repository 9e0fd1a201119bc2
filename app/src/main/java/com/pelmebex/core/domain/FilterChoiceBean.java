/*
 * Records one filter selection as strings (a type, a nums value, a style content and a sub style)
 * plus the index of the clicked list. Only toString reads the position back.
 */
package com.pelmebex.core.domain;

public class FilterChoiceBean {

    private String type;
    private int position;//点击的列表
    private String nums;
    private String styleContent;
    private String subStyle;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getStyleContent() {
        return styleContent;
    }

    public void setStyleContent(String styleContent) {
        this.styleContent = styleContent;
    }

    public String getSubStyle() {
        return subStyle;
    }

    public void setSubStyle(String subStyle) {
        this.subStyle = subStyle;
    }

    /**
     * The printed form uses the labels style_content and sub_style rather than the field names.
     */
    @Override
    public String toString() {
        return "FilterChoiceBean{" +
                "type=" + type +
                ", nums='" + nums + '\'' +
                ", position=" + position +
                ", style_content=" + styleContent +
                ", sub_style=" + subStyle +
                '}';
    }
}
