/*
 * Shows the detail page for one lottery draw: drawn numbers, sales and pool amounts, a prize-tier
 * table, trend rows, an entry to the win-distribution screen, an ad line and an optional draw
 * video. onCreateView creates the presenter, reads the arguments, finds the views and starts the
 * requests. Answers come back on two paths keyed by integer type. MangoApi calls (0 for the draw
 * result, 101 for win distribution) land in onSuccess and onError. LotteryPresenter calls (17 for
 * issue info and trend rows, 18 for the video URL) land in notifyError and notifyEvent. The fields
 * lotteryResult, issue, lotteryKey and apiUrl are the shared state: each draw result replaces
 * lotteryResult and issue, and previous/next navigation reads lotteryResult.issueNav to choose the
 * next requests.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.LotteryTypeConstants;
import com.pelmebex.common.cache.FileCache;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.core.domain.KeyValue;
import com.pelmebex.common.model.WinWhere;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.common.util.OnSingleClickListener;
import com.pelmebex.common.util.StringUtil;
import com.pelmebex.common.widget.UniversalMediaController;
import com.pelmebex.common.widget.UniversalVideoView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.presenter.LotteryPresenter;
import com.pelmebex.view.ViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three callback roles meet here: UniversalVideoView.VideoViewCallback for play and fullscreen
 * changes, ResultCallback for MangoApi responses, and ViewListener for LotteryPresenter responses.
 * Each path uses its type codes to tell requests apart.
 */
public class LotteryResultDetailFragment extends FragmentBase implements
        UniversalVideoView.VideoViewCallback, ResultCallback, ViewListener {

    private TextView openPoolText;
    private TextView sellMoneyText;
    private View rootView;
    private TextView trendToSeeMore;
    private TextView detailAdText;
    private ImageView adHoleImage;
    private RelativeLayout recommendAdLayout;

    // Analyse and trend
    private LinearLayout numberContainer;
    private LinearLayout dataContainer;

    // Video view
    private TextView lookVideoText;
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private FrameLayout videoLayout;


    private ImageView closeButton;
    private ImageView preButton;
    private ImageView nextButton;
    /**
     * Set only by onScaleChange; onBackPressed reads it so that back first leaves fullscreen
     * instead of closing the page.
     */
    private boolean isFullscreen;
    /**
     * The last draw received with type 0, held only when non-null. It drives the nav buttons, the
     * video request and the player title, and it stays null until the first result arrives.
     */
    private LotteryResult lotteryResult;
    /**
     * Current issue number. It is first read from the arguments, then overwritten by each
     * navigation step and by each non-null draw result. requestWinWhereData, the analytics event
     * and both distribution screens read it.
     */
    private String issue;
    /**
     * Lottery code such as "shuangseqiu" or "fucai3d". It selects the API path through ApiPathMap
     * and which win-distribution parser and screen are used.
     */
    private String lotteryKey;
    /**
     * Cache key for the win-distribution response. It is written before each type 101 request and
     * used to store the response on success and to read it back in onError.
     */
    private String apiUrl;


    private LotteryPresenter presenter;

    /**
     * pageName is assigned before super.onCreate, so the base class's onCreate already sees it.
     * The cast assumes the hosting activity implements FragmentLauncher; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "开奖详情页面";
        super.onCreate(savedInstanceState);
        FragmentLauncher launcher = (FragmentLauncher) getActivity();
        launcher.setEnableGesture(false);
    }

    /**
     * Order matters: the presenter must exist before loadArguments and initViews, because both
     * call it. initViews must find the views before bindClickListeners, which it calls itself,
     * attaches to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lottery_result_detail, container, false);
        initPresenter();
        loadArguments();
        initViews();
        setupShareButton();
        // Any exception from the name lookup or the event logger is printed and dropped, so
        // logging cannot stop the view from being returned.
        try {
            EventLogger.logEventWithValues("KAIJIANG_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getNameByCode(lotteryKey)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void setupShareButton() {
        // The share icon is shown only for the "com.pelmebex.kaijiang" package.
        if ("com.pelmebex.kaijiang".equals(SysInfo.packageName)) {
            ImageView shareImg = (ImageView) rootView.findViewById(R.id.attention);
            if (shareImg != null) {
                shareImg.setVisibility(View.VISIBLE);
                shareImg.setPadding(0, 0, 15, 0);
                shareImg.setImageResource(R.drawable.common_share_selector);
                shareImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.showInfoDialog("【链接】双色球开奖结果", "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelmebex.kaijiang", "", "",getActivity());

                    }
                });
            }
        }

    }

    /**
     * Each button uses OnSingleClickListener, which wraps the click for the trend, video, close
     * and issue-navigation buttons.
     */
    private void bindClickListeners() {
        trendToSeeMore.setOnClickListener(new OnSingleClickListener() {// trendToSeeMore
            @Override
            public void onSingleClick(View paramView) {
                // The trend screen opens only when a trend config exists for the type and a draw
                // with a config has arrived. It is passed the draw's own config code, not
                // lotteryKey.
                if (TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey)) == null || lotteryResult == null || lotteryResult.config == null) {
                    return;
                }
                FragmentLauncher.launch(getActivity(), new FragmentSpec(TrendFeatureFragment.class).put("lottery_key", lotteryResult.config.code));
            }
        });
        lookVideoText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View paramView) {
                // The login check runs before anything else, so a logged-out user is sent to login
                // and no video request is made.
                if (!User.isLoggedIn()) {
                    LoginActivity.start(getActivity(), null);
                    return;
                }
                if (lotteryResult == null || lotteryResult.config == null) {
                    return;
                }
                // On Wi-Fi the video is requested directly with type 18. Otherwise the warning
                // dialog asks first, and its confirm button sends the same request. The answer
                // arrives in notifyError.
                if (CommonUtils.isWifiConnected(DoubleBallApplication.getInstance())) {
                    showProgress();
                    if (lotteryResult != null && !TextUtils.isEmpty(lotteryResult.issueNo)) {
                        presenter.requestVideo(18, lotteryResult.config.code, lotteryResult.issueNo);
                    }
                } else {
                    showWifiWarningDialog();
                }
            }
        });
        closeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View paramView) {
                if (mediaController != null) {
                    stopVideo();
                }
            }
        });

        preButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View paramView) {
                goPreviousIssue();
            }
        });

        nextButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View paramView) {
                goNextIssue();
            }
        });
    }

    /**
     * issueNav is split on single spaces: element 0 is used as the next issue and element 1 as the
     * previous one. For example, "106 104" moves forward to "106". " 104" splits into "" and
     * "104", so the empty next issue makes this a no-op.
     */
    private void goNextIssue() {
        if (lotteryResult == null || TextUtils.isEmpty(lotteryResult.issueNav)) {
            return;
        }
        String nextIssueNo = lotteryResult.issueNav.split(" ")[0];
        if (!TextUtils.isEmpty(nextIssueNo)) {
            showProgress();
            // Three requests follow: issue info and trend (17), draw result (0) and win
            // distribution (101). The issue field is assigned before requestWinWhereData and
            // trackIssueNavigation because both read the field, not the local value.
            presenter.loadIssueInfo(17, lotteryKey, nextIssueNo);
            requestLotteryResult(nextIssueNo);
            issue = nextIssueNo;
            requestWinWhereData();
            trackIssueNavigation(true);
        }
    }

    /**
     * Needs a second element. "106" alone, or "106 " (Java drops trailing empty strings), has no
     * previous issue, so nothing is requested.
     */
    private void goPreviousIssue() {
        if (lotteryResult == null || TextUtils.isEmpty(lotteryResult.issueNav)) {
            return;
        }
        String[] issueNavs = lotteryResult.issueNav.split(" ");
        if (issueNavs.length < 2) {
            return;
        }
        String previousIssueNo = issueNavs[1];
        if (!TextUtils.isEmpty(previousIssueNo)) {
            showProgress();
            presenter.loadIssueInfo(17, lotteryKey, previousIssueNo);
            requestLotteryResult(previousIssueNo);
            issue = previousIssueNo;
            requestWinWhereData();
            trackIssueNavigation(false);
        }
    }

    /**
     * Reports the click with the "title" argument as the lottery name, or an empty string if it is
     * missing. The issue value sent is the field, which the caller has already set to the target
     * issue.
     */
    private void trackIssueNavigation(boolean isNextIssue) {
        if (getArguments() == null) {
            return;
        }
        String lottery = getArguments().getString("title");
        Analytics.INSTANCE.trackElementClick("",
                isNextIssue ? "下一期按钮" : "上一期按钮",
                new String[]{"彩种", TextUtils.isEmpty(lottery) ? "" : lottery,
                "期号", issue});
    }

    /**
     * The dialog and its two buttons are created once on first use and reused for every later
     * warning.
     */
    private Dialog mobileDataWarningDialog;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * The click listeners are reassigned on every show. The confirm handler reads lotteryResult at
     * click time, so it requests the video for whichever draw is current when the user confirms.
     */
    private void showWifiWarningDialog() {
        if (mobileDataWarningDialog == null) {
            mobileDataWarningDialog = new Dialog(getActivity(),
                    R.style.common_dialog);
            mobileDataWarningDialog.setContentView(R.layout.dialog_goto_login);
            TextView content = (TextView) mobileDataWarningDialog
                    .findViewById(R.id.content);
            confirmButton = (Button) mobileDataWarningDialog.findViewById(R.id.btn_ok);
            cancelButton = (Button) mobileDataWarningDialog.findViewById(R.id.btn_cancel);
            confirmButton.setText("观看");
            cancelButton.setText("不看");
            content.setText("当前非wifi连接,\r\n观看视频将会消耗流量,\r\n是否观看?");
        }
        mobileDataWarningDialog.show();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                presenter.requestVideo(18, lotteryResult.config.code, lotteryResult.issueNo);
                mobileDataWarningDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileDataWarningDialog.dismiss();
            }
        });
    }

    /**
     * The page title comes from the fragment arguments, but the issue and lottery key come from
     * spec.args under the keys "kli11d" and "klk11c". Issue info (type 17) is requested only when
     * both are non-empty. Without spec args it falls back to a lotteryResult already held.
     */
    private void loadArguments() {
        String title = "";
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(rootView, title);
        }
        if (spec != null && spec.args != null) {
            issue = spec.args.getString("kli11d");
            lotteryKey = spec.args.getString("klk11c");
            if (!TextUtils.isEmpty(lotteryKey) && !TextUtils.isEmpty(issue)) {
                presenter.loadIssueInfo(17, lotteryKey, issue);
            }
        } else if (lotteryResult != null && lotteryResult.config != null) {
            presenter.loadIssueInfo(17, lotteryResult.config.code,
                    lotteryResult.issueNo);
        }
    }

    /**
     * Any playing video is stopped whenever the page pauses, which also hides the player and
     * returns the screen to portrait.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaController != null) {
            stopVideo();
        }
    }

    /**
     * Hides the controls, stops playback, collapses the video container and forces portrait. It
     * calls getActivity() directly, so it expects the fragment to still be attached.
     */
    private void stopVideo() {
        mediaController.hide();
        videoView.stopPlayback();
        rootView.findViewById(R.id.video_container).setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The player is set up again on every resume, and the title is restored when a draw is already
     * held.
     */
    @Override
    public void onResume() {
        super.onResume();
        prepareVideoPlayer();
        if (lotteryResult != null) {
            mediaController.setTitle(StringUtil.join(lotteryResult.issueNo, getString(R.string.open_result)));
        }
        showPageHeader();
    }

    /**
     * Releases the presenter created in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    private void initPresenter() {
        presenter = new LotteryPresenter();
        presenter.setViewListener(this);
    }

    /**
     * For a failed win-distribution request (101), it renders the cached response stored under
     * apiUrl and returns true whenever the cache is non-empty, even if the cached data array is
     * empty. A failed draw request (0) is swallowed while an earlier draw is on screen. Every
     * other case goes to the base handling.
     */
    @Override
    public boolean onError(int type, Object data, Object extra) {
        if (type == 101) {
            // Fall back to the cached win distribution data
            try {
                String result = FileCache.readCache(apiUrl, getActivity());
                if (!TextUtils.isEmpty(result)) {
                    if ("fucai3d".equals(lotteryKey)) {
                        showWinWhereFromJson(new JSONObject(result));
                    } else {
                        JSONObject resObject = new JSONObject(result);
                        JSONArray dataArray = resObject.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {
                            ArrayList<WinWhere> winWheres = AdJsonParser.parseWinWheres(resObject, lotteryKey, winWhereList);
                            showWinWhere(winWheres);
                        }
                    }
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 0 && lotteryResult != null) {
            return true;
        }
        return super.onError(type, data, extra);
    }

    /**
     * Shows the distribution entry only when parseWinners returns a non-empty list. The click
     * reads the issue field at click time and passes the parsed list, captured when the entry was
     * shown, to the fucai3d distribution screen.
     */
    private void showWinWhereFromJson(JSONObject response) {
        JSONArray dataArray = response.optJSONArray("data");
        if (dataArray != null && dataArray.length() > 0) {
            final ArrayList fucai3dResult = AdJsonParser.parseWinners(response);
            if (fucai3dResult != null  && fucai3dResult.size() > 0) {
                View winWhereView = rootView.findViewById(R.id.win_where_lly);
                CommonUtils.setVisibilityAll(View.VISIBLE, winWhereView);
                rootView.findViewById(R.id.win_where_lly).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentLauncher.launch(getActivity(), new FragmentSpec(WinWhereDistributionFucai3DFragment.class)
                                .put("win_lottery_key", spec.args.getString("klk11c")).put("win_lottery_issue", issue).put("win_lottery_result", fucai3dResult));
                    }
                });
            }
        }
    }

    /**
     * Besides finding the views, it styles the result view, shows progress, renders any draw
     * already held through the normal onSuccess path (which hides the progress), loads the ad line
     * and sends the first draw and win-distribution requests.
     */
    private void initViews() {
        openPoolText = (TextView) rootView.findViewById(R.id.open_pool_text);
        sellMoneyText = (TextView) rootView.findViewById(R.id.sell_money_text);
        trendToSeeMore = (TextView) rootView.findViewById(R.id.trend_to_see_more);

        // Ad view
        detailAdText = (TextView) rootView.findViewById(R.id.tv_detail_ad);
        recommendAdLayout = (RelativeLayout) rootView.findViewById(R.id.rl_recommendeda_ad);
        adHoleImage = (ImageView) rootView.findViewById(R.id.iv_recommendeda_hole);

        // Load analyse or trends
        numberContainer = (LinearLayout) rootView.findViewById(R.id.number_container);
        dataContainer = (LinearLayout) rootView.findViewById(R.id.data_container);

        // Find video view
        lookVideoText = (TextView) rootView.findViewById(R.id.tv_look_video);
        videoView = (UniversalVideoView) rootView.findViewById(R.id.video_container).findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) rootView.findViewById(R.id.video_container)
                .findViewById(R.id.media_controller);

        videoLayout = (FrameLayout) rootView.findViewById(R.id.video_container)
                .findViewById(R.id.video_layout);
        closeButton = (ImageView) rootView.findViewById(R.id.video_container).findViewById(R.id.close_btn);

        preButton = (ImageView) rootView.findViewById(R.id.pre);
        nextButton = (ImageView) rootView.findViewById(R.id.next);
        // At this point lotteryResult is normally null, so this call returns early; the buttons
        // are set again when the draw arrives in onSuccess.
        updateNavButtons();

        LotteryResultView2 resultView = (LotteryResultView2)rootView.findViewById(R.id.lottery_result);
        resultView.setDEFAULT_HORIZONTAL_CELL_SPACING(4);
        resultView.setDEFAULT_BALL_TEXT_SIZE(15);
        resultView.setDEFAULT_VERTICAL_CELL_SPACING(4);
        resultView.setDEFAULT_CELLS_SIZE(27);
        // Bind click listener
        bindClickListeners();

        showProgress();
        if (lotteryResult != null) {
            onSuccess(0, lotteryResult, null);
        }
        loadAds();

        // This local value shadows the field. Both come from the same "kli11d" argument, so
        // requestLotteryResult and requestWinWhereData use the same issue here.
        final String issue = spec.args.getString("kli11d");
        lotteryKey = spec.args.getString("klk11c");
        // The trend link and its divider are hidden if the type has no trend config or is not
        // listed in LotteryTypeConstants.lotteryTypes; either condition alone hides them.
        if (TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey)) == null) {
            trendToSeeMore.setVisibility(View.GONE);
            rootView.findViewById(R.id.to_see_trend_view_line).setVisibility(View.GONE);
        }
        if(!Arrays.asList(LotteryTypeConstants.lotteryTypes).contains(TrendUtil.findTypeByCode(lotteryKey))){
            trendToSeeMore.setVisibility(View.GONE);
            rootView.findViewById(R.id.to_see_trend_view_line).setVisibility(View.GONE);
        }

        // Only for "shuangseqiu", the presenter fills winWhereList, which later parseWinWheres
        // calls receive.
        if ("shuangseqiu".equals(lotteryKey)) {
            presenter.loadWinWhere(winWhereList, lotteryKey);
        }
        // Cache key is built from lottery key and issue with no separators. For example,
        // "shuangseqiu" and "105" give "api/v7/provinces/lotteryinfoshuangseqiu105". The key is
        // set again for each win-distribution request.
        apiUrl = "api/v7/provinces/lotteryinfo" + lotteryKey + issue;
        requestLotteryResult(issue);
        requestWinWhereData();
    }

    /**
     * Only "shuangseqiu" and "fucai3d" with a non-empty issue have win-distribution data. apiUrl
     * is rebuilt first so that the cache write in onSuccess and the cache read in onError use a
     * key for this issue. For example, "fucai3d" and "2" give the prefix followed by "fucai3d2".
     */
    private void requestWinWhereData() {
        if (("shuangseqiu".equals(lotteryKey) || "fucai3d".equals(lotteryKey)) && !TextUtils.isEmpty(issue)) {
            apiUrl = "api/v7/provinces/lotteryinfo" + lotteryKey + issue;
            MangoApi.getInstance().getLotteryInfo(101, this, issue, lotteryKey);
        }
    }

    /**
     * The request path is looked up in ApiPathMap.lotteryConfigs by lotteryKey. Any exception is
     * printed and dropped, so a failed send leaves the progress indicator as it was.
     */
    private void requestLotteryResult(String issue) {
        try {
            MangoApi.getInstance().getLotteryNumDetail(0, this, ApiPathMap.lotteryConfigs.get(lotteryKey), issue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables each arrow only when its slot in issueNav is non-empty. For example: "106 104"
     * enables both; "106" enables only next; " 104" splits into "" and "104" and enables only
     * previous; an empty issueNav disables both. Nothing changes while no draw is held.
     */
    private void updateNavButtons() {
        if (lotteryResult == null) {
            return;
        }
        if (TextUtils.isEmpty(lotteryResult.issueNav)) {
            preButton.setEnabled(false);
            nextButton.setEnabled(false);
        } else {
            String[] issueNavs = lotteryResult.issueNav.split(" ");
            if (issueNavs.length < 2) {
                preButton.setEnabled(false);
                if (!TextUtils.isEmpty(issueNavs[0])) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                return;
            }
            if (!TextUtils.isEmpty(issueNavs[1])) {
                preButton.setEnabled(true);
            } else {
                preButton.setEnabled(false);
            }
            if (!TextUtils.isEmpty(issueNavs[0])) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    @Override
    public String getDefaultPageName() {
        return "lottery_results";
    }

    /**
     * For type 0, a non-null draw replaces lotteryResult and issue before any check. A draw with
     * an empty issueNo is therefore still stored, but the error dialog is shown instead of
     * rendering it. A null draw keeps the old state and also shows the dialog.
     */
    @Override
    public void onSuccess(int type, Object data, Object extra) {
        if (type == 0) {
            LotteryResult lotteryResult = (LotteryResult) data;
            if (lotteryResult != null) {
                this.lotteryResult = lotteryResult;
                this.issue = this.lotteryResult.issueNo;
                updateNavButtons();
            }
            hideProgress();
            if (lotteryResult == null || TextUtils.isEmpty(lotteryResult.issueNo)) {
                CommonDialog.show(getActivity(), "出错了", "对不起，暂无数据，请稍后再试。", "确定", true);
                return;
            }
            if (rootView != null) {
                bindResult(lotteryResult);
            }
        } else if (type == 101) {
            // For type 101, fucai3d data is rendered and then cached as is. Other lotteries are
            // cached only when parsing produced at least one entry, so an empty response never
            // overwrites a useful cache entry. A JSONException is printed and leaves the view
            // unchanged.
            try {
                if ("fucai3d".equals(lotteryKey)) {
                    if (TextUtils.isEmpty(data.toString())) {
                        return;
                    }
                    showWinWhereFromJson((JSONObject) data);
                    FileCache.writeCache(data.toString(), apiUrl);
                } else {
                    JSONObject resObject = (JSONObject) data;
                    JSONArray dataArray = resObject.optJSONArray("data");
                    if (dataArray != null && dataArray.length() > 0) {
                        ArrayList<WinWhere> winWheres = AdJsonParser.parseWinWheres(resObject, lotteryKey, winWhereList);
                        showWinWhere(winWheres);
                        if (winWheres != null && winWheres.size() > 0) {
                            FileCache.writeCache(data.toString(), apiUrl);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every non-null item overwrites the same title, click target and blink, so the last non-null
     * item is the one shown. A list with only null items leaves both views' visibility untouched.
     */
    private void loadAds() {
        ArrayList<AdItem> adItems;
        adItems = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.RESULT_DETAIL, null);
        if (adItems != null && adItems.size() > 0) {
            for (int i = 0; i < adItems.size(); i++) {
                final AdItem item = adItems.get(i);
                if (item == null) continue;
                recommendAdLayout.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line_an).setVisibility(View.GONE);
                detailAdText.setText(item.title);
                startBlinkAnimation(adHoleImage);
                detailAdText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.handleAdClick(getActivity(), item);
                    }
                });
            }
        } else {
            recommendAdLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_an).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fades from fully visible to invisible over 500 ms and back, forever, so one full blink takes
     * one second.
     */
    private void startBlinkAnimation(ImageView hole) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); // You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        hole.startAnimation(anim);
    }

    /**
     * The video link is made visible for shuangseqiu, fucai3d and qilecai codes and is not hidden
     * again here, so it stays visible after navigating within the same lottery.
     */
    private void bindResult(LotteryResult result) {
        if (result != null && ("shuangseqiu".equals(result.config.code) || "fucai3d".equals(result.config.code) || TrendUtil.isQilecai(result.config.code))) {
            rootView.findViewById(R.id.tv_look_video).setVisibility(View.VISIBLE);
        }
        // Issue number and draw date
        TextView issue = (TextView) rootView.findViewById(R.id.issue);
        // The issue number is set in blue through an HTML font tag, followed by the formatted draw
        // date and the weekday in parentheses.
        issue.setText(Html.fromHtml("<font color='#2c65ff'>"
                + (result != null ? result.issueNo : "") + "</font>期" + " "
                + TimeUtil.formatDate((result != null ? result.openTime : 0L))
                + "(" + TimeUtil.getWeekday(result.openTime) + ")"));

        // fucai3d uses its own result view. A non-empty extra string is split on commas into a
        // red-only result, so "1,2,3" shows three balls; otherwise the extra-number container is
        // hidden.
        if ("fucai3d".equals(result.config.code)) {
            View lotteryResultF3dView = rootView.findViewById(R.id.lottery_result_f3d);
            CommonUtils.setVisibilityAll(View.VISIBLE, lotteryResultF3dView);
            ((LotteryResultView2) rootView.findViewById(R.id.lottery_view)).setLotteryResult(result);
            if (TextUtils.isEmpty(result.extra)) {
                View conShijiCon = rootView.findViewById(R.id.shiji_container);
                CommonUtils.setVisibilityAll(View.GONE, conShijiCon);
            } else {
                RedOnlyLotteryResult redOnlyLotteryResult = new RedOnlyLotteryResult();
                redOnlyLotteryResult.numbers = result.extra.split(",");
                ((LotteryResultView2) rootView.findViewById(R.id.extra_lottery_view)).setLotteryResult(redOnlyLotteryResult);
            }
        } else {
            View lotteryResultView = rootView.findViewById(R.id.lottery_result);
            CommonUtils.setVisibilityAll(View.VISIBLE, lotteryResultView);
            LotteryResultView2 lotteryResult = (LotteryResultView2) rootView.findViewById(R.id.lottery_result);
            lotteryResult.setLotteryResult(result);
        }

        // The string "0" means an amount is absent. For example, money "100" with balance "0"
        // shows the sales row and the second divider but hides the first divider and the pool row.
        // Money "0" with balance "500" hides the sales row and both dividers but shows the pool
        // row.
        if (!"0".equals(result.money)) {
            rootView.findViewById(R.id.money_container).setVisibility(
                    View.VISIBLE);
            rootView.findViewById(R.id.pool_container_line2).setVisibility(
                    View.VISIBLE);
            sellMoneyText.setText(result.money);
        } else {
            rootView.findViewById(R.id.money_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.pool_container_line2).setVisibility(View.GONE);
        }
        if (("0".equals(result.money)) || ("0".equals(result.balance))) {
            rootView.findViewById(R.id.pool_container_line).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.pool_container_line).setVisibility(
                    View.VISIBLE);
            rootView.findViewById(R.id.pool_container_line2).setVisibility(
                    View.VISIBLE);
        }
        if (!"0".equals(result.balance)) {
            rootView.findViewById(R.id.pool_container).setVisibility(View.VISIBLE);
            openPoolText.setText(result.balance);
        } else {
            rootView.findViewById(R.id.pool_container).setVisibility(View.GONE);
        }

        LinearLayout winnerTableLayout = (LinearLayout) rootView.findViewById(R.id.winner_detail);
        View detailLayout = rootView.findViewById(R.id.no_detail_layout);
        bindWinners(winnerTableLayout, detailLayout, result);
    }

    /**
     * Runs only when the spec argument key is "shuangseqiu" and the list is non-empty. The click
     * handler reads the issue field at click time and does nothing when it is empty.
     */
    private void showWinWhere(final ArrayList<WinWhere> winWheres) {
        if ("shuangseqiu".equals(spec.args.getString("klk11c")) && winWheres != null && winWheres.size() > 0) {
            View winWhereLotteryResultView = rootView.findViewById(R.id.win_where_lly);
            CommonUtils.setVisibilityAll(View.VISIBLE, winWhereLotteryResultView);
            rootView.findViewById(R.id.win_where_lly).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(issue)) {
                        return;
                    }
                    FragmentLauncher.launch(getActivity(), new FragmentSpec(WinWhereDistributionFragment.class).put("win_lottery_key", spec.args.getString("klk11c")).put("win_lottery_issue", issue).put("win_lottery_result", winWheres));
                }
            });
        }
    }

    /**
     * The table is cleared on every bind, so navigating between issues never stacks rows. It draws
     * a header row and then one row per winner tier, with the bottom flag set on the last tier.
     * With no winners, the "no detail" layout is shown instead.
     */
    private void bindWinners(LinearLayout winnerTableLayout,
                             View detailLayout, LotteryResult lotteryResult) {
        FragmentActivity activity = getActivity();
        winnerTableLayout.removeAllViews();

        if (lotteryResult.winners != null
                && lotteryResult.winners.size() > 0) {
            CommonUtils.setVisibilityAll(View.VISIBLE, winnerTableLayout);
            detailLayout.setVisibility(View.GONE);
            // Draw header
            int textColor = getResources().getColor(R.color.text_content);
            LinearLayout header = createWinnerRow(activity, "奖级", "注数", "金额",
                    false, textColor);
            winnerTableLayout.addView(header);

            // Draw contents
            for (int i = 0; i < lotteryResult.winners.size(); i++) {
                LotteryResult.WinnerDetail detail = lotteryResult.winners.get(i);
                textColor = getResources().getColor(R.color.black);
                LinearLayout row = createWinnerRow(activity, detail.name,
                        String.valueOf(detail.count), detail.money,
                        i == lotteryResult.winners.size() - 1, textColor);
                winnerTableLayout.addView(row);
            }
        } else {
            CommonUtils.setVisibilityAll(View.VISIBLE, detailLayout);
        }
    }

    /**
     * Column weights are 4:3:4 when there is a third column. When column3 is null there are two
     * columns weighted 4:8, so the second column takes twice the first's width.
     */
    private LinearLayout createWinnerRow(Context context, String column1,
                                         String column2, String column3, boolean addPadInBottom,
                                         int textColor) {

        float weight1 = 4;
        float weight2;
        float weight3;

        if (column3 == null) {
            weight2 = 8;
            weight3 = 0;
        } else {
            weight2 = 3;
            weight3 = 4;
        }
        LinearLayout row = new LinearLayoutWithSameChildrenHeight(context);
        TextView cell;
        cell = createCell(context, column1, weight1,
                CommonUtils.intArrayOf(new int[]{1, 1, 0, addPadInBottom ? 1 : 0}), textColor);
        row.addView(cell);
        if (column3 != null) {
            cell = createCell(context, column2, weight2,
                    CommonUtils.intArrayOf(new int[]{1, 1, 0, addPadInBottom ? 1 : 0}), textColor);
            row.addView(cell);

            cell = createCell(context, column3, weight3,
                    CommonUtils.intArrayOf(new int[]{1, 1, 1, addPadInBottom ? 1 : 0}), textColor);
            row.addView(cell);
        } else {
            cell = createCell(context, column2, weight2, CommonUtils.intArrayOf(new int[]{1, 1, 1, addPadInBottom ? 1 : 0}), textColor);
            row.addView(cell);
        }
        return row;
    }

    /**
     * The cell has zero width plus a weight, so LinearLayout shares the row width by weight. With
     * 4:3:4 that is about 36%, 27% and 36% of the width left after margins. The gravity is set
     * after setLayoutParams but on the same params object, so it still applies.
     */
    private TextView createCell(Context context, String text, float weight,
                                int[] visibility, int textColor) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(4, 4, 4, 4);
        layoutParams.weight = weight;

        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(textColor);

        cell.setText(text);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        cell.setLayoutParams(layoutParams);
        cell.setPadding(8, 15, 8, 15);
        layoutParams.gravity = Gravity.CENTER;
        return cell;
    }

    /**
     * Gives the presenter the hosting activity as its Context; this may be null once the fragment
     * is detached.
     */
    @Override
    public Context getContext2() {
        return getActivity();
    }

    /**
     * Only type 18 events are passed to the base class's onError; other types are ignored.
     */
    @Override
    public void notifyEvent(int type, Object data, Object extra) {
        if (18 == type) {
            super.onError(type, data, extra);
        }
    }

    /**
     * This callback carries the presenter's data for both request types. For type 17, the ad
     * divider mirrors the ad layout (hidden while the ad shows), then the response is parsed into
     * trend rows and rendered.
     */
    @Override
    public void notifyError(int type, Object data, Object extra) {
        if (17 == type) {
            if (recommendAdLayout.getVisibility() == View.VISIBLE) {
                rootView.findViewById(R.id.line_an).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.line_an).setVisibility(View.VISIBLE);
            }
            List<List<String>> trendRows;
            trendRows = presenter.parseTrend(data);
            showTrend(trendRows);
        }
        // For type 18, the URL is read from data.url. If "data" is missing, data1 stays an empty
        // object, so the URL is empty and the no-source toast is shown instead of playing.
        if (18 == type) {
            hideProgress();
            JSONObject jsonObject = (JSONObject) data;
            JSONObject data1 = new JSONObject();
            try {
                data1 = jsonObject.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = data1.optString("url", "");
            if (!TextUtils.isEmpty(url)) {
                rootView.findViewById(R.id.video_container).setVisibility(View.VISIBLE);
                prepareVideoPlayer();
                videoView.setVideoPath(url);
                mediaController.setTitle(StringUtil.join(lotteryResult == null ? "" : lotteryResult.issueNo, getString(R.string.open_result)));
                videoView.start();
            } else {
                Toast.makeText(getActivity(), R.string.has_no_video_source, Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * An empty or null row list hides the whole trend block and its link. A non-empty one shows
     * the link again, even for types initViews hid it for. The first row is drawn in gray as the
     * header.
     */
    private void showTrend(List<List<String>> trendRows) {
        if (trendRows == null || trendRows.size() == 0) {
            numberContainer.setVisibility(View.GONE);
            trendToSeeMore.setVisibility(View.GONE);
            rootView.findViewById(R.id.to_see_trend_view_line).setVisibility(
                    View.GONE);
            return;
        }
        numberContainer.setVisibility(View.VISIBLE);
        trendToSeeMore.setVisibility(View.VISIBLE);

        dataContainer.removeAllViews();
        rootView.findViewById(R.id.to_see_trend_view_line).setVisibility(
                View.VISIBLE);
        int size = trendRows.size();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(15, 0, 15, 10);
        View cutting = new View(getActivity());
        cutting.setLayoutParams(lp);
        cutting.setBackgroundColor(getResources().getColor(R.color.at_color_white_cutting_line_and_selected_color));
        dataContainer.addView(cutting);

        for (int i = 0; i < size; i++) {
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(
                    getActivity()).inflate(
                    R.layout.fragment_result_detail_analyse,
                    null, false);

            for (int j = 0; j < trendRows.get(i).size(); j++) {
                // Each row must have exactly as many values as the inflated layout has TextViews.
                // On the first mismatch rendering stops, leaving the rows already added in place.
                if (trendRows.get(i).size() != itemView.getChildCount()) {
                    return;
                }
                if (i == 0) {
                    ((TextView) itemView.getChildAt(j)).setTextColor(getResources().getColor(R.color.gray1));
                }
                ((TextView) itemView.getChildAt(j)).setText(trendRows.get(i).get(j));
            }
            dataContainer.addView(itemView);
        }
    }

    /**
     * Called on resume, before each playback and when leaving fullscreen. It forces portrait,
     * attaches the controller and callback, and resizes the video box.
     */
    private void prepareVideoPlayer() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        videoView.setMediaController(mediaController);
        adjustVideoLayout();
        videoView.setVideoViewCallback(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("VideoPlayer", "onCompletion ");
            }
        });
    }

    /**
     * Posted to the view's queue so the size is set after the current layout pass. height =
     * widthPixels / heightPixels * widthPixels; on a 1080 x 1920 portrait screen that is 1080 /
     * 1920 * 1080 = 607.5, cast to 607 px, a 16:9 box.
     */
    private void adjustVideoLayout() {
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    float width = metrics.widthPixels;
                    float videoWidth = metrics.widthPixels;
                    float videoHeight = metrics.heightPixels;
                    float height = videoWidth / videoHeight * width;
                    RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) height);
                    videoLayout.setLayoutParams(videoLayoutParams);
                    videoView.requestFocus();
                }
            }
        });
    }

    /**
     * Entering fullscreen stretches the video box to fill its parent and hides the page header and
     * close button. Leaving it re-runs prepareVideoPlayer (portrait and box size) and restores the
     * title, close button and header only while the view still exists.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            videoLayout.setLayoutParams(layoutParams);
            hidePageHeader();
            closeButton.setVisibility(View.GONE);
        } else {
            prepareVideoPlayer();
            if (getView() != null) {
                mediaController.setTitle(StringUtil.join(lotteryResult == null ? "" : lotteryResult.issueNo, getString(R.string.open_result)));
                closeButton.setVisibility(View.VISIBLE);
                showPageHeader();
            }
        }
    }

    private void showPageHeader() {
        View pageHeaderRoot = rootView.findViewById(R.id.page_header_root);

        pageHeaderRoot.setVisibility(View.VISIBLE);
    }

    private void hidePageHeader() {
        View pageHeaderRoot = rootView.findViewById(R.id.page_header_root);


        pageHeaderRoot.setVisibility(View.GONE);
    }


    /**
     * Pause and start both refresh the controller's play/pause display.
     */
    @Override
    public void onPause(MediaPlayer player) {
        mediaController.updatePlayState();
    }

    @Override
    public void onStart(MediaPlayer player) {
        mediaController.updatePlayState();
    }

    @Override
    public void onBufferingStart(MediaPlayer player) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer player) {
    }

    /**
     * Back leaves fullscreen first and consumes the event; only outside fullscreen does the base
     * handling run.
     */
    @Override
    public boolean onBackPressed() {
        if (isFullscreen) {
            videoView.setFullscreen(false);
            return true;
        } else {
            return super.onBackPressed();
        }

    }

    /**
     * Row layout for the winner table that gives every cell in a row the same height, so cells
     * whose text wraps don't leave their neighbors shorter. For example, cells measured at 40, 60
     * and 40 px are all measured again at exactly 60 px, each keeping its measured width.
     */
    private static class LinearLayoutWithSameChildrenHeight extends LinearLayout {
        public LinearLayoutWithSameChildrenHeight(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int paramInt1, int paramInt2) {
            super.onMeasure(paramInt1, paramInt2);
            int childCount = getChildCount();
            int largestHeight = 0, height;
            int smallestHeight = -Integer.MAX_VALUE;
            for (int i = 0; i < childCount; i++) {
                height = getChildAt(i).getMeasuredHeight();
                largestHeight = Math.max(height, largestHeight);
                smallestHeight = Math.min(height, smallestHeight);
            }
            if (largestHeight != smallestHeight) {
                // Remeasure every child with the tallest child's height
                int spec = MeasureSpec.makeMeasureSpec(largestHeight,
                        MeasureSpec.EXACTLY);
                for (int i = 0; i < childCount; i++) {
                    View v = getChildAt(i);
                    v.measure(MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(),
                            MeasureSpec.EXACTLY), spec);
                }
            }
        }
    }

    /**
     * Shared list that presenter.loadWinWhere fills for shuangseqiu; the same instance is passed
     * to every parseWinWheres call.
     */
    private ArrayList<KeyValue> winWhereList = new ArrayList<KeyValue>();
}
