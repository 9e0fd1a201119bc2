/*
 * Plain public-field holder for one banner entry, with no logic.
 */
package com.pelmebex.core.datahandler.config;

/**
 * 在线配置banner_1中的一个横幅
 */
public class BannerConfig {
    public String title;
    public String image;
    public String url;
    public String target;
    /** 链接是否为安装包 */
    public boolean apk;
    public boolean enabled;
    public String type;
}
