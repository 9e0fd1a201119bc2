/*
 * Holds the data for one share action: the page it started from, the channel, the text and target
 * URL, extra parameters, a kind and source, and image paths. Each constructor fills a different
 * subset of fields, and the rest keep their defaults. All fields are public and can be changed
 * after construction.
 */
package com.pelmebex.appinfo;

/**
 * 分享信息。
 */
public class ShareInfo {
    public String page; // 分享页面
    public String channel; // 分享途径
    /**
     * These four fields start as empty strings, but a constructor that takes them assigns the
     * argument as given, so passing null replaces the empty default.
     */
    public String title = ""; // 标题
    public String summary = ""; // 摘要
    public String targetUrl = ""; // 分享目标URL
    public String extra = ""; // 额外参数。

    public int kind;//分享类型
    public String source;//分享文章来源
    public String localImagePath;//本地图片路径

    /**
     * No constructor sets this field, so callers assign it directly.
     */
    public String cachedImagePath;//微信图片分享优先使用的小图路径
    /**
     * 构造函数。
     */
    public ShareInfo(String page,
                     String channel,
                     String title,
                     String summary,
                     String targetUrl,
                     String extra) {
        this.page = page;
        this.channel = channel;
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.extra = extra;
    }

    /**
     * Leaves channel null, and ShareListener builds its log value from page and channel, so the
     * channel prints as "null" unless it is set afterwards.
     */
    public ShareInfo(String page,
                     String title,
                     String summary,
                     String targetUrl,
                     int kind, String source, String extra) {
        this.page = page;
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;

        this.kind = kind;
        this.source = source;
        this.extra = extra;
    }

    /**
     * Extra keeps its empty default here, and kind stays 0.
     */
    public ShareInfo(String page,
                     String title,
                     String summary,
                     String targetUrl) {
        this.page = page;
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
    }

    /**
     * Image-only share; page, channel and source stay null.
     */
    public ShareInfo(String localImagePath) {
        this.localImagePath = localImagePath;
    }
}
