package mango.common.navigation;

import java.util.ArrayList;

/**
 * What a tab host shows: its tabs (one FragmentSpec each, with tab title and icon) and how the
 * pages behave. Returned by {@link FragmentLauncher#createHostSpec()}.
 */
public class HostActivitySpec {
	public final String name;
	public String title;
	public boolean showBackButton = true;
	public boolean showTabBar = true;
	public int offscreenPageLimit = 1;
	public boolean swipeTabs = false;
	public boolean keepTabsAlive = false;
	public ArrayList<FragmentSpec> tabs = new ArrayList<>();

	public HostActivitySpec(String name) {
		this.name = name;
	}
}
