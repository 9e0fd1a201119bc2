/*
 * Plain bean with three String fields that are filled through setters and read back unchanged
 * through getters. All three start null, and no check or conversion happens on either side.
 */
package com.pelmebex.common.model;

/**
 * A payment channel: its code (key), name and icon.
 */
public class PayChannelBean {
    private String key;
    private String name;
    private String icon;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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
}
