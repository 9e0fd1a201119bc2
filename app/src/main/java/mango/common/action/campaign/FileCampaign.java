package mango.common.action.campaign;

import android.app.Activity;

/** Downloads an apk file and hands it to the installer. */
public class FileCampaign extends CampaignAction {
	public String url;

	public FileCampaign(String url) {
		this.name = "file";
		this.url = url;
	}

	@Override
	public void perform(CampaignParams params, Activity activity) {
		new DownloadTaskWithModalDialog(activity).download(url);
	}
}
