/*
 * Holds one process-wide set of settings: static page flags, and on the singleton the host names
 * that ApiUrlBuilder reads for each URL, plus upload, image, cache, reward and More-page values.
 * All fields are public and mutable, so a change made at runtime is seen on the next read.
 * uploadConfiguration builds upload settings for the Qiniu SDK from uploadHost and ApiUrlBuilder's
 * forceHttp.
 */
package com.pelmebex.core.datahandler;

import android.text.TextUtils;

import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.util.TimeUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.action.campaign.StoreCampaign;

/**
 * 应用配置: 各服务的主机名(可在测试页修改)及一些固定参数
 */
public class AppConfig {
	/** 网页页面是否使用默认标题栏 */
	public static boolean useDefaultHeader = false;
	public static String pageTitle;
	public static String fallbackPageTitle;
	/** 社区页是否隐藏设置按钮 */
	public static boolean hideSetButton = false;

	private static final AppConfig instance = new AppConfig();

	/**
	 * All four hosts share one default. s0Host, apiHost and userHost are read by ApiUrlBuilder's
	 * s0Url, secureApiUrl and userUrl.
	 */
	public String s0Host = "api.lottery.example";
	public String userHost = "api.lottery.example";
	public String tradeHost = "api.lottery.example";
	public String apiHost = "api.lottery.example";
	/** 地图服务(逆地理编码, 周边地点)的地址 */
	public String mapUrl = "https://restapi.amap.com";
	/** 上传图片的访问地址前缀 */
	public String uploadUrlPrefix = "http://cdn.example/";
	/** 七牛上传主机(host[:port][/path]); 为空时由SDK按上传凭证选择 */
	public String uploadHost = "";
	public String lotteryUrl = "http://cdn.example/static/lottery";
	/** 预测页引导图(yindao1..7.png)的地址 */
	public String leadImagesUrl = "http://images.example";
	/** 彩种配置的缓存时间 */
	public long cacheTimeMillis = TimeUtil.DAY;
	/** 打赏可选的金额 */
	public int[] rewardAmounts = {1, 5, 10, 20, 50, 100};
	public HashMap<String, StoreCampaign> campaignChannels = new HashMap<>();
	/** 更多页的条目: 评分, 微信公众号, 交流群; 未配置时为空 */
	public String supportLabel = "";
	public String rateMessage = "";
	public String weixinPublicName = "";
	public String weixinAccount = "";
	public String recommendSlogan = "";
	public String shareTitle = "";
	public String shareContent = "";
	public String qqGroupKey = "";
	public String chatGroupName = "";
	public String qqGroupId = "";
	/** 更多页是否显示交流群条目 */
	public boolean showQqGroupEntry = false;
	/** 口袋工具箱的条目, 由在线配置(OnlineConfigManager, toolboxConfig_1)填入 */
	public ArrayList<ItemConfig> itemConfigs = new ArrayList<>();

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		return instance;
	}

	/** The Qiniu upload settings: uploads go to uploadHost when it is set (plain http under forceHttp). */
	public Configuration uploadConfiguration() {
		Configuration.Builder builder = new Configuration.Builder();
		// With uploadHost empty the builder keeps its defaults and leaves the zone to the SDK.
		// Otherwise it sets a fixed zone holding only that host, and uses https unless forceHttp
		// is on.
		if (!TextUtils.isEmpty(uploadHost)) {
			builder.zone(new FixedZone(new String[] { uploadHost })).useHttps(!ApiUrlBuilder.getInstance().forceHttp);
		}
		return builder.build();
	}
}
