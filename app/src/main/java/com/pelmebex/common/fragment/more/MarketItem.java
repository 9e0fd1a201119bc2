/*
 * Sends the user to an app-store page for this app, choosing the store from the configured
 * campaign channels. openMarket prefers the store of the channel equal to the install channel when
 * that store is installed. Otherwise it uses the first installed store met while iterating. If
 * none is found, it starts a generic market: intent, and if that throws it opens customer service
 * instead. Each of the three paths logs a GENGDUO_ZHICHI market event, recording either the store
 * package or "null".
 */
package com.pelmebex.common.fragment.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;

import java.util.HashMap;
import java.util.Iterator;

import mango.common.action.campaign.StoreCampaign;

public class MarketItem extends MoreItem {

	public MarketItem(String title, String subtitle, int iconRes) {
		super(title, subtitle, iconRes, 19);
	}

	@Override
	public void onClick(View v) {
		openMarket(v.getContext());
	}

	public static final void openMarket(Context context) {

		HashMap<String, StoreCampaign> campaignChannels = AppConfig.getInstance().campaignChannels;

		Iterator<String> iterator = campaignChannels.keySet().iterator();

		String defaultInstalledMarket = null;
		String defaultChannelPkgName = null;

		// 遍历找出可用的当前渠道市场和用户手机中第一特可用的市场
		while (iterator.hasNext()) {

			String currentChannel = iterator.next();
			// Iteration follows HashMap order, so which store counts as "first installed" depends
			// on hashing, not on configuration order. Example: store A is installed and met first,
			// so defaultInstalledMarket becomes A. Later the install channel B is met with its
			// store installed, so defaultChannelPkgName becomes B, the loop breaks, and B wins.
			boolean isMarketInstalled = CommonUtils.isPackageInstalled(campaignChannels.get(currentChannel).packageName, context);
			if (currentChannel.equals(SysInfo.installChannelDefault) && isMarketInstalled) {
				defaultChannelPkgName = campaignChannels.get(currentChannel).packageName;
				break;
			} else if (isMarketInstalled && defaultInstalledMarket == null) {
				defaultInstalledMarket = campaignChannels.get(currentChannel).packageName;
			}


		}

		// 确定要用哪一个市场
		defaultInstalledMarket = defaultChannelPkgName != null ? defaultChannelPkgName : defaultInstalledMarket;

		if (!TextUtils.isEmpty(defaultInstalledMarket) ) {
			// 打开对应的市场
			CommonUtils.openAppMarketDetail(context.getPackageName(), defaultInstalledMarket, context);
			EventLogger.logEventPair("GENGDUO_ZHICHI", "market", defaultInstalledMarket, context);
		} else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SysInfo.packageName));
                context.startActivity(intent);
				EventLogger.logEventPair("GENGDUO_ZHICHI", "market", "null", context);
            } catch (Exception ex) {
                FeedbackItem.openFeedback(context);
				EventLogger.logEventPair("GENGDUO_ZHICHI", "market", "null", context);
            }
		}

	}

}
