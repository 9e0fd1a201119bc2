/*
 * Shows a user's profile page with four tabs and a header button that either follows the user or
 * edits one's own profile. The page is keyed by a user id read from the "config" bundle that
 * createConfig builds. onCreate reads that bundle, builds the views and tab pager, then asks
 * LoginManager for the profile with action 0. The follow toggle goes through MangoApi with action
 * 1, and both answers come back through onSuccess and onError, which switch on that action number.
 * A String subscription on RxBus refetches the profile whenever "sign" is posted and is dropped in
 * onDestroy.
 */
package com.pelmebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.fragment.FansFollowFragment;
import com.pelmebex.common.fragment.UserInfoFragment;
import com.pelmebex.common.fragment.WangCaiInformationChildFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.PageUiHelper;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.login.LoginManager;
import com.pelmebex.scoremall.CreditActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;

import org.json.JSONObject;

/**
 * 专家详情页面
 */
public class SpecialistActivity extends ActivityBase implements View.OnClickListener, ResultCallback {

    /**
     * Tab type codes handed to the pager fragments through addPage; the article page gets its code
     * under "type", the others under "type_key".
     */
    public static final int SPECIALIST_TYPE_PREDICTION = 101;
    public static final int SPECIALIST_TYPE_DYNAMIC = 102;
    public static final int SPECIALIST_TYPE_ARTICLE = 106;//文章
    public static final int SPECIALIST_TYPE_AWARD = 103; //获奖情况
    public static final int SPECIALIST_TYPE_POST = 104;//帖子
    public static final int SPECIALIST_TYPE_REWARD = 105;//打赏
    /**
     * Request code for the profile editor opened from the header button; onActivityResult matches
     * on it to refresh the title and avatar.
     */
    private static final int USER_ICON_RESULT = 3001;

    /**
     * Keys of the config bundle built by createConfig and read back in initConfig.
     */
    public static final String IK_USERID = "ik_userid";
    public static final String IK_USER_NAME = "ik_user_name";
    public static final String IK_USER_IOCN = "ik_user_icon";
    public static final String IK_TAB_INDEX = "ik_tab_index";

    private String mUserID;
    private String mUserName;
    private int mTabIndex;
    private String mUserIcon;
    /**
     * True only when a user is logged in and their id equals mUserID; it switches the header
     * button between edit and follow.
     */
    private boolean mIsMe;
    /**
     * Follow state of the viewed user, set from the profile response and flipped only after a
     * successful follow or unfollow request.
     */
    private boolean mIsLiked;
    /**
     * Fans count as last shown, kept so a follow toggle can shift the display by one without
     * refetching.
     */
    private int curFans;
    private PageUiHelper mBaseActivityFragmentUtil;

    private TextView tvPraise;
    private TextView tvFans;
    private TextView tvDesc;
    private HeadPortraitView icon;
    private ImageView mIvBack;
    private TextView pageHeaderPraise;
    private CollapsingToolbarLayout mCollapsingToolBar;
    private Toolbar mToolbar;
    private TabLayout tabLayout;
    private Disposable mDisposable;
    private AppBarLayout mAppBarLayout;
    private LinearLayout mLlPraiseCount;
    private LinearLayout mLlFansCount;

    /**
     * Time of the last onResume in milliseconds; onPause subtracts it to get the stay time, then
     * resets it to 0.
     */
    private long mStaticsRecordTime = 0;//埋点使用

    /**
     * Name of the TabLayout field that setIndicator reads by reflection.
     */
    private String mStringTabStrip = "mTabStrip";


    /**
     * Builds the bundle this activity expects under the intent extra "config". An empty or null
     * userID makes the page fall back to the logged-in user, and tabIndex selects the starting
     * tab, 0 to 3 for the four pages.
     */
    public static Bundle createConfig(String userID, String iconUrl, String name, int tabIndex) {
        final Bundle config = new Bundle();
        config.putString(IK_USERID, userID);
        config.putString(IK_USER_NAME, name);
        config.putString(IK_USER_IOCN, iconUrl);
        config.putInt(IK_TAB_INDEX, tabIndex);
        return config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pageName is the label sent with click analytics in onClick, while getPageName returns a
        // separate key used for stay-time tracking.
        pageName = "个人主页";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialist);
        // initConfig runs first because setupViewPager passes mUserID, mUserName and mUserIcon
        // into the tab fragments, and initData needs the resolved user id.
        initConfig();
        initView();
        initData();
        registAttendBus();
    }

    private void registAttendBus() {
        // Every String posted on the bus reaches this consumer, including "attention" and the user
        // id that this activity posts itself, but only "sign" triggers a refetch. Delivery is
        // moved to the main thread because the fetch callback updates views.
        mDisposable = RxBus.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String msgEvent) throws Exception {
                        if ("sign".equals(msgEvent)) {
                            initData();
                        }
                    }
                });
    }

    private void dispose() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    private void initData() {
        // Action 0 tags this request so onSuccess parses its answer as profile data.
        LoginManager.getInstance().fetchUserInfo(0, this, mUserID);
    }

    @Override
    public String getPageName() {
        return "my_profile";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted so setIndicator runs after the tab views exist; tabLayout was already assigned by
        // initView during onCreate.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getPageName())) {
            mStaticsRecordTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageName())) {
            // Sends the milliseconds elapsed since onResume as a string; for example, resuming at
            // 1000 and pausing at 4500 sends "3500".
            AnalyticsTracker.getInstance().trackEvent(getPageName(), "stay", "none", "stay_time", String.valueOf(System.currentTimeMillis() - mStaticsRecordTime));
            mStaticsRecordTime = 0;
        }
    }

    private void initConfig() {
        // Precondition: the intent must carry the "config" bundle, otherwise config is null and
        // the next line throws.
        Bundle config = getIntent().getBundleExtra("config");
        mUserID = config.getString(IK_USERID);
        mUserName = config.getString(IK_USER_NAME);
        mUserIcon = config.getString(IK_USER_IOCN);
        mTabIndex = config.getInt(IK_TAB_INDEX);
        // The chosen tab index is also stored in preferences under the same key.
        PrefsManager.getInstance().putInt("ik_tab_index", mTabIndex);

        // With no id in the config the page shows the logged-in user's own profile; if nobody is
        // logged in, mUserID stays empty.
        if (TextUtils.isEmpty(mUserID)) {
            if (User.isLoggedIn()) {
                mUserID = User.getCurrent().id;
            }
        }

        if (User.getCurrent() != null) {
            // Stays false when nobody is logged in, so the header button then acts as a follow
            // toggle.
            mIsMe = User.getCurrent().id.equals(this.mUserID);
        }
    }

    private void initView() {
        findViews();
        // Loads whatever icon the caller passed, possibly empty; onSuccess fills in the server
        // icon only when this one was empty.
        icon.loadImage(mUserIcon, false);
        if (!TextUtils.isEmpty(mUserName)) {
            mCollapsingToolBar.setTitle(mUserName);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With four pages, a limit of 3 keeps every tab fragment alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setListener();

    }

    private void setListener() {
        tvFans.setOnClickListener(this);
        tvPraise.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        pageHeaderPraise.setOnClickListener(this);
        mLlPraiseCount.setOnClickListener(this);
        mLlFansCount.setOnClickListener(this);
    }

    private void findViews() {
        icon = (HeadPortraitView) findViewById(R.id.icon);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvFans = (TextView) findViewById(R.id.tv_fans_count);
        tvPraise = (TextView) findViewById(R.id.tv_praise_count);
        pageHeaderPraise = ((TextView) findViewById(R.id.page_header_praise));
        mCollapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mLlPraiseCount = (LinearLayout) findViewById(R.id.ll_praise_count);
        mLlFansCount = (LinearLayout) findViewById(R.id.ll_fans_count);

    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragments are created up front and kept by the adapter, so each one's arguments capture
        // mUserName and mUserIcon as known from the config at this moment, not values loaded
        // later.
        PagerTabAdapter adapter = new PagerTabAdapter(getSupportFragmentManager());
        adapter.addPage(new SpecialistFragment(), "预测", SPECIALIST_TYPE_PREDICTION);
        adapter.addPage(new SpecialistFragment(), "动态", SPECIALIST_TYPE_DYNAMIC);
        adapter.addPage(new WangCaiInformationChildFragment(), "文章", SPECIALIST_TYPE_ARTICLE);
        adapter.addPage(new SpecialistFragment(), "打赏", SPECIALIST_TYPE_REWARD);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(mTabIndex);
    }

    @Override
    public void onSuccess(int action, Object data, Object extra) {
        switch (action) {
            case 0:
                // Expects a JSON object shaped as data.profile and data.user; a missing "data"
                // object makes optJSONObject return null and the chained call throws.
                JSONObject obj = (JSONObject) data;
                final UserProfile userProfile = UserProfile.fromJson(obj.optJSONObject("data").optJSONObject("profile"));
                UserInfo userInfo = UserInfo.fromJson(obj.optJSONObject("data").optJSONObject("user"));
                // Only sets the flag; a profile reporting not followed leaves mIsLiked as it was.
                if (userInfo.isFollowed()) {
                    mIsLiked = true;
                }
                pageHeaderPraise.setVisibility(View.VISIBLE);
                // Other viewers see a follow label that dims once followed; on one's own page the
                // same view becomes an edit button, handled in onClick.
                if (!mIsMe) { // 非个人打开
                    pageHeaderPraise.setText(mIsLiked ? "已关注" : " + 关注 ");
                    pageHeaderPraise.setSelected(mIsLiked);
                    int normalColor = getResources().getColor(R.color.white);
                    int selColor = getResources().getColor(R.color.color_8cffffff);
                    pageHeaderPraise.setTextColor(mIsLiked ? selColor : normalColor);
                } else { // 本人打开
                    pageHeaderPraise.setText("编辑");
                    pageHeaderPraise.setTextColor(getResources().getColor(R.color.white));
                }
                // Server icon and name are used only when the caller passed none, so values from
                // createConfig take precedence; a vTag of 1 is passed as true to loadImage.
                if (TextUtils.isEmpty(mUserIcon) && !TextUtils.isEmpty(userInfo.getIcon())) {
                    mUserIcon = userInfo.getIcon();
                    icon.loadImage(mUserIcon, userInfo.getVTag() == 1);
                }
                if (TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(userInfo.getName())) {
                    mUserName = userInfo.getName();
                    mCollapsingToolBar.setTitle(mUserName);
                }

                if (!TextUtils.isEmpty(userProfile.getDescription())) {
                    CommonUtils.setVisibilityOf(tvDesc, View.VISIBLE);
                    tvDesc.setText(userProfile.getDescription());
                } else {
                    CommonUtils.setVisibilityOf(tvDesc, View.GONE);
                }
                tvFans.setText(String.valueOf(userProfile.getFansCount()));
                curFans = userProfile.getFansCount();
                tvPraise.setText(String.valueOf(userProfile.getPraiseCount()));
                tvDesc.setVisibility(TextUtils.isEmpty(userProfile.getDescription()) ? View.GONE : View.VISIBLE);
                pageHeaderPraise.setEnabled(true);
                break;
            case 1:
                // Re-enabled because onClick disabled the button while the follow request was in
                // flight.
                pageHeaderPraise.setEnabled(true);
                boolean isLiked = mIsLiked;
                JSONObject jObj = (JSONObject) data;

                // Status 0 means the toggle succeeded; a null body or any other status keeps the
                // old state and shows a failure toast. Example: with curFans 10 and not followed,
                // a successful follow sets mIsLiked true and shows 11.
                if (jObj != null && jObj.optInt("status", -1) == 0) {
                    CommonUtils.showToast(isLiked ? "已取消关注" : "关注成功", this);
                    isLiked = !isLiked;
                    RxBus.getInstance().post(mUserID);
                    mIsLiked = isLiked;
                    curFans = mIsLiked ? curFans + 1 : curFans - 1;
                    tvFans.setText("" + curFans);
                } else {
                    CommonUtils.showToast(isLiked ? "未取消关注" : "关注失败", this);
                }

                // The label refresh and the "attention" post run on both success and failure, so
                // the label always matches the final isLiked.
                pageHeaderPraise.setText(isLiked ? " 已关注 " : " + 关注 ");
                pageHeaderPraise.setSelected(isLiked);
                int normalColor = getResources().getColor(R.color.white);
                int selColor = getResources().getColor(R.color.color_8cffffff);
                pageHeaderPraise.setTextColor(isLiked ? selColor : normalColor);
                RxBus.getInstance().post("attention");

                break;
            default:
                break;
        }

    }

    @Override
    public boolean onError(int action, Object data, Object extra) {
        super.onError(action, data, extra);
        // Action 1 is the follow request whose button onClick disabled; it is re-enabled so the
        // user can retry, and returning true reports the error as handled.
        if (action == 1) {
            pageHeaderPraise.setEnabled(true);
        }
        hideProgressDialog();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the RxBus subscription so no refetch reaches a destroyed activity.
        dispose();
        hideProgressDialog();
    }

    private PageUiHelper baseUtil() {
        if (mBaseActivityFragmentUtil == null) {
            mBaseActivityFragmentUtil = new PageUiHelper();
        }
        return mBaseActivityFragmentUtil;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The title is refreshed from the current user whatever the result code, while the avatar
        // reloads only on RESULT_OK.
        if (requestCode == USER_ICON_RESULT) {
            if (mIsMe) {
                mUserName = LoginManager.getInstance().getCurrentUser().name;
                mCollapsingToolBar.setTitle(mUserName);
            }

            //修改了图标
            if (resultCode == ActivityBase.RESULT_OK) {
                icon.loadImage(LoginManager.getInstance().getCurrentUser().icon, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_header_praise) {
            if (mIsMe) {
                Bundle config = new Bundle();
                config.putParcelable("user", LoginManager.getInstance().getCurrentUser());
                // Opens the profile editor with the current user; its result comes back to
                // onActivityResult under USER_ICON_RESULT.
                FragmentLauncher.launchForResult(this, USER_ICON_RESULT, UserInfoFragment.class, config);
            } else {
                // Disabled until onSuccess or onError handles action 1, so no second toggle is
                // sent while one is pending; the request asks for the opposite of the current
                // mIsLiked.
                pageHeaderPraise.setEnabled(false);
                MangoApi.getInstance().setFollowUser(1, this, mUserID, !mIsLiked);
            }
        } else if (id == R.id.ll_fans_count) {
            // The boolean picks the list: true from the fans block, false from the praise block.
            FansFollowFragment.launch(this, true, mUserID, mIsMe);
        } else if (id == R.id.ll_praise_count) {
            if (User.getCurrent() != null && User.getCurrent().getUserInfo() != null) {
                // The click event is sent only when a current user with user info exists; the
                // navigation below happens either way.
                Analytics.instance.trackElementClick(pageName, "关注按钮", new String[]{"用户名", User.getCurrent().getUserInfo().getName()});
            }
            FansFollowFragment.launch(this, false, mUserID, mIsMe);
        } else if (id == R.id.iv_back) {
            finish();
        }


    }

    /**
     * 重新设置指示器长度
     */
    public void setIndicator(TabLayout tabs) {
        // Reads TabLayout's private tab strip through getDeclaredField on the runtime class, which
        // finds the field only when that exact class declares it.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField(mStringTabStrip);
            tabStrip.setAccessible(true);

            LinearLayout llTab = null;

            llTab = (LinearLayout) tabStrip.get(tabs);
            int marginDip = 15;
            // 15dp converted to pixels once and applied as left and right margin of every tab.
            int margin = CreditActivity.dip2px(getApplicationContext(), marginDip);

            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 makes the tabs share the strip equally; the margins then
                // narrow each tab by 15dp on both sides.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                params.leftMargin = margin;
                params.rightMargin = margin;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Holds fragments and titles in the order addPage was called; getItem returns those same
     * instances rather than creating new ones.
     */
    class PagerTabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public PagerTabAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addPage(Fragment fragment, String title, int type) {
            fragments.add(fragment);
            titles.add(title);

            Bundle args = new Bundle();
            // The article fragment takes "type", "user_id" and "title", while the other pages take
            // "type_key", "id", "name" and "icon".
            if (type == SPECIALIST_TYPE_ARTICLE) {
                args.putInt("type", SPECIALIST_TYPE_ARTICLE);
                args.putString("user_id", mUserID);
                args.putString("title", "名家专栏");
            } else {
                args.putInt("type_key", type);
                args.putString("id", mUserID);
                args.putString("name", mUserName);
                args.putString("icon", mUserIcon);
            }
            // Arguments are attached here, before the adapter hands the fragment to the
            // FragmentManager, as Android requires.
            fragment.setArguments(args);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
