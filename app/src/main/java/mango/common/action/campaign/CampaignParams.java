package mango.common.action.campaign;

/** What a campaign acts on: the package of the app to promote or update. */
public class CampaignParams {
	public String packageName;
}
