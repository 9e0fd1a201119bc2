/*
 * Hosts the community screen: a ViewPager with two child pages, CommunityMainFragment and
 * CommunityAttentionFragment, kept in step with a two-title TabSwicher. The chosen page is saved
 * under "COMMUNITY_TAB_INDEX" and restored the next time the view is created. Tab clicks and page
 * resets go through a LiveMsgPresenter, which also receives the pop-up ad manager on resume, pause
 * and destroy. While resumed, the screen listens on RxBus for "start" and "end" strings to show
 * and hide progress. It also measures stay time: onPageEnd records a timestamp and the next
 * onPageStart reports the elapsed milliseconds.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmebex.advertisement.self.PopAdManager;
import com.pelmebex.common.presenter.impl.livemsg.LiveMsgPresenter;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.TabSwicher;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.view.listener.ExtendedViewListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class CommunityFragment extends FragmentBase implements View.OnClickListener, TabSwicher.TabSwitchListener, ExtendedViewListener {

    private TabSwicher tabSwitcher;
    private ViewPager viewPager;
    /**
     * Child pages, created once per instance in setupTabs and reused if the view is rebuilt. Index
     * 0 is the main page and 1 the attention page, matching the order of the tab titles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private LinearLayout floatLayout;

    private PopAdManager adManager;
    /**
     * Timestamp set by onPageEnd. Zero means no stay is being timed, so onPageStart then reports
     * nothing.
     */
    private long stayStartTime = 0;
    /**
     * Cached tab index read in initTracker and applied at the end of setupTabs.
     */
    private int initialTabIndex;
    private boolean showBack = false;

    private LiveMsgPresenter exposureTracker;
    /**
     * Last page reported by onPageSelected, starting at 0. It picks which child gets report
     * results and tracking refreshes.
     */
    private int currentTabIndex;
    private Disposable progressSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "社区页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_layout, container, false);

        // Order matters here. initTracker creates the presenter and reads the cached tab index
        // that setupTabs uses, and loadTrackerData needs that presenter.
        subscribeProgressEvents();
        initTracker();
        initViews(view);
        setupTabs();
        loadTrackerData();
        return view;
    }

    private void subscribeProgressEvents() {
        // Disposing any earlier subscription first means the calls here and in onResume never
        // leave two listeners running, so each "start" shows progress once.
        unsubscribeProgressEvents();
        progressSubscription = RxBus.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String value) {
                        if ("start".equals(value)) {
                            onLoadStart();
                        } else if ("end".equals(value)) {
                            onLoadEnd();
                        }
                    }
                });
    }

    private void unsubscribeProgressEvents() {
        // A subscription that is already disposed is left in the field; the next subscribe simply
        // replaces it.
        if (progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
            progressSubscription = null;
        }
    }

    private void loadTrackerData() {
        exposureTracker.loadLiveMsgs();
    }

    private void initTracker() {
        exposureTracker = new LiveMsgPresenter();
        exposureTracker.attachView(this);
        initialTabIndex = CacheUtils.getCacheInt(getActivity(), "COMMUNITY_TAB_INDEX");
    }

    private void initViews(View view) {
        tabSwitcher = (TabSwicher) view.findViewById(R.id.tab_switcher);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        adManager = PopAdManager.getInstance();

        floatLayout = (LinearLayout) view.findViewById(R.id.float_layout);
        // The back arrow appears only when the SHOW_BACK argument is true. Finishing is skipped if
        // the activity is gone or already finishing.
        showBack = getArguments().getBoolean("SHOW_BACK");
        if (showBack) {
            ImageView backBtn = (ImageView) view.findViewById(R.id.back_btn);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }
            });
        }

        View myzoneBtn = view.findViewById(R.id.btn_myzone);
        myzoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order. With no network an error dialog is shown, a logged-out user
                // goes to login, and only a logged-in user reaches their own specialist page.
                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    CommonUtils.showNetworkErrorDialog((Context) getActivity());
                } else if (!User.isLoggedIn()) {
                    LoginActivity.start((Context) getActivity(), (FragmentSpec) null);
                } else {
                    PredictionNavigator.openSpecialistForUser(getActivity(), User.getCurrent());
                }
            }
        });
    }

    private void setupTabs() {
        tabSwitcher.setTitles(" 大厅 ", " 关注 ");
        tabSwitcher.setSelectedTabIndex(0);
        tabSwitcher.setTabSelectedListener(this);
        setPageTrackingEnabled(true);

        // The list survives view recreation, so children and their listeners are built only on the
        // first call. Later calls reuse them with a new pager adapter.
        if (fragments.isEmpty()) {
            CommunityMainFragment mainFragment = new CommunityMainFragment();
            fragments.add(mainFragment);
            CommunityAttentionFragment attentionFragment = new CommunityAttentionFragment();
            fragments.add(attentionFragment);
            attentionFragment.setListener(new CommunityAttentionFragment.OnAttentionActionListener() {
                @Override
                public void onEmptyButtonClick() {
                    resetPageTracking();
                }
            });

            mainFragment.setHostFragment(this);
            attentionFragment.setHostFragment(this);
        }

        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saves the page so the next visit restores it, syncs the tab strip, then lets the
                // newly shown child refresh or reset its scroll state.
                CacheUtils.putCacheInt(getActivity(), "COMMUNITY_TAB_INDEX", position);
                if (tabSwitcher != null) {
                    tabSwitcher.setSelectedTabIndex(position);
                    Fragment fragment = fragments.get(position);
                    if (fragment instanceof CommunityMainFragment) {
                        ((CommunityMainFragment) fragment).onPageShown();
                        ((CommunityMainFragment) fragment).refreshPage();
                    } else if (fragment instanceof CommunityAttentionFragment) {
                        ((CommunityAttentionFragment) fragment).resetScrollPosition();
                        ((CommunityAttentionFragment) fragment).resetFlags();
                    }
                }
                // Updated even when tabSwitcher is null, so report results still go to the page on
                // screen.
                currentTabIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page listener is already attached, so a restored index other than 0 runs through
        // onPageSelected and moves the tab strip too. Index 0 needs no change, since the strip
        // starts there.
        viewPager.setCurrentItem(initialTabIndex, false);
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        // Only request code 200 with RESULT_OK is handled. The "mid" and "has_report" extras, with
        // the report flag defaulting to false, go to whichever child is on screen; an index past
        // the list end is ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            String lmid = data.getStringExtra("mid");
            boolean reported = data.getBooleanExtra("has_report", false);
            if (currentTabIndex < fragments.size()) {
                Fragment currentFragment = fragments.get(currentTabIndex);
                if (currentFragment instanceof CommunityMainFragment) {
                    ((CommunityMainFragment) currentFragment).markMessageReported(lmid, reported);
                } else if (currentFragment instanceof CommunityAttentionFragment) {
                    ((CommunityAttentionFragment) currentFragment).markMessageReported(lmid, reported);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad manager is passed to the presenter on resume, pause and destroy. Listening for
        // progress events is limited to the resumed period, so events sent while paused are
        // missed.
        exposureTracker.onPopAdShow(adManager);
        subscribeProgressEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
        exposureTracker.onPopAdClose(adManager);
        unsubscribeProgressEvents();
    }

    @Override
    public void onTabSelected(int index) {
        exposureTracker.switchPage(index, viewPager, fragments);
    }

    /**
     * Serves pages straight from fragments through the child fragment manager, so the page count
     * always equals the list size.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calling onPageStart here flushes a stay that is still being timed before the fragment
        // goes away.
        onPageStart();
        exposureTracker.onPopAdClick(adManager);
        unsubscribeProgressEvents();
    }

    @Override
    public void onPageStart() {
        // Example: onPageEnd at 1000 ms and then onPageStart at 6000 ms send stay_time "5000" and
        // reset the timer to 0, so a second call reports nothing.
        if (stayStartTime != 0) {
            AnalyticsTracker.getInstance().trackEvent("social", "stay", "none", "stay_time", String.valueOf(System.currentTimeMillis() - stayStartTime));
            stayStartTime = 0;
        }
    }

    @Override
    public void onPageEnd() {
        stayStartTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_myzone) {
            if (!CommonUtils.isNetworkAvailable(getActivity())) {
                CommonUtils.showNetworkErrorDialog((Context) getActivity());
            } else if (!User.isLoggedIn()) {
                LoginActivity.start((Context) getActivity(), (FragmentSpec) null);
            } else {
                PredictionNavigator.openSpecialistForUser(getActivity(), User.getCurrent());
            }
        }
    }

    /**
     * The null checks make these calls do nothing until onCreateView has built the presenter and
     * the pager.
     */
    public void trackCurrentTab() {
        if (exposureTracker != null) {
            exposureTracker.refreshCurrentFragment(fragments, currentTabIndex);
        }
    }

    /**
     * Asks the presenter to reset the pager's pages and then re-reports the current tab. The
     * attention page triggers this from its empty-state button.
     */
    public void resetPageTracking() {
        if (viewPager != null && exposureTracker != null) {
            exposureTracker.resetPage(fragments, viewPager);
            trackCurrentTab();
        }
    }

    /**
     * Moves to a page through the presenter's no-animation switch, unlike onTabSelected, which
     * uses switchPage.
     */
    public void onPageChanged(int position) {
        if (exposureTracker != null) {
            exposureTracker.switchPageNoAnim(position, fragments, viewPager);
        }
    }

    @Override
    public void notifyEvent(int type, Object param, Object sender) {

    }

    @Override
    public void notifyError(int type, Object param, Object sender) {
    }

    @Override
    public Context getContext2() {
        return getActivity();
    }

    public FragmentBase asFragmentBase() {
        return this;
    }

    /**
     * Runs on the main thread, called by the RxBus subscription for "start" and "end".
     */
    public void onLoadStart() {
        showProgress();
    }

    public void onLoadEnd() {
        hideProgress();
    }
}
