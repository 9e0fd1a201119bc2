/*
 * Process-wide static holders that other code reads and replaces directly. init reads the cached
 * lottery config file. Only when that file parses to a non-empty map does it replace
 * lotteryConfigs, rebuild sendAwards and pass the week draw info to the preload manager; any
 * exception leaves the previous state. fillSendAwards builds a new list and then swaps it in, so
 * readers never see a half-filled list.
 */
package com.pelmebex.core.util;

import android.content.Context;

import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.lotteryopen.LotteryGroup;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局数据: 彩种配置, 最新开奖分组, 以及等待第三方回调的监听
 */
public class ApiPathMap {
	/** 彩种code -> 彩种配置, 由MangoApi.getLotteryConfig更新并缓存到文件 */
	public static HashMap<String, LotteryConfig> lotteryConfigs = new HashMap<>();
	/** 开奖分组, 由MangoApi.getAllLatestLotteryNums更新; 未载入时为空表(彩种详情页的往期入口直接读取它) */
	public static HashMap<String, ArrayList<LotteryGroup>> lotteryGroups = new HashMap<>();
	public static HashMap<String, LotteryItem> lotteryItems = new HashMap<>();
	public static Object lotteryPageConfig;
	public static ArrayList<SendAwardBean> sendAwards = new ArrayList<>();

	/** 等待微信回调(授权登录或分享)的监听 */
	public static WxRespHandler pendingWxListener;
	/** 等待QQ分享回调的监听 */
	public static IUiListener pendingQqListener;

	/** 晒奖可选的彩种: 每个彩种配置一项, 分组quanguo/difang记为全国/地方 */
	public static void fillSendAwards() {
		ArrayList<SendAwardBean> awards = new ArrayList<>();
		// HashMap values have no defined order, so the order of the award list is not stable.
		for (LotteryConfig config : lotteryConfigs.values()) {
			SendAwardBean bean = new SendAwardBean();
			bean.name = config.name;
			bean.code = config.code;
			// group quanguo gives 全国 and difang gives 地方; any other value, null included, is
			// copied as is.
			bean.region = "quanguo".equals(config.group) ? "全国" : "difang".equals(config.group) ? "地方" : config.group;
			awards.add(bean);
		}
		sendAwards = awards;
	}

	/** 载入缓存的彩种配置 */
	public static void init(Context context) {
		byte[] data = FileUtils.readFile("__cfg_lk_1312");
		// No cached file leaves every holder as it was.
		if (data == null) {
			return;
		}
		try {
			// Decoded as UTF-8; text that is not valid JSON throws and is caught below.
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			HashMap<String, LotteryConfig> configs = AdJsonParser.parseLotteryConfigs(json);
			// A null or empty parse keeps the existing map rather than clearing it.
			if (configs != null && configs.size() > 0) {
				lotteryConfigs = configs;
				fillSendAwards();
				PreloadManager.getInstance().setWeekDrawInfos(AdJsonParser.parseWeekDrawInfos(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
