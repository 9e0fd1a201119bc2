/*
 * Builds and drives a personal-area screen: the current user's name, avatar and rmb, jifen and
 * caibi balances, a message-count badge, menu entries switched by SysInfo flags, ad banners and a
 * monthly sign-in dialog. The fragment registers with LoginManager and AdOnlineSettings in
 * onCreateView and unregisters in onDestroy, so login events arrive through onEvent and ad changes
 * through onAdSettingsChanged. Network requests carry integer tags, and their answers come back
 * through the shared onSuccess and onError, which switch on the tag. Sign-in data parsed from tag
 * 1003 is kept in fields that showSignDialog, setupCalendar and applySignState read later. The
 * sign button's own request fills newSignedState for the follow-up dialogs, and each of those
 * dialogs ends in markSignedToday.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.adapter.SignCalendarAdapter;
import com.pelmebex.common.model.ConfigBean;
import com.pelmebex.common.model.CountHolder;
import com.pelmebex.common.model.DrawDetail;
import com.pelmebex.common.util.CollectionUtils;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.DataCallback;
import com.pelmebex.core.callback.RefreshListener;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.datahandler.VolleyErrorUserWithUserVisibleMessage;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppLauncher;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.SignCalendarView;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.scoremall.CreditActivity;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

/**
 * 我的(个人资料)
 */
public class MyZoneFragment extends FragmentBase implements OnClickListener, RefreshListener, DataCallback, ResultCallback {
    /**
     * Inflated layout root; every view lookup outside the sign dialogs goes through it, so it must
     * be set before any helper below runs.
     */
    private View rootView;

    /**
     * Reused across openings; showSignDialog replaces its content view each time, so the dialog
     * widget fields always point into the latest inflated layout.
     */
    private Dialog signDialog;
    /**
     * Tier from the last sign-button response; 20 sends the result dialog's OK tap to
     * showMonthlyReward, and any other value sends it to showCongratsDialog.
     */
    private int jifenTier = 0;
    /**
     * Set from the tag 1003 response; true disables the dialog's sign button and skips the balance
     * refetch when the dialog is closed.
     */
    private boolean signedToday;
    /**
     * Server timestamp from tag 1003, used for the calendar date, the month titles and today's
     * cell.
     */
    private long serverTime;
    /**
     * Widgets inside the sign dialog, assigned in showSignDialog and null until it first runs.
     */
    private ImageView dialogCloseBtn, img1, img2, recommendHoleIv;
    private SignCalendarView calendarView;
    private TextView msgTipView, attendBtn, hasAttendBtn, monthTv, tv3Days, tv10Days, tv15Days, tv20Days, tvJifen20,
            tvJifen100, tvJifen200, tvJifen400, tvInstructions, progressTv, monthTitleTv, signAllDayTv, adTxt;
    private RelativeLayout rllyDay0, rllyDay1, rllyDay2, rllyDay3;
    private LinearLayout adLayout;
    private View progressView;
    /**
     * Measured pixel width of the progress bar, recorded once the dialog has been laid out.
     */
    private int progressWidth;
    /**
     * Four slots, one per reward tier. signedState holds each entry's number from tag 1003,
     * newSignedState the same from the sign button's response, and signDayRewards each entry's day
     * count; applySignState pairs them by index. signedDays lists the days of the month already
     * signed and stays null until the first 1003 response.
     */
    private int[] signedState = new int[4], newSignedState = new int[4], signedDays, signDayRewards = new int[4];
    private Button integralBtn;
    /**
     * Instructions and tier labels parsed from the last 1003 response; instructionText starts
     * empty, so the dialog shows no instructions before any response.
     */
    private String instructionText = "", jifenReward0, jifenReward1, jifenReward2, jifenReward3;
    private int cycleDays0, cycleDays1, cycleDays2, cycleDays3;
    private LoginManager loginManager;
    /**
     * Calendar cells built by setupCalendar; markSignedToday indexes it by day of month minus one.
     */
    private List<CountHolder> dayList;
    private boolean jifenMallRequested;
    /**
     * Ads of the ATTEND type, reloaded by setupMessageAndAds and shown inside the sign dialog by
     * refreshSignAd; may be null.
     */
    private ArrayList<AdItem> adItems;
    /**
     * Profile from the last tag 1004 response; null until then, which is why the jifen entry falls
     * back to false for attended.
     */
    private User user;
    /**
     * Cleared by onError when the 1003 request fails with a user-visible message not containing
     * "60000". While it is false, tapping an attend button refetches instead of opening the
     * dialog, and the next 1003 success sets it back and opens the dialog.
     */
    private boolean signDataValid = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myzone, container, false);
        initBackButton(rootView);

        // The attend buttons must be found before refreshUserState, because toggleLoginView
        // changes their visibility.
        msgTipView = (TextView) rootView.findViewById(R.id.msg_tip_view);
        attendBtn = (TextView) rootView.findViewById(R.id.btn_attend);
        hasAttendBtn = (TextView) rootView.findViewById(R.id.btn_has_attend);
        // Assigned before setupMessageAndAds and refreshUserState, which both call it; adding this
        // fragment as a listener routes login events to onEvent.
        loginManager = LoginManager.getInstance();
        loginManager.addListener(this);
        setupMessageAndAds();
        // Makes this fragment the click handler for these ids; onClick tells them apart by view
        // id.
        CommonUtils.setClickListenerAll(rootView, this, new int[]{R.id.master, R.id.feedback, R.id.btn_attend, R.id.touch_area, R.id.item_caibi, R.id.item_jifen, R.id.item_rmb, R.id.numbers,
                R.id.more, R.id.jifen_mall, R.id.predict_taocan, R.id.edit_info, R.id.btn_has_attend});

        refreshUserState();
        CommonUtils.setChildVisibility(rootView, R.id.numbers, SysInfo.showNumberLibrary ? View.VISIBLE : View.GONE);
        CommonUtils.setChildVisibility(rootView, R.id.master, SysInfo.showMaster ? View.VISIBLE : View.GONE);
        CommonUtils.setChildVisibility(rootView, R.id.predict_taocan, SysInfo.showPlans ? View.VISIBLE : View.GONE);

        // For this one install channel the jifen mall entry is hidden whatever showJifenMall says;
        // the tab list below still follows the flag.
        if ("huawei".equals(SysInfo.installChannelDefault)) {// 华为定制渠道
            CommonUtils.setChildVisibility(rootView, R.id.jifen_mall, View.GONE);
        } else {
            CommonUtils.setChildVisibility(rootView, R.id.jifen_mall, SysInfo.showJifenMall ? View.VISIBLE : View.GONE);
        }
        CommonUtils.setChildVisibility(rootView, R.id.tab_list, SysInfo.showJifenMall ? View.VISIBLE : View.GONE);
        // The rmb item and its padding show only when the package name is empty or equals the one
        // named here; any other package hides both.
        boolean shouldShowRmb =
                TextUtils.isEmpty(SysInfo.packageName) || SysInfo.packageName.equals("com.pelmebex.doubleball");
        CommonUtils.setChildVisibility(rootView, R.id.item_rmb, shouldShowRmb ? View.VISIBLE : View.GONE);
        CommonUtils.setChildVisibility(rootView, R.id.second_padding, shouldShowRmb ? View.VISIBLE : View.GONE);

        loadBannerAds();
        // Created once here; the dialog_close branch of onClick and showSignDialog rely on it
        // being non-null.
        signDialog = new Dialog(getActivity(), R.style.common_dialog);
        // Pairs with removeListener in onDestroy; each settings change calls onAdSettingsChanged,
        // which rebuilds the banners.
        AdOnlineSettings.getInstance().addListener(this);

        return rootView;
    }

    /**
     * Chooses the logged-in or logged-out layout from LoginManager's current user; when a user
     * exists, bindUser also starts the balance and profile requests.
     */
    private void refreshUserState() {
        if (loginManager.getCurrentUser() == null) {
            toggleLoginView(true);
        } else {
            bindUser(loginManager.getCurrentUser());
            toggleLoginView(false);
        }
    }

    /**
     * Wires the message-center entry, requests sign-in status under tag 1003 when a user is logged
     * in, and reloads the ATTEND ads. It runs at creation, after tag 1004, when the dialog closes
     * and when the sign data is invalid, so each call sends a fresh 1003 request.
     */
    private void setupMessageAndAds() {
        rootView.findViewById(R.id.xiaoxizhongxin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("MINE_MESSAGE", getActivity());
                Analytics.instance.trackClick("", "我的消息");
                AnalyticsTracker.getInstance().trackEvent("my", "click", "message_center");
                // Logged-out users go to LoginActivity, with the message center given as the page
                // to open after login.
                if (!User.isLoggedIn()) {
                    LoginActivity.start(MyZoneFragment.this.getActivity(), new FragmentSpec(MessageCenterFragment.class));
                } else {
                    FragmentLauncher.launch(MyZoneFragment.this.getActivity(), MessageCenterFragment.class, null);
                }
            }
        });
        if (loginManager.getCurrentUser() != null) {
            // The answer arrives in onSuccess or onError under tag 1003.
            loginManager.fetchAttendStatus(1003, this);
        }
        adItems = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.ATTEND, null);
    }

    /**
     * Shows exactly one of the two attend buttons; onClick treats both the same.
     */
    private void setAttendState(boolean isAttended) {
        if (isAttended) {
            attendBtn.setVisibility(View.GONE);
            hasAttendBtn.setVisibility(View.VISIBLE);
        } else {
            attendBtn.setVisibility(View.VISIBLE);
            hasAttendBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Builds two ad areas. The wallet entry uses only the first WANGCAI_WALLET item and also needs
     * the channel check. The banner list inflates one row for each non-null PERSONAL_CENTER item.
     */
    private void loadBannerAds() {
        final ArrayList<AdItem> adItems = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.WANGCAI_WALLET, null);
        // The wallet entry and its padding are shown or hidden together.
        if (adItems != null && adItems.size() > 0 && AdOnlineSettings.getInstance().isChannelAllowed()) {
            final AdItem adItem = adItems.get(0);
            rootView.findViewById(R.id.item_rmb_package).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.third_padding).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.item_rmb_package).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.handleAdClick(getActivity(), adItem);
                }
            });
        } else {
            rootView.findViewById(R.id.item_rmb_package).setVisibility(View.GONE);
            rootView.findViewById(R.id.third_padding).setVisibility(View.GONE);
        }

        final ArrayList<AdItem> adItems2 = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.PERSONAL_CENTER, null);
        final LinearLayout ll_banner = (LinearLayout) rootView.findViewById(R.id.ll_banner);
        // Cleared first so repeated calls, such as from onAdSettingsChanged, do not stack duplicate
        // banners.
        ll_banner.removeAllViews();
        // The list is made visible whenever items exist, even if the channel check then adds no
        // rows.
        if (adItems2 != null && adItems2.size() > 0) {
            ll_banner.setVisibility(View.VISIBLE);
            for (int j = 0; j < adItems2.size(); j++) {
                final AdItem adItem = adItems2.get(j);
                if (adItem != null && AdOnlineSettings.getInstance().isChannelAllowed()) {
                    // Inflated with the application context and no parent, then attached through
                    // addView.
                    LinearLayout ll_item_banner = (LinearLayout) View.inflate(getActivity().getApplicationContext(), R.layout.ll_item_banner, null);
                    NetworkImageView img = (NetworkImageView) ll_item_banner.findViewById(R.id.img);
                    img.setImageUrl(adItem.imageUrl);

                    TextView title_item = (TextView) ll_item_banner.findViewById(R.id.title_item);
                    title_item.setText(adItem.title);
                    TextView text_item = (TextView) ll_item_banner.findViewById(R.id.text_item);
                    text_item.setText(adItem.description);
                    ll_banner.addView(ll_item_banner);
                    ((LinearLayout) ll_item_banner.findViewById(R.id.ll_item)).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            EventLogger.logEventWithValues("AD_CLICK", getActivity(), new String[]{"name", adItem.title});

                            // 防止快速重复点击
                            v.setEnabled(false);
                            // The Handler posts to the current thread's looper, so the view is
                            // enabled again about one second later on the UI thread.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    v.setEnabled(true);
                                }
                            }, 1000);

                            AnalyticsTracker.getInstance().trackEvent("my", "click", adItem.title);
                            CommonUtils.handleAdClick(getActivity(), adItem);
                        }
                    });
                }
            }
        } else {
            ll_banner.setVisibility(View.GONE);
        }
    }

    private void initBackButton(View rootView) {
        // The back button finishes the hosting activity.
        rootView.findViewById(R.id.page_header_back_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Time at which onPageEnd last ran; zero means no stay time is waiting to be reported.
     */
    private long resumeTime = 0;

    /**
     * Reports the milliseconds since the last onPageEnd as stay_time and resets the mark, so each
     * onPageEnd is reported at most once. For example, an end at 10000 and a start at 25000 report
     * 15000.
     */
    @Override
    public void onPageStart() {
        if (resumeTime != 0) {
            AnalyticsTracker.getInstance().trackEvent("my", "stay", "none", "stay_time", String.valueOf(System.currentTimeMillis() - resumeTime));
            resumeTime = 0;
        }
    }

    @Override
    public void onPageEnd() {
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        // onPageStart is called here to flush any pending stay time before the listeners are
        // removed.
        super.onDestroy();
        onPageStart();
        loginManager.removeListener(this);
        AdOnlineSettings.getInstance().removeListener(this);
    }

    /**
     * Starts the balance request (1002) and the profile request (1004), then fills name and avatar
     * from the given user at once; the 1004 answer later overwrites both.
     */
    private void bindUser(User user) {
        loginManager.fetchAccount(1002, this);
        loginManager.fetchMyInfo(1004, this);
        CommonUtils.setTextById(rootView, R.id.username, user.name);
        HeadPortraitView iconView = (HeadPortraitView) rootView.findViewById(R.id.icon);
        iconView.loadImage(user.icon, false);
    }

    @Override
    public void onClick(View v) {
        LoginManager loginManager = LoginManager.getInstance();
        Context context = v.getContext();
        int id = v.getId();
        if (id == R.id.touch_area) {
            if (loginManager.getCurrentUser() != null) {
                Analytics.instance.trackClick("", "我的—用户头像ICON");
                PredictionNavigator.openSpecialistForUser(getActivity(), loginManager.getCurrentUser());
            } else {
                LoginActivity.start(context, null);
            }
        } else if (id == R.id.predict_taocan) {
            Analytics.instance.trackClick("", "优惠套餐");
            AnalyticsTracker.getInstance().trackEvent("my", "click", "privilege_plan");
            // In the listed packages, or when shouldShowPrediction is true, the plans page opens
            // through openMyTaocan after a login check; elsewhere PlansFragment opens through
            // openIfLoggedIn.
            if ("fucaithreed.yuce".equals(SysInfo.packageName) || "com.xptool.predict".equals(SysInfo.packageName)
                    || "fucai3d.main".equals(SysInfo.packageName) || "wangcai.tuijian".equals(SysInfo.packageName)
                    || SysInfo.shouldShowPrediction() ) {
                LoginManager.getInstance().getCurrentUser();
                if (User.isLoggedIn()) {
                    EventLogger.logEvent("BAOYUEGUANGGAO", getContext());
                    CommonUtils.openMyTaocan(getActivity());
                } else {
                    LoginActivity.start(getActivity(), (FragmentSpec) null);
                }
            } else {
                loginManager.openIfLoggedIn(getActivity(), new FragmentSpec(PlansFragment.class));
            }
            EventLogger.logEvent("MINE_PACKAGE", getActivity());
        } else if (id == R.id.numbers) {
            AnalyticsTracker.getInstance().trackEvent("my", "click", "number_library");
            FragmentLauncher.launch(getContext(), MyNums2Fragment.class, null);
        } else if (id == R.id.master) {
            Analytics.instance.trackClick("", "我要发预测");
            // 该包名下直接打开，不检查双色球是否安装
            if (SysInfo.packageName.equals("com.pelmebex.wangcai") || !ensureDoubleballInstalled()) {
                AnalyticsTracker.getInstance().trackEvent("my", "click", "master_home");

                loginManager.openIfLoggedIn(context,
                        WebviewFragmentWithRefreshOnResume.newInstance(MangoApi.getInstance().getMasterLoginUrl("master_home_page_v1"),
                                "加载中...", true, true, true, false).put("ksenfp_c0032_", true)
                                .put("KUWTAST_c0032_", true).setFlag(false));
            }
        } else if (id == R.id.more) {
            Analytics.instance.trackClick("", "更多");
            AnalyticsTracker.getInstance().trackEvent("my", "click", "more");

            Intent intent = new Intent("com.pelmebex.flag.MORE");
            intent.setPackage(SysInfo.packageName);
            getActivity().startActivity(intent);
            EventLogger.logEvent("MINE_MORE", getActivity());
        } else if (id == R.id.item_caibi) {
            AnalyticsTracker.getInstance().trackEvent("my", "click", "coin_button");
            Analytics.instance.trackClick("", "我的日彩币");
            if (loginManager.getCurrentUser() == null) {
                LoginActivity.start(context, (FragmentSpec) null);
            } else {
                TextView textCaibi = (TextView) rootView.findViewById(R.id.text_caibi);
                // The shown balance text is passed on as a string, so the next page gets whatever
                // the last 1002 response or logout reset wrote.
                FragmentLauncher.launch(getContext(), new FragmentSpec(AccountCaibiFragment.class).put("caibi_amount", textCaibi.getText().toString()));
            }
            EventLogger.logEvent("MINE_COIN", getActivity());
        } else if (id == R.id.item_jifen) {
            Analytics.instance.trackClick("", "我的积分");
            AnalyticsTracker.getInstance().trackEvent("my", "click", "jifen_button");
            if (loginManager.getCurrentUser() == null) {
                LoginActivity.start(context, (FragmentSpec) null);
            } else {
                TextView textJifen = (TextView) rootView.findViewById(R.id.text_jifen);
                // attended comes from the tag 1004 profile and is false before that profile
                // arrives.
                FragmentLauncher.launch(getContext(), new FragmentSpec(AccountJifenFragment.class).put("attend", user == null ? false : user.attended)
                        .put("jifen_amount", textJifen.getText().toString()));
            }
            EventLogger.logEvent("MINE_SCORE", getActivity());
        } else if (id == R.id.item_rmb) {
            // Goes on only when ensureDoubleballInstalled returns false; elsewhere the tap
            // launches the other app or offers to download it.
            if (!ensureDoubleballInstalled()) {
                AnalyticsTracker.getInstance().trackEvent("my", "click", "money_button");
                if (loginManager.getCurrentUser() == null) {
                    LoginActivity.start(context, (FragmentSpec) null);
                } else {
                    TextView textRmb = (TextView) rootView.findViewById(R.id.text_rmb);
                    FragmentLauncher.launch(getContext(), new FragmentSpec(WithdrawDepositFragment.class).put("rmb_amount", textRmb.getText().toString()));
                }
            }
        } else if (id == R.id.btn_attend || id == R.id.btn_has_attend) {
            Analytics.instance.trackClick("", "签到按钮");
            if (loginManager.getCurrentUser() == null) {
                LoginActivity.start(context, (FragmentSpec) null);
            } else {

                // Without valid sign data the tap sends a fresh 1003 request instead; if
                // signDataValid was false, the 1003 success opens the dialog by itself.
                if (!signDataValid || signedDays == null) {
                    setupMessageAndAds();
                } else {
                    showSignDialog();
                }

            }
            EventLogger.logEvent("MINE_SIGN", getActivity());
        } else if (id == R.id.jifen_mall) {
            // 积分商城
            Analytics.instance.trackClick("", "积分商城");
            AnalyticsTracker.getInstance().trackEvent("my", "click", "jifen_mall");
            // Guards against sending several dbLogin requests from repeated taps. The flag is
            // cleared when the 1005 response opens the mall page or the request fails.
            if (!jifenMallRequested) {
                MangoApi.getInstance().dbLogin(1005, this, "");
                jifenMallRequested = true;
            }
            EventLogger.logEvent("MINE_STORE", getActivity());
        } else if (id == R.id.dialog_close) {
            // Closing refetches sign status and ads, and also the balances when today was not yet
            // signed and the network is up.
            signDialog.dismiss();
            setupMessageAndAds();
            if (!signedToday && CommonUtils.isNetworkAvailable(getActivity())) {
                LoginManager.getInstance().fetchAccount(1002, this);
            }
        } else if (id == R.id.feedback) {
            Analytics.instance.trackClick("", "联系日彩");
            AnalyticsTracker.getInstance().trackEvent("my", "click", "feedback");
            CommonUtils.openCustomerService(getContext());
            EventLogger.logEvent("MINE_FEEDBACK", getActivity());
        } else if (id == R.id.edit_info) {

            Bundle bundle = new Bundle();
            // The current user is passed as a Parcelable under "user".
            bundle.putParcelable("user", LoginManager.getInstance().getCurrentUser());
            FragmentLauncher.launch(getActivity(), UserInfoFragment.class, bundle);
            EventLogger.logEvent("MINE_EDIT", getActivity());
        }
    }

    /**
     * 当前应用不是双色球时，检查双色球App，未安装则提示用户下载。
     *
     * @return 当前应用不是双色球时return true，否则return false。
     */
    private boolean ensureDoubleballInstalled() {
        // Returns true in every package other than the one checked here, after trying to launch
        // that app; if the launch fails, a download prompt appears whose OK button opens the
        // market page. Returns false only inside that package, and callers go on only on false.
        if (!SysInfo.packageName.equals("com.pelmebex.doubleball")) {
            if (!AppLauncher.launchApp(getActivity(), "com.pelmebex.doubleball")) {
                DialogHelper.showDownloadConfirmDialog(getActivity(), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.btn_ok) {
                            AppLauncher.openMarket(getActivity(), "com.pelmebex.doubleball");
                        }
                    }
                }, "提示", "提现需要你下载《双色球》");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // Refreshes the badge from the stored count, and the balances under tag 1002 when online
        // and logged in.
        super.onResume();
        refreshMsgTip();

        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (User.isLoggedIn()) {
                LoginManager.getInstance().fetchAccount(1002, this);
            }
        }
    }

    /**
     * Opens CreditActivity with the URL from tag 1005 and fixed colors, then clears
     * jifenMallRequested so the mall can be requested again.
     */
    private void openCredit(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CreditActivity.class);
        intent.putExtra("navColor", "#d91d36");
        intent.putExtra("titleColor", "#ffffff");
        intent.putExtra("url", url);
        startActivity(intent);
        jifenMallRequested = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the page pauses with no logged-in user, this logs out through LoginManager, shows
        // the login layout and clears the cached flags.
        if (!User.isLoggedIn()) {
            LoginManager.getInstance().logout(getActivity());
            toggleLoginView(true);
            clearCachedFlags();
        }
    }

    /**
     * Overwrites the comment, thumb_up and notice cache entries with empty strings.
     */
    private void clearCachedFlags() {
        CacheUtils.putCacheString(getActivity().getApplicationContext(), "comment", "");
        CacheUtils.putCacheString(getActivity().getApplicationContext(), "thumb_up", "");
        CacheUtils.putCacheString(getActivity().getApplicationContext(), "notice", "");
    }

    @Override
    public void onEvent(int id, Object... args) {
        switch (id) {
            case 100:
                MangoApi.getInstance().getMqLen(0, new ResultCallback() {
                    @Override
                    public void onSuccess(int tag, Object result, Object data) {
                        JSONObject json = (JSONObject) result;
                        // The count is stored under key_msg_tip before refreshMsgTip reads it
                        // back; a missing "data" field stores 0, which hides the badge.
                        PrefsManager.getInstance().putInt("key_msg_tip", json.optInt("data", 0));
                        refreshMsgTip();
                    }

                    @Override
                    public boolean onError(int tag, Object result, Object data) {
                        return false;
                    }
                }, "all");

                bindUser((User) args[0]);
                toggleLoginView(false);
                break;
            case 101:
                msgTipView.setVisibility(View.GONE);
                toggleLoginView(true);
                setTextOf(rootView, R.id.text_rmb, "0");
                setTextOf(rootView, R.id.text_jifen, "0");
                setTextOf(rootView, R.id.text_caibi, "0");
                break;
            case 102:
                bindUser((User) args[0]);
                break;
        }
    }

    /**
     * The badge shows the stored count capped at "99+": for example 7 shows "7", 150 shows "99+"
     * and 0 hides it. It is hidden when logged out, and any exception is only printed.
     */
    private void refreshMsgTip() {
        try {
            if (!User.isLoggedIn()) {
                msgTipView.setVisibility(View.GONE);
            } else {
                int msgTip = PrefsManager.getInstance().getInt("key_msg_tip");
                msgTipView.setVisibility(msgTip > 0 ? View.VISIBLE : View.GONE);
                msgTipView.setText(msgTip > 99 ? "99+" : "" + msgTip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int tag, Object result, Object data) {
        switch (tag) {
            case 1002:
                // Balances missing from the data object show as "0".
                JSONObject json = ((JSONObject) result).optJSONObject("data");
                String rmb = json.optString("rmb", "0");
                String caibi = json.optString("caibi", "0");
                String jifen = json.optString("jifen", "0");
                setTextOf(rootView, R.id.text_rmb, rmb);
                setTextOf(rootView, R.id.text_jifen, jifen);
                setTextOf(rootView, R.id.text_caibi, caibi);
                break;

            case 1001:
                Logger.debug("request_log_out:", "server success!");
                break;
            case 1003:
                DrawDetail detail = (DrawDetail) result;
                signedToday = detail.isEnabled();
                serverTime = detail.getTimestamp();
                // Reset before rebuilding so tags from an earlier response are not repeated; each
                // tag ends with a newline.
                instructionText = "";
                for (int i = 0; i < detail.getTags().size(); i++) {
                    instructionText += detail.getTags().get(i) + "\n";
                }
                // Fills the four tier labels and day counts from entries 0 to 3, and per index the
                // signed number and day count that applySignState reads.
                for (int i = 0; i < detail.getEntries().size(); i++) {
                    jifenReward0 = detail.getEntries().get(0).getLabel();
                    jifenReward1 = detail.getEntries().get(1).getLabel();
                    jifenReward2 = detail.getEntries().get(2).getLabel();
                    jifenReward3 = detail.getEntries().get(3).getLabel();
                    cycleDays0 = detail.getEntries().get(0).getCount();
                    cycleDays1 = detail.getEntries().get(1).getCount();
                    cycleDays2 = detail.getEntries().get(2).getCount();
                    cycleDays3 = detail.getEntries().get(3).getCount();
                    signedState[i] = detail.getEntries().get(i).getNumber();
                    signDayRewards[i] = detail.getEntries().get(i).getCount();
                }
                // Copies the signed day numbers into a new array sized to the response.
                signedDays = new int[detail.getNumbers().size()];
                for (int j = 0; j < signedDays.length; j++) {
                    signedDays[j] = detail.getNumbers().get(j);
                }
                setAttendState(signedToday);
                // Opens the dialog when the previous 1003 attempt had failed, completing the tap
                // that triggered this refetch.
                if (!signDataValid) {
                    signDataValid = true;
                    showSignDialog();
                }
                break;
            case 1005:
                String addr = ((JSONObject) result).optString("data", "");
                openCredit(addr);
                break;
            case 1004:
                user = (User) result;
                // Also sends a new 1003 request and reloads the ATTEND ads.
                setupMessageAndAds();
                // Name and icon are copied into the shared current user so other screens read the
                // updated profile.
                User.getCurrent().name = user.name;
                User.getCurrent().icon = user.icon;
                CommonUtils.setTextById(rootView, R.id.username, user.name);
                HeadPortraitView iconView = (HeadPortraitView) rootView.findViewById(R.id.icon);
                iconView.loadImage(user.icon, false);
                break;
        }
    }

    private void setTextOf(View rootView, int id, String text) {
        CommonUtils.setTextById(rootView, id, text);
    }

    @Override
    public boolean onError(int tag, Object errorMsg, Object data) {
        switch (tag) {
            case 1001:
            case 1002:
            case 1003:
                if (tag == 1003) {
                    if (errorMsg instanceof VolleyErrorUserWithUserVisibleMessage) {
                        if (!((VolleyErrorUserWithUserVisibleMessage) errorMsg).getMessage().contains("60000")) {
                            signDataValid = false;
                        }
                    }
                }
                return true;
        }
        if (tag == 1005) {
            jifenMallRequested = false;
        }
        return super.onError(tag, errorMsg, data);
    }

    /**
     * true shows the login area, resets the avatar and leaves only the unsigned attend button
     * visible; false shows the user zone and leaves the buttons as they are.
     */
    private void toggleLoginView(boolean loggedout) {
        if (loggedout) {
            rootView.findViewById(R.id.userzone).setVisibility(View.GONE);
            rootView.findViewById(R.id.login).setVisibility(View.VISIBLE);
            attendBtn.setVisibility(View.VISIBLE);
            hasAttendBtn.setVisibility(View.GONE);
            HeadPortraitView iconView = (HeadPortraitView) rootView.findViewById(R.id.icon);
            iconView.reset();
        } else {
            rootView.findViewById(R.id.userzone).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.login).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the sign dialog from its layout each time, binding every widget field again, then
     * fills titles, tier labels and instructions from the last 1003 data. The progress bar width
     * is unknown until layout, so a one-shot global layout listener records it and then runs
     * applySignState(1). signedDays must be non-null here, because setupCalendar iterates over it.
     */
    public void showSignDialog() {
        signDialog.setContentView(R.layout.sign_dialog);
        monthTv = (TextView) signDialog.findViewById(R.id.month_tv);
        tv3Days = (TextView) signDialog.findViewById(R.id.tv_3tian);
        tv10Days = (TextView) signDialog.findViewById(R.id.tv_10tian);
        tv15Days = (TextView) signDialog.findViewById(R.id.tv_15tian);
        adTxt = (TextView) signDialog.findViewById(R.id.ad_txt);
        recommendHoleIv = (ImageView) signDialog.findViewById(R.id.iv_recommendeda_hole);
        adLayout = (LinearLayout) signDialog.findViewById(R.id.rl_recommendeda_ad);
        tv20Days = (TextView) signDialog.findViewById(R.id.tv_20tian);
        tvJifen20 = (TextView) signDialog.findViewById(R.id.tv_jifen20);
        tvJifen100 = (TextView) signDialog.findViewById(R.id.tv_jifen100);
        tvJifen200 = (TextView) signDialog.findViewById(R.id.tv_jifen200);
        tvJifen400 = (TextView) signDialog.findViewById(R.id.tv_jifen400);
        tvInstructions = (TextView) signDialog.findViewById(R.id.tv_instructions);
        progressView = signDialog.findViewById(R.id.progress_view);
        monthTitleTv = (TextView) signDialog.findViewById(R.id.tv_month_title);
        img1 = (ImageView) signDialog.findViewById(R.id.img1);
        img2 = (ImageView) signDialog.findViewById(R.id.img2);
        rllyDay0 = (RelativeLayout) signDialog.findViewById(R.id.rlly_0);
        rllyDay1 = (RelativeLayout) signDialog.findViewById(R.id.rlly_1);
        rllyDay2 = (RelativeLayout) signDialog.findViewById(R.id.rlly_2);
        rllyDay3 = (RelativeLayout) signDialog.findViewById(R.id.rlly_3);
        progressTv = (TextView) signDialog.findViewById(R.id.progress_tv);
        signAllDayTv = (TextView) signDialog.findViewById(R.id.sign_all_day);
        dialogCloseBtn = (ImageView) signDialog.findViewById(R.id.dialog_close);
        calendarView = (SignCalendarView) signDialog.findViewById(R.id.activity_main_cv);
        calendarView.setDate(TimeUtil.getCalendar(serverTime));
        integralBtn = (Button) signDialog.findViewById(R.id.integral_btn);
        progressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs only once for this dialog layout.
                progressView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                progressWidth = progressView.getMeasuredWidth();
                applySignState(1);
            }
        });
        // Only the month part is wrapped in a red font tag for Html.fromHtml.
        String title = "<font color = \"red\">" + TimeUtil.formatMonthTitle(serverTime) + "</font>" + "签到奖励";
        monthTv.setText(Html.fromHtml(title));
        monthTitleTv.setText(TimeUtil.formatMonthTitle(serverTime));
        tv3Days.setText(cycleDays0 + "天");
        tv10Days.setText(cycleDays1 + "天");
        tv15Days.setText(cycleDays2 + "天");
        tv20Days.setText(cycleDays3 + "天");
        tvJifen20.setText(jifenReward0);
        tvJifen100.setText(jifenReward1);
        tvJifen200.setText(jifenReward2);
        tvJifen400.setText(jifenReward3);
        tvInstructions.setText(instructionText);
        if (signedDays != null) {
            signAllDayTv.setText("已签到" + signedDays.length + "天");
        }
        dialogCloseBtn.setOnClickListener(this);
        setupCalendar();
        bindSignButton();
        refreshSignAd();
        signDialog.show();
    }

    /**
     * type 1 uses the state from tag 1003, and any other value uses the sign button's state. Each
     * tier whose state is 1 and whose day count is 3, 10, 15 or 20 is marked reached, and
     * progressTv is widened to its share of progressWidth; later tiers overwrite earlier widths.
     * For example, with progressWidth 700 and tiers 3 and 10 reached, the width ends at 300 plus 5
     * dp.
     */
    private void applySignState(int type) {
        int[] array;
        if (type == 1) {
            array = signedState;
        } else {
            array = newSignedState;
        }

        for (int i = 0; i < array.length; i++) {
            if (array[i] == 1 && signDayRewards[i] == 3) {// 3天奖励
                img1.setImageResource(R.drawable.jifen_sign_normal);
                tvJifen20.setTextColor(Color.WHITE);
                rllyDay0.setEnabled(false);
                setJifenTextWidth(progressTv, progressWidth / 8);
            } else if (array[i] == 1 && signDayRewards[i] == 10) {// 10天奖励
                img2.setImageResource(R.drawable.jifen_sign_normal);
                tvJifen100.setTextColor(Color.WHITE);
                rllyDay1.setEnabled(false);
                setJifenTextWidth(progressTv, progressWidth * 3 / 7);
            } else if (array[i] == 1 && signDayRewards[i] == 15) {// 15天奖励
                tvJifen200.setTextColor(Color.WHITE);
                rllyDay2.setEnabled(false);
                setJifenTextWidth(progressTv, progressWidth * 5 / 7);
            } else if (array[i] == 1 && signDayRewards[i] == 20) {// 20天奖励
                tvJifen400.setTextColor(Color.WHITE);
                rllyDay3.setEnabled(false);
                setJifenTextWidth(progressTv, progressWidth);
            }
        }
    }

    /**
     * Disables the button when today is already signed. Otherwise a tap sends the sign request
     * under tag 300; on success it stores the tier, copies each entry's number into newSignedState
     * and opens the result dialog.
     */
    private void bindSignButton() {
        disableSignButton(signedToday);
        if (integralBtn != null) {
            integralBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginManager.fetchNewAttend(300, new ResultCallback() {
                        @Override
                        public void onSuccess(int tag, Object result, Object data) {
                            Analytics.instance.trackClick("", "签到弹窗签到按钮");
                            ConfigBean bean = (ConfigBean) result;
                            String action = "";
                            if (bean.getTierInfo() != null) {
                                action = bean.getTierInfo().getTierTitle();
                                jifenTier = bean.getTierInfo().getTier();

                            }

                            if (bean.getDrawDetail() != null && bean.getDrawDetail().getEntries() != null) {
                                for (int i = 0; i < bean.getDrawDetail().getEntries().size(); i++) {
                                    newSignedState[i] = bean.getDrawDetail().getEntries().get(i).getNumber();
                                }
                            }
                            adLayout.setVisibility(View.VISIBLE);
                            showSignResult(bean.getPoints(), bean.getRemainingDays(), bean.getNextReward(), action);
                        }

                        @Override
                        public boolean onError(int tag, Object errorMsg, Object data) {
                            // Returning false means the dialog stays as it was.
                            return false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Only ever disables; a false argument leaves the button as inflated.
     */
    private void disableSignButton(boolean disable) {
        if (disable) {
            integralBtn.setEnabled(false);
            integralBtn.setText("已签到");
            integralBtn.setBackgroundResource(R.drawable.sign_bg_nurmal);
        }
    }

    /**
     * Each non-null item overwrites the text and click target, so the last non-null ATTEND ad is
     * the one shown; the layout is hidden when the list is null or empty.
     */
    private void refreshSignAd() {
        if (!CollectionUtils.isEmpty(adItems)) {
            adLayout.setVisibility(View.VISIBLE);
            for (int j = 0; j < adItems.size(); j++) {
                final AdItem adItem = adItems.get(j);
                if (adItem != null) {
                    adTxt.setText(adItem.title);
                    startBlink(recommendHoleIv);
                    adTxt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.handleAdClick(getActivity(), adItem);
                        }
                    });
                }
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fades from opaque to transparent in 500 ms and back again, repeating forever, so one full
     * blink takes one second.
     */
    private void startBlink(ImageView imageView) {
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0F);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(animation);
    }

    /**
     * The width is the given pixel value plus 5 dp converted to pixels; the padding values are raw
     * pixels.
     */
    public void setJifenTextWidth(TextView tv, float width) {
        RelativeLayout.LayoutParams numberParams =
                new RelativeLayout.LayoutParams((int) (CommonUtils.dpToPx(getActivity(), 5.0F) + width), RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(numberParams);
        tv.setPadding(0, 5, 0, 25);
    }

    /**
     * Builds 31 cells for days 1 to 31: count 2 for today, 1 for other days, and 0 for any day in
     * signedDays, which also overrides today. For example, today 12 with signedDays {3, 12} gives
     * indexes 2 and 11 the value 0 and the rest 1.
     */
    private void setupCalendar() {
        int today = TimeUtil.getDayOfMonth(serverTime);
        dayList = new ArrayList<CountHolder>();
        for (int i = 0; i < 31; i++) {
            CountHolder holder = new CountHolder();
            if (today == i + 1) {
                holder.setCount(2);
            } else
                holder.setCount(1);
            for (int j = 0; j < signedDays.length; j++) {
                if (signedDays[j] == i + 1) {
                    holder.setCount(0);
                }
            }
            dayList.add(holder);
        }
        SignCalendarAdapter adapter = new SignCalendarAdapter(dayList);
        calendarView.setAdapter(adapter);
    }

    /**
     * Marks today's cell as SIGNED, locks the button, shows one more signed day than the 1003 data
     * held, and replays tier progress from newSignedState. Each path through the result dialogs
     * ends here.
     */
    private void markSignedToday() {
        dayList.get(calendarView.getDayOfMonthToday() - 1).setCount(SignCalendarView.DayType.SIGNED.getValue());
        calendarView.refresh();
        integralBtn.setEnabled(false);
        integralBtn.setBackgroundResource(R.drawable.sign_bg_nurmal);
        integralBtn.setText("已签到");
        if (signedDays != null) {
            signAllDayTv.setText("已签到" + (signedDays.length + 1) + "天");
        }
        applySignState(2);
    }

    /**
     * Cannot be cancelled by the back key or an outside tap, so the OK button is the only way on,
     * and it picks the next step from action and jifenTier. The remaining-days line is left unset
     * when remainingDays is 0.
     */
    private void showSignResult(int points, final int remainingDays, final String jifen, final String action) {
        final Dialog signResultDialog = new Dialog(getActivity(), R.style.common_dialog);
        signResultDialog.setContentView(R.layout.dialog_sign_tv);
        signResultDialog.setCanceledOnTouchOutside(false);
        signResultDialog.setCancelable(false);
        TextView signContent = (TextView) signResultDialog.findViewById(R.id.content);
        TextView jifenContent = (TextView) signResultDialog.findViewById(R.id.jifen_content);
        Button btnOk = (Button) signResultDialog.findViewById(R.id.btn_ok);
        signContent.setText("+ " + points + " 积分");
        if (remainingDays != 0) {
            jifenContent.setText("再签到" + remainingDays + " 次" + "，可得" + jifen);
        }
        final String actionname = action;
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(action)) {
                    if (jifenTier == 20) {// 积分档次为20时弹出月度奖励
                        showMonthlyReward(actionname);
                    } else {// 其他档次弹出奖励提示
                        showCongratsDialog(actionname, remainingDays, jifen);
                    }
                } else {
                    markSignedToday();
                }
                signResultDialog.dismiss();
            }
        });
        signResultDialog.show();
    }

    /**
     * Shows the reward just earned and the next goal; OK marks today as signed.
     */
    private void showCongratsDialog(String action, int remainingDays, String jifen) {
        final Dialog congratsDialog = new Dialog(getActivity(), R.style.common_dialog);
        congratsDialog.setContentView(R.layout.dialog_sign_tv);
        TextView congratsContent = (TextView) congratsDialog.findViewById(R.id.content);
        TextView jifenContent = (TextView) congratsDialog.findViewById(R.id.jifen_content);
        Button btnOk = (Button) congratsDialog.findViewById(R.id.btn_ok);
        congratsContent.setText("恭喜您," + "获得 " + action);
        jifenContent.setText("再签到" + remainingDays + " 次" + "，可得" + jifen);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                markSignedToday();
                congratsDialog.dismiss();
            }
        });
        congratsDialog.show();
    }

    /**
     * Shown for tier 20 instead of the congratulations dialog; OK marks today as signed.
     */
    private void showMonthlyReward(String action) {
        final Dialog jifenDialog = new Dialog(getActivity(), R.style.common_dialog);
        jifenDialog.setContentView(R.layout.dialog_sign_tv);
        TextView jifenContent = (TextView) jifenDialog.findViewById(R.id.content);
        TextView jifenContentTip = (TextView) jifenDialog.findViewById(R.id.jifen_content);
        Button btnOk = (Button) jifenDialog.findViewById(R.id.btn_ok);
        jifenContent.setText("恭喜您获得" + action);
        jifenContentTip.setText("下个月再接再厉哟！");
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                markSignedToday();
                jifenDialog.dismiss();
            }
        });
        jifenDialog.show();
    }

    @Override
    public void onAdSettingsChanged() {
        loadBannerAds();
    }

}
