package mango.common.action.campaign;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens the app's page in one app market (packageName is the market's package). */
public class StoreCampaign extends CampaignAction {
	public String packageName;

	public StoreCampaign(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}

	@Override
	public void perform(CampaignParams params, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + params.packageName));
		intent.setPackage(packageName);
		activity.startActivity(intent);
	}
}
