/*
 * Shows recommended lottery numbers for the lottery named by the "lotterykey" argument.
 * onCreateView wires the views, starts the predicting animation and asks MangoApi for
 * recommendations, while ColorUtil supplies recent draw results. onSuccess fills the issue header,
 * turns each JSON entry into a RecommendItem and rebuilds the number rows. onPredictCompleted then
 * reveals the results only if that response has already set dataReady. Each row, and the copy-all
 * and save buttons, builds its text as the main numbers, optionally followed by "+" and the extra
 * numbers; saving writes that text to the local number store. The fragment registers itself as a
 * ColorUtil listener and releases that manager in onDestroy.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.CollectionUtils;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.DataCallback;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.domain.RecommendItem;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.ColorUtil;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.MasterPredictingView;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsLatestLayout;
import com.pelmebex.core.view.NumsView;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendationFragment extends FragmentBase implements OnClickListener, DataCallback, ResultCallback,MasterPredictingView.PredictListener {

    private MasterPredictingView masterPredictingView;
    private TextView masterDescView;
    private TextView issueDescView, userTimeView;
    private NumsLatestLayout latestNumsLayout;
    private LinearLayout resultsLayout;
    private LinearLayout cumulativeLayout;
    private LinearLayout recommendLayout;
    private TextView historyNumsButton;
    private TextView awardView;
    private TextView adTextView;
    private ImageView adHoleImage;

    /**
     * Filled only by onSuccess; renderRecommendations and the copy-all and save handlers all read
     * from this list.
     */
    private ArrayList<RecommendItem> recommendations;
    /**
     * ColorUtil instance set in initDataLoader; its results list feeds the latest-draws panel, and
     * onDestroy releases and clears it.
     */
    ColorUtil lotteryDataManager;

    /**
     * Config looked up from lotteryKey; it supplies the code, the display name and the red/blue
     * pick counts used when rendering.
     */
    private TrendUtil.LotteryConfig2 trendInfo;
    private String lotteryKey;
    /**
     * Issue from the last response that carried one; saved rows use an empty string while it is
     * still null.
     */
    private String issue;
    private TextView setButton;
    //广告
    private RelativeLayout adLayout;
    /**
     * Fetched only when the network was available at view creation; otherwise it stays null, which
     * showAds treats as empty.
     */
    private ArrayList<AdItem> ads;
    private TextView copyAllButton, saveButton;
    private View tuijianView;

    private MyNumsDbManager numsDbManager;
    /**
     * Volatile so that the value written by the network callbacks is seen when onPredictCompleted
     * reads it.
     */
    private volatile boolean dataReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before calling super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        super.pageName = "号码推荐页面";
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tuijian, null);


        // getArguments() must be non-null here; an empty or missing key falls back to the
        // "shuangseqiu" code.
        lotteryKey = getArguments().getString("lotterykey");
        if(TextUtils.isEmpty(lotteryKey)) lotteryKey ="shuangseqiu";

        this.setTitle(rootView, "号码推荐");

        numsDbManager = new MyNumsDbManager(getContext());
        // The config lookup depends on lotteryKey, so it must come after the fallback above.
        trendInfo = TrendUtil.getConfig(TrendUtil.findTypeByCode(this.lotteryKey));
        recommendations = new ArrayList<RecommendItem>();
        masterPredictingView = (MasterPredictingView) rootView.findViewById(R.id.master_predicting);
        masterPredictingView.setMasterPredictListener(this);
        this.latestNumsLayout = (NumsLatestLayout) rootView.findViewById(R.id.history_nums_layout);
        this.historyNumsButton = (TextView) rootView.findViewById(R.id.history_nums_btn);
        this.historyNumsButton.setOnClickListener(this);

        this.resultsLayout = (LinearLayout) rootView.findViewById(R.id.results_layout);
        this.masterDescView = (TextView) rootView.findViewById(R.id.master_des);
        this.userTimeView = (TextView) rootView.findViewById(R.id.tv_tuijian_fragment_time_user);
        this.issueDescView = (TextView) rootView.findViewById(R.id.issue_des);
        this.recommendLayout = (LinearLayout) rootView.findViewById(R.id.recommend_layout);
        this.cumulativeLayout=(LinearLayout)rootView.findViewById(R.id.ll_tujian_fragment_Recommend_cumulative);

        this.setButton = (TextView) rootView.findViewById(R.id.set_btn);
        // The library button stays hidden until onPredictCompleted runs with data ready.
        this.setButton.setVisibility(View.GONE);
        this.setButton.setText("号码库");
        this.setButton.setOnClickListener(this);
        this.awardView=(TextView)rootView.findViewById(R.id.tv_recommendeda_ward);
        this.adTextView=(TextView)rootView.findViewById(R.id.tv_recommendeda_ad);
        this.adHoleImage=(ImageView)rootView.findViewById(R.id.iv_recommendeda_hole);
        this.adLayout=(RelativeLayout)rootView.findViewById(R.id.rl_recommendeda_ad);
        this.copyAllButton=(TextView)rootView.findViewById(R.id.btn_tuijian_copy_all);
        tuijianView = rootView.findViewById(R.id.view_tuijian_fragment);
        copyAllButton.setOnClickListener(this);
        saveButton = (TextView)rootView.findViewById(R.id.btn_tuijian_save);
        saveButton.setOnClickListener(this);

        // Without a network, the animation and both the recommendation and ad requests are
        // skipped. ads then stays null and showAds hides the ad row, while the draw-results
        // request in initDataLoader still runs.
        if(!CommonUtils.isNetworkAvailable(this.getActivity())){
            masterDescView.setVisibility(View.GONE);
            CommonUtils.showToast("未发现可用网络",this.getActivity());
        }else{
            // The predict listener set above receives onPredictCompleted from this view, which
            // then checks whether onSuccess has set dataReady.
            masterPredictingView.startPredicting();
            // Method code 1 is the value onSuccess checks before it reads the issue, prize, time
            // and data fields.
            MangoApi.getInstance().getRecommendNumber(1, lotteryKey, this);
            ads = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.NUM_RECOMMEND,null);
        }
        showAds();

        initDataLoader();
        EventLogger.logEventWithValues("GONGJU_SHOW", getActivity(), new String[]{"type", "号码推荐"});

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getDefaultPageName() {
        return "number_recommend";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the ColorUtil reference taken in initDataLoader; any exception from release is
        // printed and swallowed, so destruction continues.
        try {
            if (lotteryDataManager != null) {
                lotteryDataManager.release();
                lotteryDataManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the ad row when there are no ads. Otherwise each non-null item sets the title and
     * click handler in turn, so the last non-null item is the one left showing, and the
     * placeholder view is hidden.
     */
    private void showAds(){
        if(CollectionUtils.isEmpty(ads)){
            adLayout.setVisibility(View.GONE);
        }else{
            for (int i = 0; i < ads.size(); i++) {
                final AdItem ad = ads.get(i);
                if(ad == null) continue;
                adLayout.setVisibility(View.VISIBLE);
                tuijianView.setVisibility(View.GONE);
                adTextView.setText(ad.title);
                blinkView(adHoleImage);
                adLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.handleAdClick(getActivity(), ad);
                    }
                });
            }
        }

    }

    /**
     * Fades the image from opaque to transparent in 300 ms and back again, repeating forever, so
     * one full blink takes 600 ms.
     */
    private void blinkView(ImageView view) {
        Animation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(300);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnim);
    }

    /**
     * Builds one horizontal row per RecommendItem: a NumsView of red then blue balls, followed by
     * a tool-icon strip whose copy, DNA and save buttons act on that item. With removeExisting,
     * earlier rows are cleared first, so the whole list is redrawn.
     */
    private void renderRecommendations(boolean removeExisting) {
        if (removeExisting) {
            this.recommendLayout.removeAllViews();
        }

        for (int i = 0; i < recommendations.size(); i++) {
            final RecommendItem item = recommendations.get(i);

            String mainNums = item.getNums();
            String extraNums = item.getBlue();

            final LinearLayout container = new LinearLayout(getActivity());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            NumsView nums = new NumsView(getActivity());
            // Slots are red plus blue picks, except that Qilecai counts red only; for example, 6
            // red and 1 blue give 7.
            int total = trendInfo.redPickCount + (TrendUtil.isQilecai(lotteryKey) ? 0 : trendInfo.bluePickCount);

            nums.ballCount = total;

            // In special mode, altNums replaces the main numbers and three slots are reserved; the
            // extra numbers below are still added.
            if (isSpecialMode()) {
                mainNums = item.altNums;
                nums.ballCount = 3;
            }
            nums.spacing = LotteryUtil.dpToPx(getActivity(), 5);

            // The slot count is capped at 8, so a 7 red plus 2 blue configuration (9) is reduced
            // to 8.
            if (nums.ballCount > 8) nums.ballCount = 8;
            if (!TextUtils.isEmpty(mainNums)) {
                // Numbers arrive comma-separated; for example, "01,02,03" yields three red balls.
                String[] list = mainNums.split(",");
                for (int j = 0; j < list.length; j++) {
                    NumberView numView = NumberView.createRed(this.getActivity(), list[j], true);
                    numView.setTextSize(LotteryUtil.scaleByDensity(this.getActivity(),16,0.9f));
                    nums.addNumbers(numView);
                }
            }
            if (!TextUtils.isEmpty(extraNums)) {
                String[] list = extraNums.split(",");
                for (int j = 0; j < list.length; j++) {
                    NumberView numView = NumberView.createBlue(this.getActivity(), list[j], true);
                    numView.setTextSize(LotteryUtil.scaleByDensity(this.getActivity(),16,0.9f));
                    nums.addNumbers(numView);
                }
            }

            container.addView(nums);
            // The balls are display-only; all interaction goes through the icon strip.
            nums.setAllNumbersClickable(false);

            View iconContainer = CommonUtils.createToolIcon(this.getActivity(), trendInfo.code, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mainNums = item.getNums();
                    String extraNums = item.getBlue();
                    // Re-reads the item at click time and builds the same text as copy-all; for
                    // example, main "01,02,03" with extra "04" becomes "01,02,03+04".
                    String nums = isSpecialMode() ? item.altNums : mainNums;
                    nums = nums + (TextUtils.isEmpty(extraNums) ? "" : "+" + extraNums);
                    final int id = v.getId();
                    if (id == R.id.tv_copy_btn) {
                        CommonUtils.copyToClipboard(TrendUtil.getNameByCode(lotteryKey) + "选号:\n" + nums, RecommendationFragment.this.getContext());
                        CommonUtils.showToast("已成功复制号码到剪切板", RecommendationFragment.this.getContext());
                    } else if (id == R.id.tv_dna_btn) {
                        // The DNA link always passes altNums, whatever the mode.
                        LinkUtil.openDna(lotteryKey, item.altNums, v.getContext());
                    } else if (id == R.id.tv_save_btn) {
                        // Saved under the current issue, or under an empty string if no response
                        // has supplied one yet; both save paths pass 0 as the third argument.
                        Numbers numbers = new Numbers(lotteryKey, issue==null?"":issue, 0, nums);
                        numsDbManager.insertNumbers(MyNumsDbManager.getTableName(), numbers);
                        CommonUtils.showToast("已保存到号码库", RecommendationFragment.this.getContext());
                    }
                }

            });

            container.addView(iconContainer);

            this.recommendLayout.addView(container);
        }
    }

    /**
     * True when either isYanzhaofengHaoyuncai2 or isYanzhaofengHaoyuncai3 matches; this switches
     * rendering, copying and saving to altNums.
     */
    private boolean isSpecialMode() {
        return TrendUtil.isYanzhaofengHaoyuncai2(lotteryKey)
                || TrendUtil.isYanzhaofengHaoyuncai3(lotteryKey);
    }

    /**
     * Registers this fragment as a listener on the ColorUtil singleton, through which onEvent
     * arrives, and requests results for the current lottery code.
     */
    private void initDataLoader() {
        lotteryDataManager = ColorUtil.getInstance();
        lotteryDataManager.addListener(this);
        ColorUtil.getInstance().requestResults(trendInfo.code, true);
    }

    private void showLatestNums() {
        // Does nothing until results exist. Otherwise it clears the panel and refills it from the
        // last result back to the first, giving each item its list index.
        if (lotteryDataManager.hasResults()) {
            latestNumsLayout.removeAllViews();
            for (int i = lotteryDataManager.results.size() - 1; i >= 0; i--) {
                latestNumsLayout.addItem(NumsLatestLayout.createItem(getActivity(), ColorUtil.parseResult(lotteryDataManager.results.get(i)), i));
            }
        }
    }

    /**
     * Stops the animation. If onSuccess has finished, it swaps the animation and description for
     * the library button, cumulative area and result rows; otherwise it shows a retry toast and
     * leaves the stopped animation visible.
     */
    @Override
    public void onPredictCompleted() {
        Logger.error("blue", "onPredictCompleted");
        masterPredictingView.stopPredicting();
        if(dataReady){
            setButton.setVisibility(View.VISIBLE);
            masterPredictingView.setVisibility(View.GONE);
            masterDescView.setVisibility(View.GONE);
            cumulativeLayout.setVisibility(View.VISIBLE);
            resultsLayout.setVisibility(View.VISIBLE);
        }else{
            CommonUtils.showToast("未获取预测数据, 请稍候重试",getActivity());
        }
    }

    /**
     * Handles the recommendation response; any parse or cast failure clears dataReady, so
     * onPredictCompleted shows the retry toast.
     */
    @Override
    public void onSuccess(int methodCode, Object data, Object flag) {
        try {
            // This local variable shadows the field; the field is overwritten only when the
            // response carries an issue.
            String issue="";
            long openTime = 0;
            JSONArray array = new JSONArray();
            JSONObject json = (JSONObject) data;

            if (1 == methodCode) {
                if (json.has("issue")) {
                    issue=json.getString("issue");
                     this.issue = issue;
                }
                if(json.has("total_prize")){
                    this.awardView.setText(json.getString("total_prize")+"万元");
                }
                if (json.has("open_time")) {
                    // open_time is in seconds; multiplying by 1000 gives milliseconds, so 1,000
                    // becomes 1,000,000.
                    openTime = json.getLong("open_time") * 1000;
                }
                if (json.has("data")) {
                    array = json.getJSONArray("data");
                }
            }
            // The header is written even when fields are missing, and then shows an empty issue
            // and an open time of 0.
            this.issueDescView.setText(trendInfo.name + " 第" + issue + "期( " + TimeUtil.formatOpenTime(openTime) + " 开奖 )");
            if(User.getCurrent() != null){
                userTimeView.setText(TimeUtil.currentTime()+","+User.getCurrent().name);
            }else{
                userTimeView.setText(TimeUtil.currentTime());
            }

            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Each array element is passed in its string form and appended; the render
                    // below then redraws the whole list.
                    recommendations.add(new RecommendItem(trendInfo.code, issue, array.get(i).toString()));
                }

                renderRecommendations(true);
            }
            // This flag is set even when the array is empty, so prediction completion reveals an
            // empty result area.
            dataReady = true;
            showLatestNums();
        } catch (Exception e) {
            dataReady = false;
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleError(Object error) {
        dataReady = false;
        return true;
    }

    @Override
    public void onEvent(int code, Object... extras) {
        // event 4 refreshes the latest results list
        if (4 == code) {
            showLatestNums();
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.history_nums_btn) {
            // With cached results, this redraws the panel, toggles it, and marks the button
            // selected while the panel is visible. Without results, it only makes a new request
            // and leaves the panel unchanged.
            if (this.lotteryDataManager.results != null && this.lotteryDataManager.results.size() != 0) {
                this.showLatestNums();
                this.latestNumsLayout.setVisibility((this.latestNumsLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                this.historyNumsButton.setSelected(this.latestNumsLayout.getVisibility() == View.VISIBLE);
            } else {
                ColorUtil.getInstance().requestResults(trendInfo.code, true);
            }
        } else if (viewId == R.id.set_btn){
            Bundle bundle = new Bundle();
            // MyNums2Fragment receives the key as "lottery_key", unlike the "lotterykey" argument
            // this fragment reads.
            bundle.putString("lottery_key", lotteryKey);
            FragmentLauncher.launch(getActivity(), MyNums2Fragment.class, bundle);
        } else if (viewId == R.id.btn_tuijian_copy_all) {
            if (recommendations != null && recommendations.size() > 0) {
                // Collects one line per item, in the same main+extra format as a single-row copy,
                // all under one lottery-name header.
                String allNums = "";
                for (RecommendItem recommendItem : recommendations) {
                    if (recommendItem != null) {
                        String mainNums = recommendItem.getNums();
                        String extraNums = recommendItem.getBlue();
                        String nums = isSpecialMode() ? recommendItem.altNums : mainNums;
                        nums = nums + (TextUtils.isEmpty(extraNums) ? "" : "+" + extraNums);
                        allNums += nums + "\n";
                    }
                }
                CommonUtils.copyToClipboard(TrendUtil.getNameByCode(lotteryKey) + "选号:\n" + allNums, RecommendationFragment.this.getContext());
                CommonUtils.showToast("已成功复制号码到剪切板", RecommendationFragment.this.getContext());
            }
        } else if (viewId == R.id.btn_tuijian_save) {
            // Saves every non-null item as its own row under the current issue; nothing happens,
            // not even the toast, when the list is empty.
            if (recommendations != null && recommendations.size() > 0) {
                for (RecommendItem recommendItem : recommendations) {
                    if (recommendItem != null) {
                        String mainNums = recommendItem.getNums();
                        String extraNums = recommendItem.getBlue();
                        String nums = isSpecialMode() ? recommendItem.altNums : mainNums;
                        nums = nums + (TextUtils.isEmpty(extraNums) ? "" : "+" + extraNums);
                        final Numbers numbers = new Numbers(lotteryKey, issue==null?"":issue, 0, nums);
                        numsDbManager.insertNumbers(MyNumsDbManager.getTableName(), numbers);
                    }
                }
                CommonUtils.showToast("已保存到号码库", RecommendationFragment.this.getContext());
            }
        }
    }

}
