/*
 * Diagnostic screen that shows the current API hosts, build values from SysInfo and a dump of
 * OnlineConfigManager. Its buttons rewrite the hosts at runtime and trigger config, lottery-info
 * and ad requests. They also set the ad-interface flag and toggle a cached flag shown on a button
 * label. showSysInfo stores the inflated view in root, which onClick and updateMasterToggleLabel
 * use, so it has to run before any click is handled. Host edits go into the shared AppConfig and
 * ApiUrlBuilder singletons, not into this fragment.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.OnlineConfigManager;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;

import mango.common.navigation.FragmentLauncher;

public class SysInfoFragment extends FragmentBase implements View.OnClickListener {
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info, container, false);
		((FragmentLauncher)getActivity()).setTitleVisible();
		showSysInfo(v);
		return v;
	}

	private void showSysInfo(View v){
		// Kept because updateMasterToggleLabel and onClick look up views through it after creation.
		root = v;
		updateMasterToggleLabel();
		// One line per AppConfig host. onClick rebuilds the same text after an edit, so the
		// display follows the new values.
		CommonUtils.setTextIfNotEmpty(v.findViewById(R.id.hosts), "hostS0:       " + AppConfig.getInstance().s0Host
				+ "\nhostUser:    " + AppConfig.getInstance().userHost
				+ "\nhostTrade:  " + AppConfig.getInstance().tradeHost
				+ "\nhostApi:      " + AppConfig.getInstance().apiHost
				+"\n");
		// Only views registered here reach onClick. The restart_push_service button is registered
		// but its branch does nothing.
		CommonUtils.setClickListenerById(v, R.id.ok_btn, this);
		CommonUtils.setClickListenerById(v, R.id.update_master, this);
		CommonUtils.setClickListenerById(v, R.id.all_btn, this);
		CommonUtils.setClickListenerById(v, R.id.update_adtest, this);
		CommonUtils.setClickListenerById(v, R.id.update_ad, this);
		CommonUtils.setClickListenerById(v, R.id.update_lottery_info, this);
		CommonUtils.setClickListenerById(v, R.id.update_setting, this);
		CommonUtils.setClickListenerById(v, R.id.restart_push_service, this);
		CommonUtils.setTextIfNotEmpty(v.findViewById(R.id.debugflag), Boolean.toString(SysInfo.debugMode));
		CommonUtils.setTextIfNotEmpty(v.findViewById(R.id.installedChannel), SysInfo.installChannel);
		CommonUtils.setTextIfNotEmpty(v.findViewById(R.id.channel), SysInfo.installChannelDefault);
		CommonUtils.setTextIfNotEmpty(v.findViewById(R.id.version_code), Integer.toString(SysInfo.versionCode));
		CommonUtils.setTextIfNotEmpty(v.findViewById(R.id.dump), CommonUtils.dumpObject(OnlineConfigManager.getInstance()));
	}

	private void updateMasterToggleLabel() {
		boolean isShowMaster = CacheUtils.getCacheBoolean(DoubleBallApplication
				.getInstance().getApplicationContext(),
				"master_prediction_key_sysinfo");
		Button toggleBtn = (Button) root.findViewById(R.id.update_master);
		// The label shows the action that the next tap will perform: if the flag is true, the
		// label offers to hide the data.
		toggleBtn.setText(isShowMaster ? "不显示专家数据" : "显示专家数据");

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ok_btn) {
			// A single hostname field is copied to all four AppConfig hosts and to ApiUrlBuilder's
			// base host.
			ApiUrlBuilder.getInstance().forceHttp = true;
			EditText hostname = (EditText)root.findViewById(R.id.hostname);
			String hostName = hostname.getText().toString();
			ApiUrlBuilder.getInstance().setBaseHost(hostName);
			AppConfig.getInstance().s0Host = hostName;
			AppConfig.getInstance().userHost = hostName;
			AppConfig.getInstance().tradeHost = hostName;
			AppConfig.getInstance().apiHost = hostName;
			CommonUtils.setTextIfNotEmpty(root.findViewById(R.id.hosts), "hostS0:       " + AppConfig.getInstance().s0Host
					+ "\nhostUser:    " + AppConfig.getInstance().userHost
					+ "\nhostTrade:  " + AppConfig.getInstance().tradeHost
					+ "\nhostApi:      " + AppConfig.getInstance().apiHost
					+"\n");
			
		} else if(id == R.id.all_btn){
			// Unlike ok_btn, only s0Host and the ApiUrlBuilder base host take the hostname field,
			// and the user, trade and api hosts each take their own field.
			ApiUrlBuilder.getInstance().forceHttp = true;
			EditText hostname = (EditText)root.findViewById(R.id.hostname);
			EditText host_user = (EditText)root.findViewById(R.id.host_user);
			EditText host_trade = (EditText)root.findViewById(R.id.host_trade);
			EditText host_api = (EditText)root.findViewById(R.id.host_api);
			String hostName = hostname.getText().toString();
			ApiUrlBuilder.getInstance().setBaseHost(hostName);
			AppConfig.getInstance().s0Host= hostName;
			AppConfig.getInstance().userHost = host_user.getText().toString();
			AppConfig.getInstance().tradeHost = host_trade.getText().toString();
			AppConfig.getInstance().apiHost = host_api.getText().toString();
			CommonUtils.setTextIfNotEmpty(root.findViewById(R.id.hosts), "hostS0:       " + AppConfig.getInstance().s0Host
					+ "\nhostUser:    " + AppConfig.getInstance().userHost
					+ "\nhostTrade:  " + AppConfig.getInstance().tradeHost
					+ "\nhostApi:      " + AppConfig.getInstance().apiHost
					+"\n");
			// Only this host branch issues an ad request, and it does so after all four hosts are
			// reassigned.
			AdOnlineSettings.getInstance().requestAds(null, 0L);
		} else if(id == R.id.update_setting) {
			// Uses the clicked view's context, because no Activity reference is needed.
			OnlineConfigManager.updateIfNeeded(v.getContext());
		} else if(id == R.id.update_lottery_info){
			MangoApi.getInstance().getLotteryConfig(0, null, true);
		} else if(id == R.id.restart_push_service){
			// the push service button has no action here
		} else if(id == R.id.update_ad){
			// update_ad writes false to AD_INTERFACE_KEY and update_adtest writes true, and each
			// then shows a toast naming the choice.
			CacheUtils.putCacheBoolean(DoubleBallApplication
					.getInstance().getApplicationContext(),
					"AD_INTERFACE_KEY", false);
			CommonUtils.showToast("打开广告正式接口", getActivity());
		} else if(id == R.id.update_adtest){
			CacheUtils.putCacheBoolean(DoubleBallApplication
					.getInstance().getApplicationContext(),
					"AD_INTERFACE_KEY", true);
			CommonUtils.showToast("打开广告测试接口", getActivity());
		} else if(id == R.id.update_master){
			// Reads the flag and writes its inverse. updateMasterToggleLabel then updates the button label
			// from the new value.
			boolean isShowMaster = CacheUtils.getCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(),
					"master_prediction_key_sysinfo");
			CacheUtils.putCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(),
					"master_prediction_key_sysinfo", !isShowMaster);
			updateMasterToggleLabel();
		}
	}

}
