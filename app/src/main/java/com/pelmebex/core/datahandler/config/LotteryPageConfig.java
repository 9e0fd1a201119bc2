/*
 * Mutable holder for one page entry with write-only access: each field has a setter and nothing
 * else. Each setter stores its argument as given, without checks.
 */
package com.pelmebex.core.datahandler.config;

import java.util.ArrayList;

/**
 * 在线配置lotteryPageConfig_1中的一个页面入口
 */
public class LotteryPageConfig {
    private String title;
    private String description;
    private String image;
    private String url;
    private boolean enabled;
    private int position;
    private String type;
    private ArrayList<String> show;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The list is stored as passed, not copied, so later changes to the caller's list show through
     * here.
     */
    public void setShow(ArrayList<String> show) {
        this.show = show;
    }
}
