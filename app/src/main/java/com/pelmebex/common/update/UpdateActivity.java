/*
 * Shows an update prompt whose data and update action arrive through static fields set before
 * launch, then lets the user run the campaign action or ignore this version.
 */
package com.pelmebex.common.update;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;

import mango.common.action.campaign.CampaignAction;
import mango.common.action.campaign.CampaignParams;
import mango.common.action.campaign.FileCampaign;
import mango.common.action.campaign.StoreCampaign;
import mango.common.action.campaign.WebCampaign;

public class UpdateActivity extends ActivityBase {
	/**
	 * Static handoff slots: the launcher fills them, and onCreate copies and clears them.
	 */
	protected static UpdateInfo pendingUpdateInfo;
	protected static CampaignAction pendingCampaign;
	private CampaignAction campaign;
	private UpdateInfo updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		this.campaign = pendingCampaign;
		this.updateInfo = pendingUpdateInfo;
		// Clearing the statics stops a later or recreated instance from reusing a stale update,
		// and with either value missing the activity finishes at once.
		pendingCampaign = null;
		pendingUpdateInfo = null;
		if(campaign == null || updateInfo == null) {
			finish();
			return;
		}

		((TextView)findViewById(R.id.title)).setText(updateInfo.title);
		((TextView)findViewById(R.id.description)).setText(updateInfo.description);
		if (updateInfo.forceUpdate) {
			findViewById(R.id.ignore).setVisibility(View.GONE);
		}
		findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The campaign acts on this app's own package. The logged id is the store name for
				// a store campaign, "web" or "file" for those types, and otherwise "unknown".
				CampaignParams evt = new CampaignParams();
				evt.packageName = SysInfo.packageName;
				campaign.perform(evt, UpdateActivity.this);
				String campaignId = "unknown";
				if(campaign instanceof StoreCampaign) {
					campaignId = campaign.getName();
				}
				else if(campaign instanceof WebCampaign) {
					campaignId = "web";
				}
				else if(campaign instanceof FileCampaign) {
					campaignId = "file";
				}
				EventLogger.logEventPair("SHENGJI_GO", "store", campaignId, UpdateActivity.this);
			}
		});
		findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Records the ignored version's code under this preferences key; commit writes it
				// synchronously before finish.
				PrefsManager.getInstance().getEditor().putInt("__up_date_xfce889_user_app_ignore_", updateInfo.versionCode).commit();
				finish();
			}
		});
	}
}
