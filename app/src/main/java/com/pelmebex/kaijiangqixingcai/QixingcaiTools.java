/*
 * Builds the seven-star lottery toolbox screen and sends each tapped tool entry to its own screen.
 * onCreateView inflates the layout, sets the header text, resolves the lottery code for the
 * QIXINGCAI type into lotteryKey, and registers this fragment as the click listener for all
 * nineteen entries. onClick then finds the entry by view id and opens the matching fragment spec,
 * web page spec or activity. Each branch logs a "GONGJU_DETAIL" event with the tool's label. After
 * the if/else chain, one shared step adds one to a cached usage counter keyed by the branch's
 * cacheK.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmebex.common.fragment.LearnFragment;
import com.pelmebex.common.fragment.MyNums2Fragment;
import com.pelmebex.common.fragment.NumberCreateDNAFragment;
import com.pelmebex.kaijiangqixingcai.filter.NumberSelectionMainN7xingFragment;
import com.pelmebex.common.fragment.QueryFragment;
import com.pelmebex.common.fragment.video.VideoActivity;
import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.kaijiangqixingcai.changtiao.ChangtiaoActivity;
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.ChangtiaoStatisticsActivity;
import com.pelmebex.kaijiangqixingcai.filter.QixingcaiFilterFragment;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.lotteryinfo.LotteryBase;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * 七星彩工具箱
 */

public class QixingcaiTools extends FragmentBase implements View.OnClickListener {


    /**
     * Holds the inflated layout. setupClickListeners looks up views through this field, not
     * through its parameter, so the field must be assigned before that call.
     */
    private View rootView;

    /**
     * Starts empty and is set in onCreateView. Most branches pass it on, but under different
     * argument names: a constant, "lottery_key", "lotterykey" or the intent extra "lottery".
     */
    private String lotteryKey = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.qixingcai_tools, container, false);
        CommonUtils.setTextById(rootView, R.id.page_header_title, "工具箱");
        // Resolved again each time the view is created. Every click branch that needs the lottery
        // reads this value.
        lotteryKey = TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI);
        setupClickListeners(rootView);
        // Runs on every view creation, so the show event is logged again whenever the fragment
        // rebuilds its view, for example on return from the back stack.
        EventLogger.logEvent("GONGJU_SHOW", getActivity());
        return rootView;
    }

    /**
     * Every entry shares this fragment as its listener, and onClick tells them apart by id. An id
     * added to the layout needs both a registration here and a branch in onClick, or the click is
     * never handled.
     */
    private void setupClickListeners(View view) {
        final ImageView headerBack = (ImageView) rootView.findViewById(R.id.page_header_back_btn);
        rootView.findViewById(R.id.linear_xhdq).setOnClickListener(this);
        rootView.findViewById(R.id.linear_hmk).setOnClickListener(this);
        rootView.findViewById(R.id.linear_dna).setOnClickListener(this);
        rootView.findViewById(R.id.linear_hmcx).setOnClickListener(this);
        rootView.findViewById(R.id.linear_hmtj).setOnClickListener(this);
        rootView.findViewById(R.id.linear_tzqx).setOnClickListener(this);
        rootView.findViewById(R.id.linear_zst).setOnClickListener(this);
        rootView.findViewById(R.id.linear_jjjs).setOnClickListener(this);
        rootView.findViewById(R.id.linear_kjzb).setOnClickListener(this);
        rootView.findViewById(R.id.linear_cpxt).setOnClickListener(this);
        rootView.findViewById(R.id.linear_sbcpz).setOnClickListener(this);
        rootView.findViewById(R.id.linear_jb).setOnClickListener(this);
        rootView.findViewById(R.id.linear_hg).setOnClickListener(this);
        rootView.findViewById(R.id.linear_ct).setOnClickListener(this);
        rootView.findViewById(R.id.linear_scct).setOnClickListener(this);
        rootView.findViewById(R.id.linear_cttj).setOnClickListener(this);
        rootView.findViewById(R.id.linear_yc).setOnClickListener(this);
        rootView.findViewById(R.id.linear_ssgl).setOnClickListener(this);
        rootView.findViewById(R.id.linear_zng).setOnClickListener(this);
    }


    /**
     * Dispatches on the clicked view's id. Each branch sets cacheK, launches its target and logs
     * the tool label. The counter update at the end runs after whichever branch ran.
     */
    @Override
    public void onClick(View v) {
        // Names the usage counter for the clicked tool. Each branch overwrites it, and the
        // web-tool branches do so after launching, which is fine because the counter is only
        // written at the end.
        String cacheK = "";
        if (v.getId() == R.id.linear_xhdq) {
            cacheK = "xh";
            // This branch keys the lottery by the target fragment's own LOTTERY_KEY constant,
            // while most other fragment branches use the literal "lottery_key".
            FragmentSpec fragmentSpec = new FragmentSpec(NumberSelectionMainN7xingFragment.class)
                    .putString(NumberSelectionMainN7xingFragment.LOTTERY_KEY, lotteryKey);
            FragmentLauncher.launch(getActivity(), fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "选号大全"});

        } else if (v.getId() == R.id.linear_hmk) {
            cacheK = "hmk";
            FragmentSpec fragmentSpec = new FragmentSpec(MyNums2Fragment.class)
                    .putString("lottery_key", lotteryKey);
            FragmentLauncher.launch(getActivity(), fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "号码库"});
        } else if (v.getId() == R.id.linear_dna) {
            cacheK = "dna";
            FragmentSpec fragmentSpec = new FragmentSpec(NumberCreateDNAFragment.class)
                    .putString("lottery_key", lotteryKey);
            FragmentLauncher.launch(getActivity(), fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "dna"});
        } else if (v.getId() == R.id.linear_hmcx) {
            cacheK = "hmcx";
            FragmentSpec fragmentSpec = new FragmentSpec(QueryFragment.class)
                    .putString("lottery_key", lotteryKey);
            FragmentLauncher.launch(getActivity(), fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "号码查询"});
        } else if (v.getId() == R.id.linear_hmtj) {
            cacheK = "hmtj";
            // The argument key here is "lotterykey", with no underscore, unlike the other
            // branches. A rename must match whatever name the recommend fragment reads.
            FragmentSpec fragmentSpec = new FragmentSpec(QixingcaiRecommendFragment.class)
                    .putString("lotterykey", lotteryKey);
            FragmentLauncher.launch(getActivity(), fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "号码推荐"});
        } else if (v.getId() == R.id.linear_tzqx) {
            // For web tools, LinkUtil builds the page URL from lotteryKey. The boolean flags and
            // the trailing tag are passed to WebviewFragment unchanged, and the extra boolean is
            // added to the resulting spec.
            FragmentSpec fragmentSpec = WebviewFragment.newWebSpecWithAd(LinkUtil.getHeatUrl(lotteryKey), "号码热度", true, true, false, false, true, "heat_num")
                    .putBoolean("ksenfp_c0032_", true);
            FragmentLauncher.launch(getActivity(), fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "投注倾向"});
            cacheK = "tzqx";
        } else if (v.getId() == R.id.linear_zst) {
            cacheK = "zst";
            FragmentSpec fragmentSpec = new FragmentSpec(TrendFeatureFragment.class)
                    .putString("lottery_key", lotteryKey);
            FragmentLauncher.launch(getActivity(), fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "走势图"});
        } else if (v.getId() == R.id.linear_jjjs) {
            // This has the same shape as the heat page branch, pointing at the bonus calculator
            // URL with its own tag.
            FragmentSpec fragmentSpec = WebviewFragment.newWebSpecWithAd(LinkUtil.getBonusCalculateUrl(lotteryKey), "奖金计算器", true, true, false, false, true, "jiangjinjisuanqi")
                    .putBoolean("ksenfp_c0032_", true);
            FragmentLauncher.launch(getActivity(), fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "奖金计算器"});
            cacheK = "jjjs";
        } else if (v.getId() == R.id.linear_kjzb) {
            cacheK = "kjzb";
            // Live draws need a signed-in user. Without one, only the login screen opens and the
            // video activity is not started. The event and the counter are still recorded on both
            // paths.
            if (!User.isLoggedIn()) {
                LoginActivity.start(getActivity(), null);
            } else {
                // This branch starts an activity rather than a fragment and passes the lottery
                // code as the "lottery" extra.
                Intent videoActivity = new Intent(getContext(), VideoActivity.class);
                videoActivity.putExtra("lottery",lotteryKey);
                startActivity(videoActivity);
            }
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "开奖直播"});
        } else if (v.getId() == R.id.linear_cpxt) {
            cacheK = "cpxt";
            // This branch passes no arguments, so the learning screen gets no lottery key.
            FragmentLauncher.launch(getContext(), LearnFragment.class, null);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "彩票学堂"});
        } else if (v.getId() == R.id.linear_sbcpz) {
            // This page is fixed and does not depend on lotteryKey.
            FragmentSpec fragmentSpec = WebviewFragment
                    .newWebSpec("http://lottery.example/lbs.html", "身边彩票站",
                            true, true, false, true)
                    .putBoolean("ksenfp_c0032_", true);
            FragmentLauncher.launch(getContext(), fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "身边彩票站"});
            cacheK = "sbcpz";
        } else if (v.getId() == R.id.linear_jb) {
            cacheK = "jb";
            FragmentLauncher.launch(getActivity(), new FragmentSpec(OpenFragment.class));
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "奖表"});
        } else if (v.getId() == R.id.linear_hg) {
            cacheK = "hg";
            // This spec is built from the class name string instead of the Class object. No
            // arguments are added.
            FragmentSpec fragmentSpec = new FragmentSpec(SketchpadFragment.class.getName());
            FragmentLauncher.launch(getActivity(), fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "画规"});
        } else if (v.getId() == R.id.linear_ct) {
            cacheK = "ct";
            FragmentLauncher.launch(getActivity(), new FragmentSpec(ChangtiaoMainFragment.class));
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "长条"});
        } else if (v.getId() == R.id.linear_yc) {
            // The counter key "hmfx" does not follow this entry's id, whose event label is 预测.
            // Existing counts are stored under "hmfx", so renaming the key would start them from
            // zero.
            cacheK = "hmfx";
            FragmentLauncher.launch(getActivity(), new FragmentSpec(QixingcaiInformationFragment.class));
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "预测"});
        } else if (v.getId() == R.id.linear_scct) {
            cacheK = "scct";
            // The blank-strip and strip-statistics tools are activities. Their intents come from
            // each target's own factory, and no lottery key is passed.
            startActivity(ChangtiaoActivity.Launcher.createIntent(getActivity()));
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "空白长条"});
        } else if (v.getId() == R.id.linear_cttj) {
            cacheK = "cttj";
            startActivity(ChangtiaoStatisticsActivity.Companion.createIntent(getActivity()));
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "长条统计"});
        } else if (v.getId() == R.id.linear_ssgl) {
            cacheK = "ssgl";
            FragmentSpec fragmentSpec = new FragmentSpec(QixingcaiFilterFragment.class)
                    .putString("lottery_key", lotteryKey);
            FragmentLauncher.launch(getActivity() , fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "缩水过滤"});
        } else if (v.getId() == R.id.linear_zng) {
            cacheK = "zng";
            // This branch passes only showIndex 0 and no lottery key.
            FragmentSpec fragmentSpec = new FragmentSpec(IntelligenceFragment.class).putInt("showIndex", 0);
            FragmentLauncher.launch(getActivity() , fragmentSpec);
            EventLogger.logEventWithValues("GONGJU_DETAIL", getActivity(), new String[]{"type", "智能规"});
        }
        // This is a read-modify-write on the cached counter. For example, if "zst" currently holds
        // 3, a chart click stores 4.
        CacheUtils.putCacheInt(getActivity(), cacheK, CacheUtils.getCacheInt(getActivity(), cacheK) + 1);
    }

}
