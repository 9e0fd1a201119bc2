package mango.common.action.campaign;

import android.app.Activity;

/** One way to get the app's update or promotion to the user (market, web page, apk file). */
public abstract class CampaignAction {
	protected String name;

	public String getName() {
		return name;
	}

	public abstract void perform(CampaignParams params, Activity activity);
}
