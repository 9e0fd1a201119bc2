package com.pelmebex.core.util;

import com.pelmebex.advertisement.self.AdItem;

import java.io.Serializable;

/**
 * 工具箱中的一个条目: 内置工具(type与图标资源)或广告条目(标题/图标地址/链接)
 */
public class ItemConfig implements Serializable {
	/** 内置工具的编号, 0为广告条目 */
	public int type;
	public String title;
	public String description;
	public int iconRes;
	public String iconUrl;
	public String link;
	public String extra;
	public String adTitle;
	/** 广告条目的来源广告 */
	public transient AdItem adItem;

	public ItemConfig() {
	}

	public ItemConfig(int type, String title, int iconRes) {
		this.type = type;
		this.title = title;
		this.iconRes = iconRes;
	}

	public ItemConfig(String title, String description, String iconUrl, String link, String extra) {
		this.title = title;
		this.description = description;
		this.iconUrl = iconUrl;
		this.link = link;
		this.extra = extra;
	}
}
