package com.pelmebex.core.domain;

/**
 * One entry of the online setting snatchConfig_1: whether the feature is closed for an app version.
 */
public class SnatchConfig {
    public String name;
    public String versionCode;
    public boolean closed;

    public SnatchConfig(String name, String versionCode, boolean closed) {
        this.name = name;
        this.versionCode = versionCode;
        this.closed = closed;
    }
}
