/*
 * Builds the personal-zone screen: a header with the signed-in user, balances and a message badge,
 * entry rows that open other screens or ads, and a monthly sign-in dialog with a reward calendar.
 * Login changes arrive through onEvent. Network replies arrive through onSuccess and onError,
 * keyed by request id: 1002 balances, 1003 sign-in status, 1004 profile and 1005 mall login. The
 * 1003 reply fills the shared sign-in fields (signed days, tier labels, day counts, reward flags,
 * server time) that showSignDialog, fillCalendar and highlightRewards later read, so the dialog
 * opens only once that data exists. Signing goes through request 300, whose reply leads through
 * one or two result dialogs to markSignedToday, and the fragment registers its listeners in
 * onCreateView and removes them in onDestroy.
 */
package com.pelmebex.kaijiangqixingcai;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.pelmebex.common.fragment.AboutFragment;
import com.pelmebex.common.fragment.AccountCaibiFragment;
import com.pelmebex.common.fragment.AccountJifenFragment;
import com.pelmebex.common.fragment.MessageCenterFragment;
import com.pelmebex.common.fragment.MyNums2Fragment;
import com.pelmebex.common.fragment.PlansFragment;
import com.pelmebex.common.fragment.UserInfoFragment;
import com.pelmebex.common.fragment.WithdrawDepositFragment;
import com.pelmebex.common.fragment.more.FeedbackItem;
import com.pelmebex.common.model.ConfigBean;
import com.pelmebex.common.model.CountHolder;
import com.pelmebex.common.model.DrawDetail;
import com.pelmebex.common.adapter.SignCalendarAdapter;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.CollectionUtils;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.DataCallback;
import com.pelmebex.core.callback.RefreshListener;
import com.pelmebex.core.datahandler.AppConfig;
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
import com.pelmebex.appinfo.ShareHelper;
import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;
import mango.common.action.campaign.StoreCampaign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own click listener for the header rows and the dialog close icon, its own login
 * listener, and its own callback for the numbered requests.
 */
public class MyZoneFragment extends FragmentBase implements View.OnClickListener, RefreshListener, DataCallback, ResultCallback {

  private User currentUser;
  private LoginManager loginManager;

  private TextView msgTipView, attendButton, hasAttendButton;
  private boolean requestingJifenMall;
  /**
   * Wall-clock time stored by onPageEnd; zero means nothing is pending, so onPageStart reports
   * each stored value at most once.
   */
  private long stayStartTime = 0L;
  private SignCalendarView signCalendarView;
  /**
   * Server timestamp from the 1003 reply; the dialog derives its month title, calendar month and
   * today's day from it, so it stays zero until that reply arrives.
   */
  private long currentTimeMillis;
  private Dialog signDialog;
  /**
   * Set from the 1003 reply; decides which header button shows, whether the dialog's sign button
   * starts disabled, and whether closing the dialog refetches balances.
   */
  private boolean hasSignedToday;
  private TextView monthTv;
  private TextView tv3Tian;
  private TextView tv10Tian;
  private TextView instructionsTv;
  private TextView tv15Tian;
  private TextView tv20Tian;
  private TextView jifen200Tv;
  private TextView jifen20Tv;
  private TextView jifen100Tv;
  private TextView jifen400Tv;
  /**
   * Days of the month already signed, copied from the 1003 reply; null until then, and the attend
   * button opens the dialog only once it is set.
   */
  private int[] signedDays;
  private String signInstructions = "";
  private TextView monthTitleTv;
  /**
   * Per-tier flags from the 1003 reply, indexed like tierDayCounts; highlightRewards(1) treats a
   * value of 1 as a reached tier.
   */
  private int[] rewardedFlags = new int[4];
  /**
   * Same layout as rewardedFlags but filled from the request 300 sign-in reply, and read by
   * highlightRewards(2) after signing.
   */
  private int[] rewardedFlags2 = new int[4];
  private int progressWidth;
  private View progressView;
  private TextView progressTv;
  private TextView signAllDayTv;
  private Button signButton;
  private ImageView img1;
  private ImageView img2;
  private String reward1;
  private String reward2;
  private String reward3;
  private String reward4;
  /**
   * Prize type from the sign-in reply; 20 routes the result to showPrizeDialog, any other value to
   * showSignedPrizeDialog.
   */
  private int signPrizeType = 0;
  private int signDayCount1;
  private int signDayCount2;
  private int signDayCount3;
  private int signDayCount4;
  /**
   * Day count for each of the four tiers; highlightRewards recognises only 3, 10, 15 and 20, so
   * tiers with other counts are never highlighted.
   */
  private int[] tierDayCounts = new int[4];
  /**
   * Cleared by onError when 1003 fails with a user-visible message lacking the checked code; while
   * false, tapping attend refetches status, and the next 1003 success re-enables signing and opens
   * the dialog itself.
   */
  private boolean signEnabled = true;
  private ArrayList<AdItem> attendAds;
  private LinearLayout adLayout;
  private TextView adTxt;
  private ImageView holeIv;
  private RelativeLayout rlly0;
  private RelativeLayout rlly1;
  private RelativeLayout rlly2;
  private RelativeLayout rlly3;
  /**
   * One holder per calendar slot built by fillCalendar, index 0 for day 1; markSignedToday updates
   * it in place.
   */
  private List<CountHolder> signDays;
  private ImageView dialogCloseIv;
  private View rootView;

  /**
   * Inflates and wires the screen. rootView and loginManager must be assigned before initHeader
   * and refreshLoginState, which read both. Optional rows are shown or hidden by SysInfo flags and
   * the package name. signDialog is created once here, and showSignDialog replaces its content on
   * every call.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_myzone, container, false);
    bindBackButton(rootView);
    msgTipView = (TextView) rootView.findViewById(R.id.msg_tip_view);
    attendButton = (TextView) rootView.findViewById(R.id.btn_attend);
    hasAttendButton = (TextView) rootView.findViewById(R.id.btn_has_attend);
    loginManager = LoginManager.getInstance();
    // Registers for the login events delivered to onEvent; removed again in onDestroy.
    loginManager.addListener(this);
    initHeader();
    CommonUtils.setClickListenerAll(rootView, this, new int[]{R.id.master, R.id.feedback, R.id.btn_attend, R.id.touch_area,
        R.id.item_caibi, R.id.item_jifen, R.id.item_rmb, R.id.numbers, R.id.more, R.id.jifen_mall,
        R.id.predict_taocan, R.id.edit_info, R.id.btn_has_attend, R.id.setting, R.id.share, R.id.mzone_about,
        R.id.mzone_love});
    refreshLoginState();

    CommonUtils.setChildVisibility(rootView, R.id.numbers, SysInfo.flagR ? View.VISIBLE : View.GONE);
    CommonUtils.setChildVisibility(rootView, R.id.master, SysInfo.flagP ? View.VISIBLE : View.GONE);
    CommonUtils.setChildVisibility(rootView, R.id.predict_taocan, SysInfo.flagV ? View.VISIBLE : View.GONE);
    // The mall row is hidden for one install channel and for this app's own package; elsewhere it
    // follows flagW, like the tab list below.
    if ("huawei".equals(SysInfo.installChannelDefault) || SysInfo.packageName.equals("com.pelmebex.kaijiangqixingcai")) {
      CommonUtils.setChildVisibility(rootView, R.id.jifen_mall, View.GONE);
    } else {
      CommonUtils.setChildVisibility(rootView, R.id.jifen_mall, SysInfo.flagW ? View.VISIBLE : View.GONE);
    }

    CommonUtils.setChildVisibility(rootView, R.id.tab_list, SysInfo.flagW ? View.VISIBLE : View.GONE);

    // flagX is true when the package name is empty or equals the named package; it controls the
    // cash row and its padding.
    boolean flagX = TextUtils.isEmpty(SysInfo.packageName) || SysInfo.packageName.equals("com.pelmebex.doubleball");
    CommonUtils.setChildVisibility(rootView, R.id.item_rmb, flagX ? View.VISIBLE : View.GONE);
    CommonUtils.setChildVisibility(rootView, R.id.second_padding, flagX ? View.VISIBLE : View.GONE);

    initBanners();

    signDialog = new Dialog(getActivity(), R.style.common_dialog);
    // Removed again in onDestroy; onAdSettingsChanged rebuilds the banners on this listener.
    AdOnlineSettings.getInstance().addListener(this);
    return rootView;
  }

  /**
   * Switches between the login prompt and the user area; with a user present, bindUser also starts
   * the balance and profile requests.
   */
  private void refreshLoginState() {
    if (loginManager.getCurrentUser() == null) {
      setLoggedOutState(true);
    } else {
      bindUser(loginManager.getCurrentUser());
      setLoggedOutState(false);
    }
  }

  /**
   * Wires the message-center entry, which asks signed-out users to log in first. Requests sign-in
   * status as 1003 when a user exists and re-reads the attend ads. It runs again after each 1004
   * reply, on the attend button when signing is disabled, and when the dialog closes, so each call
   * issues a fresh 1003 request.
   */
  private void initHeader() {
    rootView.findViewById(R.id.xiaoxizhongxin).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventLogger.logEvent("MINE_MESSAGE", getActivity());
        Analytics.instance.trackClick("", "我的消息");

        AnalyticsTracker.getInstance().trackEvent("my", "click", "message_center");

        if (!User.isLoggedIn()) {
          LoginActivity.start(getActivity(), new FragmentSpec(MessageCenterFragment.class));
        } else {
          FragmentLauncher.launch(getActivity(), MessageCenterFragment.class, null);
        }
      }
    });

    if (loginManager.getCurrentUser() != null) {
      loginManager.fetchAttendStatus(1003, this);
    }

    // attendAds is refreshed only here; onAdSettingsChanged rebuilds the banners but not this
    // list.
    attendAds = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.ATTEND, null);


  }

  /**
   * Shows exactly one of the two attend buttons; both lead to the same click branch.
   */
  private void setAttendState(boolean hasSigned) {
    if (hasSigned) {
      attendButton.setVisibility(View.GONE);
      hasAttendButton.setVisibility(View.VISIBLE);
    } else {
      attendButton.setVisibility(View.VISIBLE);
      hasAttendButton.setVisibility(View.GONE);
    }
  }

  /**
   * Fills the wallet entry and the banner rows. It may run more than once, from onCreateView and
   * from onAdSettingsChanged.
   */
  private void initBanners() {
    // The wallet row appears only when at least one wallet ad exists and the channel allows ads;
    // only the first item is used.
    ArrayList<AdItem> adItems =
        AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.WANGCAI_WALLET, null);
    if (adItems != null && adItems.size() > 0 && AdOnlineSettings.getInstance().isChannelAllowed()) {
      final AdItem adItem = adItems.get(0);
      rootView.findViewById(R.id.item_rmb_package).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.third_padding).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.item_rmb_package).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CommonUtils.handleAdClick(getActivity(), adItem);
        }
      });
    } else {
      rootView.findViewById(R.id.item_rmb_package).setVisibility(View.GONE);
      rootView.findViewById(R.id.third_padding).setVisibility(View.GONE);
    }

    ArrayList<AdItem> adItems1 =
        AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.PERSONAL_CENTER, null);
    LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_banner);
    // Clearing first keeps repeated calls from stacking duplicate banner rows.
    ll.removeAllViews();
    if (adItems1 != null && adItems1.size() > 0) {
      ll.setVisibility(View.VISIBLE);
      for (int i = 0; i < adItems1.size(); i++) {
        final AdItem adItem = adItems1.get(i);
        // The channel check runs per item, so a disallowed channel leaves the container visible
        // but empty.
        if (adItem != null && AdOnlineSettings.getInstance().isChannelAllowed()) {
          LinearLayout linearLayout =
              (LinearLayout) View.inflate(getActivity().getApplicationContext(),
                  R.layout.ll_item_banner, null);
          NetworkImageView img = (NetworkImageView) linearLayout.findViewById(R.id.img);
          img.setImageUrl(adItem.imageUrl, com.pelmebex.core.util.HttpInitializer.getInstance().getImageLoader());

          TextView text = (TextView) linearLayout.findViewById(R.id.title_item);
          text.setText(adItem.title);

          TextView text1 = (TextView) linearLayout.findViewById(R.id.text_item);
          text1.setText(adItem.text);

          ll.addView(linearLayout);

          ((LinearLayout) linearLayout.findViewById(R.id.ll_item)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              EventLogger.logEventWithValues("AD_CLICK", getActivity(), new String[]{"name", adItem.title});
              // Disabling the row for 1000 ms drops repeated taps during that window; the posted
              // runnable re-enables it.
              v.setEnabled(false);
              new Handler().postDelayed(new Runnable() {
                @Override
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
      ll.setVisibility(View.GONE);
    }
  }

  /**
   * The back button shows only when the arguments carry ik_need_btn_back as true; tapping it
   * finishes the hosting activity rather than popping the fragment.
   */
  protected void bindBackButton(View rootView) {
    boolean needBack = getArguments() != null && getArguments().getBoolean("ik_need_btn_back");
    rootView.findViewById(R.id.page_header_back_btn).setVisibility(needBack ? View.VISIBLE : View.GONE);
    rootView.findViewById(R.id.page_header_back_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
  }

  /**
   * Reports the milliseconds since onPageEnd stored stayStartTime, then resets it to zero so the
   * same interval is not sent twice; a stored 10000 with a current time of 25000 sends "15000".
   */
  @Override
  public void onPageStart() {
    if (stayStartTime != 0L) {
      AnalyticsTracker.getInstance().trackEvent("my", "stay", "none", "stay_time", String.valueOf(System.currentTimeMillis() - stayStartTime));
      stayStartTime = 0L;
    }
  }

  @Override
  public void onPageEnd() {
    stayStartTime = System.currentTimeMillis();
  }

  /**
   * Calls onPageStart to flush any pending interval, then unregisters both listeners added in
   * onCreateView.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    onPageStart();

    loginManager.removeListener(this);
    AdOnlineSettings.getInstance().removeListener(this);
  }

  /**
   * Shows the given user's name and icon at once, then requests balances (1002) and the profile
   * (1004); the 1004 reply overwrites name and icon with the server values.
   */
  private void bindUser(User user) {
    loginManager.fetchAccount(1002, this);
    loginManager.fetchMyInfo(1004, this);
    CommonUtils.setTextById(rootView, R.id.username, user.name);
    View imageView = rootView.findViewById(R.id.icon);
    ((HeadPortraitView) imageView).loadImage(user.icon, false);
  }

  /**
   * Dispatches on view id. Most branches send signed-out users to LoginActivity instead of the
   * target, and the balance screens receive the amount text currently displayed as an argument.
   */
  @Override
  public void onClick(View v) {
    LoginManager loginManager = LoginManager.getInstance();
    Context context = v.getContext();
    if (v.getId() == R.id.touch_area) {
      if (loginManager.getCurrentUser() != null) {
        Analytics.instance.trackClick("", "我的—用户头像ICON");
        PredictionNavigator.openSpecialistForUser(getActivity(), loginManager.getCurrentUser());
      } else {
        LoginActivity.start(context, null);
      }
    } else if (v.getId() == R.id.predict_taocan) {
      Analytics.instance.trackClick("", "优惠套餐");

      AnalyticsTracker.getInstance().trackEvent("my", "click", "privilege_plan");
      // Four listed packages, or a true shouldShowPrediction, open the plan page after a login
      // check; every other package goes through openIfLoggedIn with PlansFragment.
      if ("fucaithreed.yuce".equals(SysInfo.packageName)  || "com.xptool.predict".equals(SysInfo.packageName) ||
          "fucai3d.main".equals(SysInfo.packageName) || "wangcai.tuijian".equals(SysInfo.packageName) || SysInfo.shouldShowPrediction()) {
        LoginManager.getInstance().getCurrentUser();
        if(!User.isLoggedIn()) {
                LoginActivity.start(getActivity(), (FragmentSpec) null);
        }else {
                EventLogger.logEvent("BAOYUEGUANGGAO", getContext());
                CommonUtils.openMyTaocan(getActivity());
        }
      } else {
              loginManager.openIfLoggedIn(getActivity(), new FragmentSpec(PlansFragment.class));
      }
      EventLogger.logEvent("MINE_PACKAGE", getActivity());
    } else if (v.getId() == R.id.numbers) {
      AnalyticsTracker.getInstance().trackEvent("my", "click", "number_library");
      FragmentLauncher.launch(getContext(), MyNums2Fragment.class, null);
    } else if (v.getId() == R.id.master) {
      Analytics.instance.trackClick("", "我要发预测");
      // checkDoubleBall returns true for every package except its named one, so the branch
      // continues only in the two packages named here; elsewhere it stops after launching or
      // offering to download the other app.
      if (!SysInfo.packageName.equals("com.pelmebex.wangcai") && checkDoubleBall()) return;
      AnalyticsTracker.getInstance().trackEvent("my", "click", "master_home");
      loginManager.openIfLoggedIn(context, WebviewFragmentWithRefreshOnResume.newInstance(
          MangoApi.getInstance().getMasterLoginUrl("master_home_page_v1"), "加载中...",true, true, true, false).put("ksenfp_c0032_", true).put("KUWTAST_c0032_", true).setFlag(false));
    } else if (v.getId() == R.id.more) {
      Analytics.instance.trackClick("", "更多");
      AnalyticsTracker.getInstance().trackEvent("my", "click", "more");
      Intent intent = new Intent("com.pelmebex.flag.MORE");
      intent.setPackage(SysInfo.packageName);
      getActivity().startActivity(intent);
      EventLogger.logEvent("MINE_MORE", getActivity());
    } else if (v.getId() == R.id.item_caibi) {
      AnalyticsTracker.getInstance().trackEvent("my", "click", "coin_button");
      Analytics.instance.trackClick("", "我的旺彩币");
      if (loginManager.getCurrentUser() == null) {
        LoginActivity.start(context, (FragmentSpec) null);
      } else {
        FragmentLauncher.launch(getContext(), new FragmentSpec(AccountCaibiFragment.class)
            .put("caibi_amount", ((TextView) rootView.findViewById(R.id.text_caibi)).getText().toString()));
      }
      EventLogger.logEvent("MINE_COIN", getActivity());
    } else if (v.getId() == R.id.item_jifen) {
      Analytics.instance.trackClick("", "我的积分");
      AnalyticsTracker.getInstance().trackEvent("my", "click", "jifen_button");
      if (loginManager.getCurrentUser() == null) {
        LoginActivity.start(context, (FragmentSpec) null);
      } else {

        // The attend flag comes from the 1004 profile and stays false until that reply arrives.
        FragmentLauncher.launch(getContext(), new FragmentSpec(AccountJifenFragment.class)
            .put("attend", currentUser != null && currentUser.attended)
            .put("jifen_amount", ((TextView) rootView.findViewById(R.id.text_jifen)).getText().toString()));
      }
      EventLogger.logEvent("MINE_SCORE", getActivity());
    } else if (v.getId() == R.id.item_rmb) {
      if (checkDoubleBall()) return;
      AnalyticsTracker.getInstance().trackEvent("my", "click", "money_button");
      if (loginManager.getCurrentUser() == null) {
        LoginActivity.start(context, (FragmentSpec) null);
      } else {
        FragmentLauncher.launch(getContext(), new FragmentSpec(WithdrawDepositFragment.class)
            .put("rmb_amount", ((TextView) rootView.findViewById(R.id.text_rmb)).getText().toString()));
      }
    } else if (v.getId() == R.id.btn_attend || v.getId() == R.id.btn_has_attend) {
      Analytics.instance.trackClick("", "签到按钮");
      if (loginManager.getCurrentUser() == null) {
        LoginActivity.start(context, (FragmentSpec) null);
      } else {
        // Without sign-in data, or after a 1003 failure cleared signEnabled, the tap refetches
        // status instead of opening the dialog.
        if (signEnabled && signedDays != null) {
          showSignDialog();
        } else {
          initHeader();
        }
      }
      EventLogger.logEvent("MINE_SIGN", getActivity());
    } else if (v.getId() == R.id.jifen_mall) {
      Analytics.instance.trackClick("", "积分商城");
      AnalyticsTracker.getInstance().trackEvent("my", "click", "jifen_mall");
      // Blocks duplicate mall logins while one is pending; the flag is cleared in openCredit once
      // 1005 succeeds, or in onError when it fails.
      if (!requestingJifenMall) {
        MangoApi.getInstance().dbLogin(1005, MyZoneFragment.this, "");
        requestingJifenMall = true;
      }
      EventLogger.logEvent("MINE_STORE", getActivity());
    } else if (v.getId() == R.id.dialog_close) {
      // Closing refreshes sign-in status and, if not yet signed today and online, the balances.
      signDialog.dismiss();
      initHeader();
      if (!hasSignedToday && CommonUtils.isNetworkAvailable(getActivity())) {
        LoginManager.getInstance().fetchAccount(1002, this);
      }
    } else if (v.getId() == R.id.feedback) {
      Analytics.instance.trackClick("", "联系旺彩");
      AnalyticsTracker.getInstance().trackEvent("my", "click", "feedback");
      CommonUtils.openCustomerService(getContext());
      EventLogger.logEvent("MINE_FEEDBACK", getActivity());
    } else if (v.getId() == R.id.edit_info) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("user", LoginManager.getInstance().getCurrentUser());
      FragmentLauncher.launch(getActivity(), UserInfoFragment.class, bundle);

      EventLogger.logEvent("MINE_EDIT", getActivity());
    } else if (v.getId() == R.id.share) {
      ShareHelper.shareText(v.getContext(), "推荐一款软件，中千万大奖就得靠他，你看看: http://a.app.qq.com/o/simple.jsp?pkgname=" + SysInfo.packageName);
      EventLogger.logEventWithValues("SHARE_QIXINGCAI", getActivity(), new String[]{"type", "分享给朋友"});
    } else if (v.getId() == R.id.mzone_about) {
      FragmentLauncher.launch(v.getContext(), new FragmentSpec(AboutFragment.class));
      EventLogger.logEvent("MINE_ABOUT", getContext());
    } else if (v.getId() == R.id.mzone_love) {
      // Prefers the installed store package whose key matches the install channel; otherwise it
      // takes the first installed one met in the map's iteration order, which a HashMap does not
      // fix.
      String packageName = null;
      String noChannelPackName = null;
      HashMap<String, StoreCampaign> map = AppConfig.getInstance().campaignChannels;
      Iterator<String> iterator = map.keySet().iterator();
      while (iterator.hasNext()) {
        String key = iterator.next();
        boolean flag = CommonUtils.isPackageInstalled(map.get(key).packageName, context);
        if (key.equals(SysInfo.installChannelDefault) && flag) {
          packageName = map.get(key).packageName;
          break;
        } else if (flag && noChannelPackName == null) {
          noChannelPackName = map.get(key).packageName;
        }
      }
      if (packageName == null) {
        packageName = noChannelPackName;
      }

      // With no installed store found, opens a market view intent for this app's package; if that
      // throws, for example because nothing handles it, feedback opens instead. Both paths log the
      // same pair.
      if (TextUtils.isEmpty(packageName)) {
        try {
          context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SysInfo.packageName)));
          EventLogger.logEventPair("GENGDUO_ZHICHI", "market", "null", context);
        } catch (Exception e) {
          FeedbackItem.openFeedback(context);
          EventLogger.logEventPair("GENGDUO_ZHICHI", "market", "null", context);
        }
      } else {
        CommonUtils.openAppMarketDetail(context.getPackageName(), packageName, context);
        EventLogger.logEventPair("GENGDUO_ZHICHI", "market", packageName, context);
      }

      EventLogger.logEvent("MINE_ZHICHI", getContext());
      return;
    } else if (v.getId() == R.id.setting) {
      Analytics.instance.trackClick("", "更多");
      AnalyticsTracker.getInstance().trackEvent("my", "click", "more");
      Intent intent = new Intent("com.pelmebex.flag.MORE");
      intent.setPackage(SysInfo.packageName);
      getActivity().startActivity(intent);
      EventLogger.logEvent("MINE_MORE", getActivity());
    }
  }

  /**
   * Returns false only inside the named package. Elsewhere it tries to launch that package, shows
   * a download confirmation whose OK button opens its market page if launching fails, and returns
   * true so callers stop.
   */
  private boolean checkDoubleBall() {
    if (!SysInfo.packageName.equals("com.pelmebex.doubleball")) {
      if (!AppLauncher.launchApp(getActivity(), "com.pelmebex.doubleball")) {
        DialogHelper.showDownloadConfirmDialog(getActivity(), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (v.getId() == R.id.btn_ok) {
              AppLauncher.openMarket(getActivity(), "com.pelmebex.doubleball");
            }
          }
        }, "提示", "提现需要你下载《双色球》");
      }
      return true;
    }
    return false;
  }

  /**
   * Refreshes the badge from the stored count and, when online and logged in, the balances.
   */
  @Override
  public void onResume() {
    super.onResume();
    updateMsgTip();
    if (CommonUtils.isNetworkAvailable(getActivity()) && User.isLoggedIn()) {
      LoginManager.getInstance().fetchAccount(1002, this);
    }
  }

  /**
   * Opens the mall with the URL from the 1005 reply and clears requestingJifenMall so the row can
   * send a new request.
   */
  private void openCredit(String url) {
    Intent intent = new Intent();
    intent.setClass(getActivity(), CreditActivity.class);
    intent.putExtra("navColor", "#d91d36");
    intent.putExtra("titleColor", "#ffffff");
    intent.putExtra("url", url);
    startActivity(intent);

    requestingJifenMall = false;
  }

  /**
   * If no user is logged in at pause, runs logout, shows the signed-out layout and blanks three
   * cached strings.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (!User.isLoggedIn()) {
      LoginManager.getInstance().logout(getActivity());
      setLoggedOutState(true);
      clearUserCache();
    }
  }

  private void clearUserCache() {
    CacheUtils.putCacheString(getActivity().getApplicationContext(), "comment", "");
    CacheUtils.putCacheString(getActivity().getApplicationContext(), "thumb_up", "");
    CacheUtils.putCacheString(getActivity().getApplicationContext(), "notice", "");
  }

  /**
   * Event 100 carries a User in args[0]: it fetches the message count, stores it under
   * key_msg_tip, refreshes the badge and binds the user. Event 101 hides the badge and zeroes the
   * three balances. Event 102 rebinds the user from args[0].
   */
  @Override
  public void onEvent(int reqType, Object... args) {
    switch (reqType) {
      case 100:
        MangoApi.getInstance().getMqLen(0, new ResultCallback() {
          @Override
          public void onSuccess(int requestId, Object response, Object cacheKey) {
            JSONObject json = ((JSONObject) response);
            // A reply without a data field stores 0, which hides the badge.
            PrefsManager.getInstance().putInt("key_msg_tip", json.optInt("data", 0));
            updateMsgTip();
          }

          @Override
          public boolean onError(int requestId, Object error, Object cacheKey) {
            return false;
          }
        }, "all");

        bindUser((User) args[0]);
        setLoggedOutState(false);
        break;
      case 101:
        msgTipView.setVisibility(View.GONE);
        setLoggedOutState(true);
        setTextById(rootView, R.id.text_rmb, "0");
        setTextById(rootView, R.id.text_jifen, "0");
        setTextById(rootView, R.id.text_caibi, "0");
        break;
      case 102:
        bindUser((User) args[0]);
        break;

      default:
        break;
    }
  }


  /**
   * Hides the badge when logged out or when the stored count is 0 or less. Counts above 99 show as
   * "99+", so 150 shows "99+" and 7 shows "7". Exceptions are only printed.
   */
  private void updateMsgTip() {
    try {
      if (!User.isLoggedIn()) {
        msgTipView.setVisibility(View.GONE);
        return;
      }
      int msgTip = PrefsManager.getInstance().getInt("key_msg_tip");
      msgTipView.setVisibility(msgTip > 0 ? View.VISIBLE : View.GONE);
      msgTipView.setText(msgTip > 99 ? "99+" : (msgTip + ""));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles the replies to the numbered requests started by this fragment.
   */
  @Override
  public void onSuccess(int requestId, Object response, Object cacheKey) {
    switch (requestId) {
      case 1001: // 退出登录
        Logger.debug("request_log_out:", "server success!");
        break;
      case 1002: // 获取账户信息（金币、积分、红包）
        // Missing balance fields default to "0".
        JSONObject ob = ((JSONObject) response).optJSONObject("data");
        String rmb = ob.optString("rmb", "0");
        String caibi = ob.optString("caibi", "0");
        String jifen = ob.optString("jifen", "0");
        setTextById(rootView, R.id.text_rmb, rmb);
        setTextById(rootView, R.id.text_jifen, jifen);
        setTextById(rootView, R.id.text_caibi, caibi);
        break;
      case 1003:
        DrawDetail drawDetail = (DrawDetail) response;
        hasSignedToday = drawDetail.isEnabled();
        currentTimeMillis = drawDetail.getTimestamp();
        // Rebuilt from scratch on each reply; each tag is followed by a newline, so tags a and b
        // give "a\nb\n".
        signInstructions = "";
        for (int i = 0; i < drawDetail.getTags().size(); i++) {
          signInstructions += drawDetail.getTags().get(i) + "\n";
        }
        // Each pass copies tier i's reward flag and day count into the parallel arrays read by
        // highlightRewards, and copies the labels and day counts of tiers 0 to 3 into
        // reward1..reward4 and signDayCount1..signDayCount4 for the dialog text.
        for (int i = 0; i < drawDetail.getEntries().size(); i++) {
          reward1 = drawDetail.getEntries().get(0).getLabel();
          reward2 = drawDetail.getEntries().get(1).getLabel();
          reward3 = drawDetail.getEntries().get(2).getLabel();
          reward4 = drawDetail.getEntries().get(3).getLabel();
          signDayCount1 = drawDetail.getEntries().get(0).getCount();
          signDayCount2 = drawDetail.getEntries().get(1).getCount();
          signDayCount3 = drawDetail.getEntries().get(2).getCount();
          signDayCount4 = drawDetail.getEntries().get(3).getCount();
          rewardedFlags[i] = drawDetail.getEntries().get(i).getNumber();
          tierDayCounts[i] = drawDetail.getEntries().get(i).getCount();
        }
        // 本月已签到的日期
        int signCalendarSize = drawDetail.getNumbers().size();
        signedDays = new int[signCalendarSize];
        for (int i = 0; i < signedDays.length; i++) {
          signedDays[i] = drawDetail.getNumbers().get(i);
        }
        setAttendState(hasSignedToday);
        // signEnabled is false only after a failed 1003; this success re-enables signing and opens
        // the dialog directly.
        if (!signEnabled) {
          signEnabled = true;
          showSignDialog();
        }
        break;
      case 1004:
        // Stores the profile, requests sign-in status again, and copies name and icon into the
        // shared current User before showing them.
        currentUser = (User) response;
        initHeader();
        User.getCurrent().name = currentUser.name;
        User.getCurrent().icon = currentUser.icon;
        CommonUtils.setTextById(rootView, R.id.username, currentUser.name);
        View imageView = rootView.findViewById(R.id.icon);
        ((HeadPortraitView) imageView).loadImage(currentUser.icon, false);
        break;
      case 1005:
        // The mall URL comes from the data field, empty if absent.
        openCredit(((JSONObject) response).optString("data", ""));
        break;
    }
  }

  private void setTextById(View root, int id, String text) {
    CommonUtils.setTextById(root, id, text);
  }

  /**
   * Returns true for 1001, 1002 and 1003 without calling the base handler. For 1005 it clears the
   * pending mall flag, and it hands 1005 and all other ids to the base handler.
   */
  @Override
  public boolean onError(int requestId, Object error, Object cacheKey) {
    switch (requestId) {
      case 1001:
      case 1002:
        return true;
      case 1003:
        // Only a user-visible error whose message lacks the substring 60000 disables signing;
        // other failures leave signEnabled unchanged.
        if (error instanceof VolleyErrorUserWithUserVisibleMessage) {
          if (!((VolleyErrorUserWithUserVisibleMessage) error)
              .getMessage().contains("60000")) {
            signEnabled = false;
          }
        }
        return true;
      case 1005:
        requestingJifenMall = false;
        return super.onError(requestId, error, cacheKey);
      default:
        return super.onError(requestId, error, cacheKey);
    }
  }

  /**
   * true shows the login prompt, the unsigned attend button and a reset icon; false shows only the
   * user area and leaves the attend buttons to setAttendState.
   */
  private void setLoggedOutState(boolean isLogOut) {
    if (isLogOut) {
      rootView.findViewById(R.id.userzone).setVisibility(View.GONE);
      rootView.findViewById(R.id.login).setVisibility(View.VISIBLE);

      attendButton.setVisibility(View.VISIBLE);
      hasAttendButton.setVisibility(View.GONE);
      View imageView = rootView.findViewById(R.id.icon);
      ((HeadPortraitView) imageView).reset();
    } else {
      rootView.findViewById(R.id.userzone).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.login).setVisibility(View.GONE);
    }
  }

  /**
   * 显示签到dialog
   */
  public void showSignDialog() {
    // Setting the content view again creates fresh views, which is why every dialog field is
    // looked up again on each call.
    signDialog.setContentView(R.layout.sign_dialog);
    monthTv = (TextView) signDialog.findViewById(R.id.month_tv);
    tv3Tian = (TextView) signDialog.findViewById(R.id.tv_3tian);
    tv10Tian = (TextView) signDialog.findViewById(R.id.tv_10tian);
    tv15Tian = (TextView) signDialog.findViewById(R.id.tv_15tian);
    adTxt = (TextView) signDialog.findViewById(R.id.ad_txt);
    holeIv = (ImageView) signDialog.findViewById(R.id.iv_recommendeda_hole);
    adLayout = (LinearLayout) signDialog.findViewById(R.id.rl_recommendeda_ad);
    tv20Tian = (TextView) signDialog.findViewById(R.id.tv_20tian);
    jifen20Tv = (TextView) signDialog.findViewById(R.id.tv_jifen20);
    jifen100Tv = (TextView) signDialog.findViewById(R.id.tv_jifen100);
    jifen200Tv = (TextView) signDialog.findViewById(R.id.tv_jifen200);
    jifen400Tv = (TextView) signDialog.findViewById(R.id.tv_jifen400);
    instructionsTv = (TextView) signDialog.findViewById(R.id.tv_instructions);

    progressView = signDialog.findViewById(R.id.progress_view);
    monthTitleTv = (TextView) signDialog.findViewById(R.id.tv_month_title);
    img1 = (ImageView) signDialog.findViewById(R.id.img1);
    img2 = (ImageView) signDialog.findViewById(R.id.img2);
    rlly0 = (RelativeLayout) signDialog.findViewById(R.id.rlly_0);
    rlly1 = (RelativeLayout) signDialog.findViewById(R.id.rlly_1);
    rlly2 = (RelativeLayout) signDialog.findViewById(R.id.rlly_2);
    rlly3 = (RelativeLayout) signDialog.findViewById(R.id.rlly_3);
    progressTv = (TextView) signDialog.findViewById(R.id.progress_tv);
    signAllDayTv = (TextView) signDialog.findViewById(R.id.sign_all_day);
    dialogCloseIv = (ImageView) signDialog.findViewById(R.id.dialog_close);
    signCalendarView = (SignCalendarView) signDialog.findViewById(R.id.activity_main_cv);
    signCalendarView.setCalendar(TimeUtil.getCalendar(currentTimeMillis));
    signButton = (Button) signDialog.findViewById(R.id.integral_btn);

    // Measured width is zero before layout, so tier highlighting waits for the first layout pass;
    // the listener removes itself so it runs once per dialog build.
    progressView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            progressView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            progressWidth = progressView.getMeasuredWidth();
            highlightRewards(1);
          }
        });
    String text = "<font color = \"red\">" + TimeUtil.formatMonthTitle(currentTimeMillis) + "</font>"
        + "签到奖励";
    monthTv.setText(Html.fromHtml(text));
    monthTitleTv.setText(TimeUtil.formatMonthTitle(currentTimeMillis));
    tv3Tian.setText(signDayCount1 + "天");
    tv10Tian.setText(signDayCount2 + "天");
    tv15Tian.setText(signDayCount3 + "天");
    tv20Tian.setText(signDayCount4 + "天");
    jifen20Tv.setText(reward1);
    jifen100Tv.setText(reward2);
    jifen200Tv.setText(reward3);
    jifen400Tv.setText(reward4);
    instructionsTv.setText(signInstructions);
    // Leaves the label untouched when no sign-in data is present.
    if (signedDays != null) {
      signAllDayTv.setText("已签到" + signedDays.length + "天");
    }
    dialogCloseIv.setOnClickListener(this);
    // fillCalendar reads signedDays and currentTimeMillis, so both must come from a 1003 reply
    // first.
    fillCalendar();
    setupSignButton();
    bindSignAds();
    signDialog.show();
  }

  /**
   * Uses the status flags for 1 and the post-sign flags for any other value. For each tier flagged
   * 1, it greys the icon (3- and 10-day tiers only), whitens the label, disables the row and
   * widens the progress label. Tiers run in order, so the last reached tier sets the width: with
   * progressWidth 700, the widths are 87, 300, 500 and 700 for 3, 10, 15 and 20 days.
   */
  private void highlightRewards(int i) {
    int[] data = null;
    if (i == 1) {
      data = rewardedFlags;
    } else {
      data = rewardedFlags2;
    }
    for (int j = 0; j < data.length; j++) {
      if (data[j] == 1 && tierDayCounts[j] == 3) {
        img1.setImageResource(R.drawable.jifen_sign_normal);
        jifen20Tv.setTextColor(Color.WHITE);
        rlly0.setEnabled(false);
        setProgressLabel(progressTv, progressWidth / 8);
      } else if (data[j] == 1 && tierDayCounts[j] == 10) {
        img2.setImageResource(R.drawable.jifen_sign_normal);
        jifen100Tv.setTextColor(Color.WHITE);
        rlly1.setEnabled(false);
        setProgressLabel(progressTv, progressWidth * 3 / 7);

      } else if (data[j] == 1 && tierDayCounts[j] == 15) {
        jifen200Tv.setTextColor(Color.WHITE);
        rlly2.setEnabled(false);
        setProgressLabel(progressTv, progressWidth * 5 / 7);
      } else if (data[j] == 1 && tierDayCounts[j] == 20) {
        jifen400Tv.setTextColor(Color.WHITE);
        rlly3.setEnabled(false);
        setProgressLabel(progressTv, progressWidth);
      }
    }
  }

  /**
   * Disables the button when already signed. Otherwise a tap sends request 300, copies the new
   * tier flags into rewardedFlags2 and shows the result dialog; on error it returns false and
   * shows nothing.
   */
  private void setupSignButton() {
    updateSignButton(hasSignedToday);
    if (signButton != null) {
      signButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          loginManager.fetchNewAttend(300, new ResultCallback() {
            @Override
            public void onSuccess(int requestId, Object response, Object cacheKey) {
              Analytics.instance.trackClick("", "签到弹窗签到按钮");
              ConfigBean configBean = (ConfigBean) response;
              final String signPrizeText;
              // Without a prize the text is empty, which sends the result dialog straight to
              // markSignedToday.
              if (configBean.getPrize() != null) {
                signPrizeText = configBean.getPrize().getText();
                 signPrizeType = configBean.getPrize().getType();
              } else {
                signPrizeText = "";
              }
              if (configBean.getDrawDetail() != null && configBean.getDrawDetail().getEntries() != null) {
                for (int i = 0; i < configBean.getDrawDetail().getEntries().size(); i++) {
                  rewardedFlags2[i] = configBean.getDrawDetail().getEntries().get(i).getNumber();
                }
              }
              adLayout.setVisibility(View.VISIBLE);
              showSignResult(configBean.getPoints(), configBean.getRemainingDays(), configBean.getNextReward(), signPrizeText);
            }

            @Override
            public boolean onError(int requestId, Object error, Object cacheKey) {
              return false;
            }
          });
        }
      });
    }
  }

  /**
   * Only ever disables; when not signed the button keeps its layout look.
   */
  private void updateSignButton(boolean hasSigned) {
    if (hasSigned) {
      signButton.setEnabled(false);
      signButton.setText("已签到");
      signButton.setBackgroundResource(R.drawable.sign_bg_nurmal);
    }
  }

  /**
   * Each non-null ad overwrites the text and the click target, so with several ads the last
   * non-null one is shown; the blink restarts for each item.
   */
  private void bindSignAds() {
    if (!CollectionUtils.isEmpty(attendAds)) {
      adLayout.setVisibility(View.VISIBLE);
      for (int i = 0; i < attendAds.size(); i++) {
        final AdItem adItem = attendAds.get(i);
        if (adItem != null) {
          adTxt.setText(adItem.title);
          startBlink(holeIv);

          adTxt.setOnClickListener(new View.OnClickListener() {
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
   * Fades from opaque to invisible in 500 ms and reverses forever, so one full blink takes 1000
   * ms.
   */
  private void startBlink(ImageView iv) {
    Animation alphaAnimation = new AlphaAnimation(1, 0);
    alphaAnimation.setDuration(500);
    alphaAnimation.setInterpolator(new LinearInterpolator());
    alphaAnimation.setRepeatCount(Animation.INFINITE);
    alphaAnimation.setRepeatMode(Animation.REVERSE);
    iv.startAnimation(alphaAnimation);
  }

  /**
   * Sets the label width to 5 dp converted to pixels plus the given width, so 300 px on a 2x
   * screen gives 310 px; the padding values are raw pixels.
   */
  public void setProgressLabel(TextView tv, float width) {
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams((int) (CommonUtils.dpToPx(getActivity(), 5) + width),
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    tv.setLayoutParams(layoutParams);
    tv.setPadding(0, 5, 0, 25);
  }

  /**
   * 填充日历数据
   */
  private void fillCalendar() {
    // Builds 31 slots whatever the month's length. Today's slot gets TODAY, any slot listed in
    // signedDays gets SIGNED even if it is today, and the rest get UNSIGNED. With today the 12th
    // and signedDays {1, 12}, slots 0 and 11 are SIGNED.
    int dayOfMonthToday = TimeUtil.getDayOfMonth(currentTimeMillis);
    signDays = new ArrayList<>();
    for (int i = 0; i < 31; i++) {
      CountHolder countHolder = new CountHolder();
      if (dayOfMonthToday == i + 1) { // 当前日期
        countHolder.setCount(SignCalendarView.DayType.TODAY.getType());
      } else { // 不是当前日期
        countHolder.setCount(SignCalendarView.DayType.UNSIGNED.getType());
      }

      for (int m = 0; m < signedDays.length; m++) {
        if (signedDays[m] == i + 1) { // 已签到日期
          countHolder.setCount(SignCalendarView.DayType.SIGNED.getType());
        }
      }
      signDays.add(countHolder);
    }

    SignCalendarAdapter mainCalendarAdaper = new SignCalendarAdapter(signDays);
    signCalendarView.setAdapter(mainCalendarAdaper);
  }

  /**
   * Marks the calendar view's today slot as signed and disables the button. signedDays is not
   * updated, so the count shown is its length plus one: 5 stored days shows 6. It then highlights
   * tiers using the post-sign flags.
   */
  private void markSignedToday() {
    signDays.get(signCalendarView.getDayOfMonthToday() - 1).setCount(SignCalendarView.DayType.SIGNED.getType());

    signCalendarView.refresh();
    signButton.setEnabled(false);
    signButton.setBackgroundResource(R.drawable.sign_bg_nurmal);
    signButton.setText("已签到");
    if (signedDays != null) {
      signAllDayTv.setText("已签到" + (Integer.valueOf(signedDays.length) + 1) + "天");
    }
    highlightRewards(2);
  }

  /**
   * Non-cancellable dialog showing the points earned, plus the days left to the next reward when
   * remainingDays is non-zero. OK sends prize type 20 to showPrizeDialog, any other non-empty
   * prize to showSignedPrizeDialog, and no prize straight to markSignedToday, so every route ends
   * in markSignedToday.
   */
  private void showSignResult(int jifen, final int remainingDays, final String prizeTitle, final String signPrizeText) {
    final Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
    dialog.setContentView(R.layout.dialog_sign_tv);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    TextView contentTv = (TextView) dialog.findViewById(R.id.content);
    TextView jifenContentTv = (TextView) dialog.findViewById(R.id.jifen_content);
    Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
    contentTv.setText("+ " + jifen + " 积分");
    if (remainingDays != 0) {
      jifenContentTv.setText("再签到" + remainingDays + " 次，可得" + prizeTitle);
    }
    okButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!TextUtils.isEmpty(signPrizeText)) {
          if (signPrizeType == 20) {
            showPrizeDialog(signPrizeText);
          } else {
            showSignedPrizeDialog(signPrizeText, remainingDays, prizeTitle);
          }
        } else {
          markSignedToday();
        }
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Shows the prize won and the days left to the next reward; OK marks today as signed.
   */
  private void showSignedPrizeDialog(String signPrizeText, int remainingDays, String prizeTitle) {
    final Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
    dialog.setContentView(R.layout.dialog_sign_tv);
    TextView contentTv = (TextView) dialog.findViewById(R.id.content);
    TextView jifenContentTv = (TextView) dialog.findViewById(R.id.jifen_content);
    Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
    contentTv.setText("恭喜您,获得 " + signPrizeText);
    jifenContentTv.setText("再签到" + remainingDays + " 次，可得" + prizeTitle);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        markSignedToday();
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * 签到奖励Dialog
   */
  private void showPrizeDialog(String signPrizeText) {
    // Shows the prize won with a fixed closing line instead of a next-reward hint; OK marks today
    // as signed.
    final Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
    dialog.setContentView(R.layout.dialog_sign_tv);
    TextView contentTv = (TextView) dialog.findViewById(R.id.content);
    TextView jifenContentTv = (TextView) dialog.findViewById(R.id.jifen_content);
    Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
    contentTv.setText("恭喜您获得" + signPrizeText);
    jifenContentTv.setText("下个月再接再厉哟！");
    okButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        markSignedToday();
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Rebuilds the banners and the wallet row when ad settings change; attendAds keeps its earlier
   * value until initHeader runs again.
   */
  @Override
  public void onAdSettingsChanged() {
    initBanners();
  }
}
