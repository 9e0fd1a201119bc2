package mango.common.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;

import java.util.List;

/**
 * The app's one host activity. Started with a {@link FragmentSpec} (extra {@link #KEY_SPEC}) it
 * shows that fragment under the title bar of activity_base; a subclass whose
 * {@link #createHostSpec()} returns a {@link HostActivitySpec} shows that tab host instead.
 */
public class FragmentLauncher extends ActivityBase {
	public static final String KEY_SPEC = "___kbs_fs___";

	protected FragmentSpec spec;
	protected HostActivitySpec hostSpec;
	private TabViewPager pager;
	private ViewGroup tabBar;
	private int currentTab = -1;

	public static void launch(Context context, FragmentSpec spec) {
		Intent intent = createIntent(context, spec);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launch(Context context, Class<?> fragmentClass, Bundle args) {
		launch(context, new FragmentSpec(fragmentClass, args));
	}

	public static void launchForResult(Activity activity, int requestCode, FragmentSpec spec) {
		activity.startActivityForResult(createIntent(activity, spec), requestCode);
	}

	public static void launchForResult(Activity activity, int requestCode, Class<?> fragmentClass, Bundle args) {
		launchForResult(activity, requestCode, new FragmentSpec(fragmentClass, args));
	}

	public static void launchForResult(Fragment fragment, int requestCode, FragmentSpec spec) {
		fragment.startActivityForResult(createIntent(fragment.getContext(), spec), requestCode);
	}

	public static Intent createIntent(Context context, FragmentSpec spec) {
		Intent intent = new Intent(context, FragmentLauncher.class);
		intent.putExtra(KEY_SPEC, spec);
		return intent;
	}

	/**
	 * The tab host a subclass shows; null (the default) shows the fragment of the launch spec.
	 */
	protected HostActivitySpec createHostSpec() {
		return null;
	}

	/** Called when the selected tab changes from previous to current. */
	public void onTabChanged(int previous, int current) {
		showTab(current);
	}

	private void showTab(int current) {
		currentTab = current;
		for (int i = 0; tabBar != null && i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).setSelected(i == current);
		}
		showTitleFor(hostSpec.tabs.get(current), hostSpec.title, hostSpec.showBackButton);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostSpec = createHostSpec();
		if (hostSpec != null) {
			setupTabs();
			return;
		}
		spec = getIntent().getParcelableExtra(KEY_SPEC);
		if (spec == null || spec.className == null) {
			finish();
			return;
		}
		showTitleFor(spec, null, spec.showBackButton);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.wrap_content, newFragment(spec)).commit();
		}
	}

	private Fragment newFragment(FragmentSpec fragmentSpec) {
		Bundle args = new Bundle(fragmentSpec.args);
		args.putParcelable(KEY_SPEC, fragmentSpec);
		return Fragment.instantiate(this, fragmentSpec.className, args);
	}

	private void showTitleFor(FragmentSpec fragmentSpec, String defaultTitle, boolean showBack) {
		if (!fragmentSpec.showTitleBar) {
			setTitleGone();
			return;
		}
		setTitleVisible();
		setTitleText(!TextUtils.isEmpty(fragmentSpec.title) ? fragmentSpec.title
				: defaultTitle != null ? defaultTitle : "");
		layoutLeftTile.setVisibility(showBack ? View.VISIBLE : View.GONE);
	}

	private void setupTabs() {
		setContentView(R.layout.activity_fragment_launcher_tabs);
		pager = (TabViewPager) findViewById(R.id.launcher_pager);
		tabBar = (ViewGroup) findViewById(R.id.launcher_tab_bar);
		tabBar.setVisibility(hostSpec.showTabBar ? View.VISIBLE : View.GONE);
		pager.setSwipeEnabled(hostSpec.swipeTabs);
		pager.setOffscreenPageLimit(Math.max(1, hostSpec.offscreenPageLimit));
		FragmentManager fm = getSupportFragmentManager();
		// keepTabsAlive keeps every visited tab's fragment; otherwise far tabs are rebuilt.
		PagerAdapter adapter = hostSpec.keepTabsAlive ? new FragmentPagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				return CommonUtils.createFragment(hostSpec.tabs, position);
			}

			@Override
			public int getCount() {
				return hostSpec.tabs.size();
			}
		} : new FragmentStatePagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				return CommonUtils.createFragment(hostSpec.tabs, position);
			}

			@Override
			public int getCount() {
				return hostSpec.tabs.size();
			}
		};
		pager.setAdapter(adapter);
		CommonUtils.buildFragmentTabs(this, tabBar, false, 0, Color.WHITE, hostSpec.tabs, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem((Integer) v.getTag(), false);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onTabChanged(currentTab, position);
			}
		});
		if (!hostSpec.tabs.isEmpty())
			showTab(0);
	}

	/** The tab bar of the tab host (null without tabs). */
	public View getTabLayout() {
		return tabBar;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/** The fragment shown now: the launch spec's, or the selected tab's. */
	public Fragment getCurrentFragment() {
		if (pager == null)
			return getSupportFragmentManager().findFragmentById(R.id.wrap_content);
		// The pager marks its current page, and only it, as visible to the user.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (f != null && f.isAdded() && f.getUserVisibleHint())
				return f;
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes with high bits set were started by a fragment; the support library delivered them.
		if ((requestCode >> 16) != 0)
			return;
		Fragment current = getCurrentFragment();
		if (current instanceof FragmentBase) {
			((FragmentBase) current).dispatchActivityResult(requestCode, resultCode, data);
		}
	}
}
