package com.pelmebex.common.update;

/**
 * A newer version offered by the online config: its title and notes, whether the update is
 * forced, and its version code.
 */
public class UpdateInfo {
    public String title;
    public String description;
    public boolean forceUpdate;
    public int versionCode;
}
