/*
 * Opens its fixed url with an ACTION_VIEW intent, letting the system choose the app for the link;
 * the campaign params are not used.
 */
package mango.common.action.campaign;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens a web page in the system browser. */
public class WebCampaign extends CampaignAction {
	public String url;

	public WebCampaign(String url) {
		this.name = "web";
		this.url = url;
	}

	@Override
	public void perform(CampaignParams params, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
