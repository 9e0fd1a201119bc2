package com.pelmebex.kaijiangqixingcai;

/**
 * Receives the changes made on the sketchpad's settings page.
 */
public interface SketchSettingListener {
    void setPointStyle(int style);

    void setLineStyle(int style);

    void setTrendStyle(int style);

    void setThemeStyle(int style);

    void setFullScreenStyle(boolean enable);

    /** Reloads the table with the new number of issues. */
    void reloadData(int loadCount);
}
