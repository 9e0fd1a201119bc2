package com.pelmebex.kaijiangqixingcai;

/**
 * Receives the theme picked on the rule sketch's settings page (0 default, 1 white, 2 green, 3 black).
 */
public interface ThemeChangeListener {
    void setThemeStyle(int style);
}
