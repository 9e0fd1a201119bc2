/*
 * Static entry points that turn ids and model objects into Intents or FragmentSpecs and start the
 * matching screen. The methods hold no state and share none, so they can be called in any order.
 * Master-detail and prediction-info screens receive their inputs as string extras or bundle
 * arguments, and the prediction-info screen is routed through login first when no user is signed
 * in. Ad clicks are reported to the server, then dispatched by the ad's type string to an in-app
 * web page, the system browser, the push intent handler or the WeChat app. Specialist-page openers
 * choose the target activity and config builder by build package or SysInfo.shouldShowPrediction,
 * then start it through LoginManager.
 */
package com.pelmebex.experimentalprediction;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.model.MineInfo;
import com.pelmebex.common.model.expert.Expert;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.experimentalprediction.screen.PredictionInfoFragment;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.model.LoginUser;
import com.pelmebex.push.PushManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class PredictionNavigator {
	/**
	 * 启动大神详情界面
	 * 
	 * @param context
	 * @param lotteryKey
	 * @param masterId
	 * @param reason
	 * @param pages
	 * @param firstPage
	 */
	public static void startMasterdetail(Context context, String lotteryKey, String masterId, String reason, String pages, String firstPage) {
		// Extras go out under the keys master_id, lottery_key, reason, pages and first_page;
		// startMasterdetailWithPredictId uses the same keys and adds predict_id.
		Intent intent = new Intent(context, MasterdetailActivity.class);
		intent.putExtra("master_id", masterId);
		intent.putExtra("lottery_key",lotteryKey);
		intent.putExtra("reason", reason);
		intent.putExtra("pages", pages);
		intent.putExtra("first_page", firstPage);
		context.startActivity(intent);
	}

	public static void openPredictionInfo(Context context, String lotteryKey, String masterId, String issue) {
		final Bundle bundle = new Bundle();
		bundle.putString("lottery_key", lotteryKey);
		bundle.putString("master_id", masterId);
		bundle.putString("issue", issue);
		// The spec carries lottery_key, master_id and issue as fragment arguments, whichever
		// branch below launches it.
		FragmentSpec spec = new FragmentSpec(PredictionInfoFragment.class);
		spec.withArguments(bundle);

		// When no user is logged in, the spec goes to LoginActivity.start in place of an immediate
		// launch.
		if (!User.isLoggedIn()) {
			LoginActivity.start(context, spec);
		} else {
			FragmentLauncher.launch(context, spec);
		}
	}

	/**
	 * 启动大神详情界面
	 * 
	 * @param context
	 * @param lotteryKey
	 * @param masterId
	 * @param reason
	 * @param predictId
	 * @param firstPage
	 * @param enterPages
	 */
	public static void startMasterdetailWithPredictId(Context context, String lotteryKey, String masterId, String reason, String predictId,
												String firstPage, String enterPages) {
		Intent intent = new Intent(context, MasterdetailActivity.class);
		intent.putExtra("master_id", masterId);
		intent.putExtra("lottery_key",lotteryKey);
		intent.putExtra("reason", reason);
		intent.putExtra("predict_id", predictId);
		intent.putExtra("first_page", firstPage);
		// The last parameter, enterPages, is stored under pages, and firstPage is stored under
		// first_page.
		intent.putExtra("pages", enterPages);
		context.startActivity(intent);
	}

	/***
	 * 处理广告点击
	 * 
	 * @param context
	 * @param adItem
	 */
	public static void handleAdClick(final Context context, final AdItem adItem) {
		// A null item returns at once, with no click report and no navigation.
		if (adItem == null) {
			return;
		}
		
		// The click is reported before any dispatch, so every non-null item is reported, even one
		// whose type is not handled below. The callback ignores the outcome, and navigation does
		// not wait for it.
		MangoApi.getInstance().reportAdEntry(0, adItem.id, "click", new ResultCallback() {
			
			@Override
			public boolean onError(int requestId, Object result, Object userData) {
				return false;
			}
			
			@Override
			public void onSuccess(int requestId, Object result, Object userData) {
			}
		});

		String type = adItem.type;
		if ("url".equals(type)) {
			// Opens the ad URL in the in-app web fragment, with the ad item itself attached to the
			// spec under web_key_aditem.
			FragmentSpec fragmentSpec = WebviewFragment.newWebSpec(adItem.url, adItem.title, true, true, false, true).putBoolean("ksenfp_c0032_", true).put("web_key_aditem", adItem);
			FragmentLauncher.launch(context, fragmentSpec);
		} else if ("url_browser_sys".equals(type)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(adItem.url);
			intent.setData(content_url);
			// Starting an activity from a non-Activity context such as the application object
			// needs FLAG_ACTIVITY_NEW_TASK on Android, so the flag is added only in that case.
			if (context instanceof DoubleBallApplication) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else if ("custom".equals(type)) {
			Intent contentIntent = new Intent();
			Uri content_url = Uri.parse(adItem.url);
			contentIntent.setData(content_url);
			// The ad URL becomes the data of an otherwise empty Intent, and
			// PushManager.handleIntent decides what to open.
			PushManager.handleIntent(context, contentIntent);
		} else if ("weixin".equals(type)) {
			IWXAPI wxApi = WXAPIFactory.createWXAPI(context, SysInfo.weixinAppId, false);
			// When the WeChat app is missing, a toast is shown in its place and nothing is
			// launched.
			if (wxApi.isWXAppInstalled()) {
				DialogHelper.showWeixinTipDialog(context, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only the dialog's OK button opens WeChat's launcher activity; a click on
						// any other view does nothing.
						if (v.getId() == R.id.btn_ok) {
							Intent intent = new Intent();
							ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							// NEW_TASK is set here because the intent targets another app's
							// launcher activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setComponent(cmp);
							context.startActivity(intent);
							
							if (!TextUtils.isEmpty(adItem.url)) {
								String url = adItem.url;
								
							}
						}
					}
				}, TextUtils.isEmpty(adItem.tip) ? "公众号已复制，打开微信后点击添加朋友->公众号->粘贴所复制的公众号，最后点击搜索按钮即可" : adItem.tip);
			} else {
				CommonUtils.showToast("微信未安装", context);
			}
		} else {
			// Any type string not matched above shows a toast asking the user to upgrade.
			CommonUtils.showToast("请升级到最新版本", context);
		}
	}
	
	/**
	 * 从activity中弹出分享
	 * @param activity
	 */
	public static void shareFromActivity(final Activity activity, String title, String desp, String url, String imageUrl, String shareFrom) {
		// The arguments are wrapped in one ShareContent, with 0 as its fifth argument, and the
		// dialog is titled 分享.
		PredictionDialogs.showShareDialog(activity, new ShareContent(title, desp, url, imageUrl, 0, shareFrom), "分享");
	}
	
	/**
	 * 打开专家页面
	 * @param context
	 * @param user
	 */
	public static void openSpecialistForUser(Context context, User user) {
		// This package name gets the SpecialistActivity in this package. Other builds choose by
		// shouldShowPrediction between SpecialistActivityNormal and
		// com.pelmebex.activity.SpecialistActivity. Every path goes through startIfLoggedIn.
		if (SysInfo.packageName.equals("com.wangcai.prediction")) {
			Intent intent = new Intent(context, com.pelmebex.experimentalprediction.SpecialistActivity.class);
			intent.putExtra("config",
					com.pelmebex.experimentalprediction.SpecialistActivity.buildConfig(""+user.id, user.icon, user.name, 0));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		} else {
			if (SysInfo.shouldShowPrediction()) {
				Intent intent = new Intent(context, SpecialistActivityNormal.class);
				intent.putExtra("config", SpecialistActivityNormal.buildConfig(""+user.id, user.icon, user.name, 0));
				LoginManager.getInstance().startIfLoggedIn(context, intent);
			} else {
				Intent intent = new Intent(context, com.pelmebex.activity.SpecialistActivity.class);
				intent.putExtra("config", com.pelmebex.activity.SpecialistActivity.createConfig(""+user.id, user.icon, user.name, 0));
				LoginManager.getInstance().startIfLoggedIn(context, intent);
			}
		}
	}
	
	/**
	 * 打开专家页面
	 * @param context
	 * @param userInfo
	 */
	public static void openSpecialistForUserInfo(Context context, UserInfo userInfo) {
		// Same three-way choice as openSpecialistForUser, reading id, icon and name through
		// UserInfo getters.
		if (SysInfo.packageName.equals("com.wangcai.prediction")) {
			Intent intent = new Intent(context, com.pelmebex.experimentalprediction.SpecialistActivity.class);
			intent.putExtra("config",
					com.pelmebex.experimentalprediction.SpecialistActivity.buildConfig(""+userInfo.getId(), userInfo.getIcon(), userInfo.getName(), 0));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		} else {
			if (SysInfo.shouldShowPrediction()) {
				Intent intent = new Intent(context, SpecialistActivityNormal.class);
				intent.putExtra("config", SpecialistActivityNormal.buildConfig(""+userInfo.getId(), userInfo.getIcon(), userInfo.getName(), 0));
				LoginManager.getInstance().startIfLoggedIn(context, intent);
			} else {
				Intent intent = new Intent(context, com.pelmebex.activity.SpecialistActivity.class);
				intent.putExtra("config", com.pelmebex.activity.SpecialistActivity.createConfig(""+userInfo.getId(), userInfo.getIcon(), userInfo.getName(), 0));
				LoginManager.getInstance().startIfLoggedIn(context, intent);
			}
		}
	}
	
	/**
	 * 打开专家页面
	 * @param context
	 * @param member
	 */
	public static void openSpecialistForMember(Context context, MineInfo.UserProfile2 member) {
		// Only a two-way choice here, with no package check; the unqualified SpecialistActivity
		// resolves to this package's class.
		if (SysInfo.shouldShowPrediction()) {
			Intent intent = new Intent(context, SpecialistActivity.class);
			// The prediction target builds its config with buildConfig, while the other target
			// uses createConfig; the argument order is the same for both.
			intent.putExtra("config", SpecialistActivity.buildConfig(""+member.id, member.icon, member.name, 0));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		} else {
			Intent intent = new Intent(context, com.pelmebex.activity.SpecialistActivity.class);
			intent.putExtra("config", com.pelmebex.activity.SpecialistActivity.createConfig(""+member.id, member.icon, member.name, 0));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		}
	}
	
	/**
	 * 打开专家页面
	 * @param context
	 * @param user
	 */
	public static void openSpecialistForLoginUser(Context context, LoginUser user) {
		if (SysInfo.shouldShowPrediction()) {
			Intent intent = new Intent(context, SpecialistActivity.class);
			// The two branches read different id fields of LoginUser, userId here and id below;
			// icon and nickname are the same in both.
			intent.putExtra("config", SpecialistActivity.buildConfig(""+user.userId, user.icon, user.nickname, 0));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		} else {
			Intent intent = new Intent(context, com.pelmebex.activity.SpecialistActivity.class);
			intent.putExtra("config", com.pelmebex.activity.SpecialistActivity.createConfig(""+user.id, user.icon, user.nickname, 0));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		}
	}
	
	/**
	 * 打开专家页面
	 * @param context
	 * @param expert
	 */
	public static void openSpecialistForRecord(Context context, Expert expert) {
		if (SysInfo.shouldShowPrediction()) {
			Intent intent = new Intent(context, SpecialistActivity.class);
			// Id, icon and name come from the Expert getters and go to either target the same way.
			intent.putExtra("config", SpecialistActivity.buildConfig(""+expert.getUserId(), expert.getIcon(), expert.getName(), 0));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		} else {
			Intent intent = new Intent(context, com.pelmebex.activity.SpecialistActivity.class);
			intent.putExtra("config", com.pelmebex.activity.SpecialistActivity.createConfig(""+expert.getUserId(), expert.getIcon(), expert.getName(), 0));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		}
	}
	
	/**
	 * 打开专家页面
	 * @param context
	 * @param userId
	 * @param icon
	 * @param userName
	 */
	public static void openSpecialistConfig(Context context, String userId, String icon, String userName) {
		// Parameters are passed through in this method's own order: userId, icon, userName.
		if (SysInfo.shouldShowPrediction()) {
			Intent intent = new Intent(context, SpecialistActivity.class);
			intent.putExtra("config", SpecialistActivity.buildConfig(userId, icon, userName, 0));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		} else {
			Intent intent = new Intent(context, com.pelmebex.activity.SpecialistActivity.class);
			intent.putExtra("config", com.pelmebex.activity.SpecialistActivity.createConfig(userId, icon, userName, 0));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		}
	}
	
	/**
	 * 打开专家页面
	 * @param context
	 * @param userId
	 * @param icon
	 * @param userName
	 * @param type
	 */
	public static void openSpecialistOfType(Context context, String userId, String icon, String userName, int type) {
		// The only opener that forwards a caller-given type; all the others pass 0.
		if (SysInfo.shouldShowPrediction()) {
			Intent intent = new Intent(context, SpecialistActivity.class);
			intent.putExtra("config", SpecialistActivity.buildConfig(userId, icon, userName, type));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		} else {
			Intent intent = new Intent(context, com.pelmebex.activity.SpecialistActivity.class);
			intent.putExtra("config", com.pelmebex.activity.SpecialistActivity.createConfig(userId, icon, userName, type));
			LoginManager.getInstance().startIfLoggedIn(context, intent);
		}
	}
}
