/*
 * Runs a lottery number prediction screen. Tapping start hides the start panel, plays a timed
 * percentage animation through a fixed list of step captions, and asks MangoApi for recommended
 * numbers with request id 1. onSuccess parses the JSON reply into recommendList, draws one row of
 * number balls per item and sets resultReady. When the animation reaches 100% it shows the results
 * only if that flag is set; otherwise it returns to the start panel with an error toast. Row
 * buttons and the copy-all and save-all buttons build the same "numbers+blue" string, and saving
 * writes it to MyNumsDbManager under the last received issue.
 */
package com.pelmebex.kaijiangqixingcai;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.fragment.LotteryResultListByKeyFragment;
import com.pelmebex.common.fragment.MyNums2Fragment;
import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.domain.RecommendItem;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button on the page and as the ResultCallback for its own
 * recommendation request.
 */
public class QixingcaiRecommendFragment extends FragmentBase implements View.OnClickListener, ResultCallback {

    /**
     * Holds 36 six-digit hex RGB values, one per animation step, indexed by step. It must have at
     * least as many entries as calcSteps, or colors[step] runs past the end.
     */
    private String[] colors = {"8bd542", "92d452", "95d452", "a2d452", "a8d452", "aed452", "b4d452", "b6df39", "bef143",
            "c2f143", "cef143", "d6f143", "ebf143", "f1e743",
            "f1df43", "f1da43", "f1ce43", "f1c043", "f1b643", "f1a943", "f1a143", "f19943", "f19143", "f18d43", "f18543",
            "ee813f", "ee813f", "ee783f", "e76d4c", "e36b4b", "dd6c52", "dd6952", "dd6652",
            "dd6352", "dd5952", "d45252",};

    private TextView description;
    private TextView issueDes;

    private TextView loadingPercent;
    private LinearLayout startView;
    private LinearLayout calcView;
    private LinearLayout resultsLayout;
    private LinearLayout recommendLayout;
    private TrendUtil.LotteryConfig2 trendInfo;
    private ArrayList<RecommendItem> recommendList;
    /**
     * Holds the captions shown one per tick; its length fixes the number of animation steps.
     */
    private String[] calcSteps;

    /**
     * Counts progress units per step, so progressMax is calcSteps.length * 100, which is 36 * 100
     * = 3600.
     */
    private final int progressStep = 100;
    private int progress = 0;
    private int step = 0;
    private int progressMax = 0;

    private TextView copyAllButton;
    private TextView saveButton;
    LinearLayout bottomDesLayout;

    private View rootView;

    /**
     * Is written by onSuccess and handleError and read by the animation's final tick to choose
     * between results and the error path.
     */
    private volatile boolean resultReady = false;
    private MyNumsDbManager dbManager;
    /**
     * Holds the issue from the last successful response; it stays null until then, so the save
     * paths substitute "".
     */
    private String issue;

    private String lotteryKey = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // lotteryKey must be set before initViews, because initViews resolves trendInfo from it.
        rootView = inflater.inflate(R.layout.qixingcai_recommend, container, false);
        CommonUtils.setTextById(rootView, R.id.page_header_title, "号码科学预测");
        lotteryKey = TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {

        TextView setBtn = (TextView) rootView.findViewById(R.id.set_btn);
        setBtn.setVisibility(View.VISIBLE);
        setBtn.setText("预测战绩");
        setBtn.setTextSize(13);
        setBtn.setOnClickListener(this);

        rootView.findViewById(R.id.start_prediction).setOnClickListener(this);
        rootView.findViewById(R.id.start_num_prediction).setOnClickListener(this);
        rootView.findViewById(R.id.start_constellation_prediction).setOnClickListener(this);
        rootView.findViewById(R.id.result_num_prediction).setOnClickListener(this);
        rootView.findViewById(R.id.result_constellation_prediction).setOnClickListener(this);
        rootView.findViewById(R.id.recommend_hmk).setOnClickListener(this);
        rootView.findViewById(R.id.recommend_kjls).setOnClickListener(this);
        rootView.findViewById(R.id.recommend_zshb).setOnClickListener(this);
        rootView.findViewById(R.id.recommend_zst).setOnClickListener(this);

        startView = (LinearLayout) rootView.findViewById(R.id.start_view);
        calcView = (LinearLayout) rootView.findViewById(R.id.cal_view);
        resultsLayout = (LinearLayout) rootView.findViewById(R.id.results_layout);
        bottomDesLayout = (LinearLayout) rootView.findViewById(R.id.bottom_des_layout);
        issueDes = (TextView) rootView.findViewById(R.id.issue_des);
        recommendLayout = (LinearLayout) rootView.findViewById(R.id.recommend_layout);
        loadingPercent = (TextView) rootView.findViewById(R.id.loading_percent);

        copyAllButton = (TextView) rootView.findViewById(R.id.btn_tuijian_copy_all);
        copyAllButton.setOnClickListener(this);
        saveButton = (TextView) rootView.findViewById(R.id.btn_tuijian_save);
        saveButton.setOnClickListener(this);

        // Resolves the lottery config by turning the key back into a type; its code and pick
        // counts size each rendered row.
        trendInfo = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey));
        recommendList = new ArrayList<RecommendItem>();

        description = (TextView) rootView.findViewById(R.id.des);
        showDescription();
        calcSteps = getCalcSteps();
        // Computes progressMax once here, since the step list is fixed, for example 36 steps * 100
        // = 3600.
        progressMax = (calcSteps.length * progressStep);

        dbManager = new MyNumsDbManager(getContext());
    }

    /**
     * Clears the animation state, and also resultReady, so a result from an earlier run cannot
     * count for the next one.
     */
    private void resetProgress() {
        progress = 0;
        resultReady = false;
        step = 0;
    }

    /**
     * Ticks every 100 ms on a Handler created on the calling thread, which is the UI thread when
     * started from onClick. Each tick adds one caption and repaints the percentage badge, until
     * step reaches calcSteps.length; that last tick shows either the results or the error.
     */
    private void startProgressAnimation() {
        resetProgress();
        final Handler progressBarHandle = new Handler();
        progressBarHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Derives progress from step rather than adding to it, so it always matches the
                // step count.
                progress = step * progressStep;
                appendStepText();
                if (progress < progressMax) {
                    // Computes the percentage as step * 100 / 36 in integer math; for example,
                    // step 9 gives 900 / 36 = 25%. The final tick at step 36 never reaches this
                    // line.
                    loadingPercent.setText((progress * 100 / progressMax) + "%");

                    Spannable WordtoSpan = new SpannableString(loadingPercent.getText());
                    // Applies a 28 px size span to only the last character, the "%" sign.
                    WordtoSpan.setSpan(new AbsoluteSizeSpan(28), loadingPercent.getText().length() - 1,
                            loadingPercent.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    loadingPercent.setText(WordtoSpan);

                    // Assumes the badge background is a GradientDrawable; any other drawable would
                    // throw a ClassCastException here.
                    GradientDrawable bgc = (GradientDrawable) loadingPercent.getBackground();
                    // Adds "5a" in front of the six hex digits to make an ARGB value, so the
                    // stroke is a translucent version of the fill colour.
                    bgc.setStroke(10, Color.parseColor("#5a" + colors[step]));
                    bgc.setColor(Color.parseColor("#" + colors[step]));
                    // Re-posts the same Runnable only while below the maximum, so the loop stops
                    // after the deciding tick.
                    progressBarHandle.postDelayed(this, 100);
                } else {
                    // Needs the network reply to have arrived before this tick, about 3.7 s after
                    // start (37 ticks of 100 ms); otherwise the error path runs.
                    if (resultReady) {
                        showResults();
                    } else {
                        showNetworkError();
                    }
                }
                // Increments after the work so that the first tick, at step 0, shows 0% and uses
                // colors[0].
                step++;
            }
        }, 100);
    }

    private void showResults() {
        // Resets progress but not step; the Runnable has already stopped posting itself by this
        // point.
        progress = 0;
        calcView.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {
        resetProgress();
        showStartView();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "网络异常, 请联网后重试!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showStartView() {
        calcView.setVisibility(View.GONE);
        startView.setVisibility(View.VISIBLE);
    }

    /**
     * Appends one caption per tick to the log area and keeps at most 20 lines there.
     */
    private void appendStepText() {

        int currentStep = step;
        // Is reached only on the final tick, where step equals 36 and 36 % 36 gives caption 0
        // instead of an out-of-range index.
        if (step >= calcSteps.length) {
            currentStep = step % calcSteps.length;
        }
        if (getActivity() != null) {
            TextView tv = new TextView(getActivity());
            tv.setText(calcSteps[currentStep]);
            tv.setTextColor(Color.parseColor("#333333"));
            bottomDesLayout.addView(tv);
            // Drops the oldest line once a 21st is added, so the log acts as a rolling window.
            if (bottomDesLayout.getChildCount() > 20) {
                bottomDesLayout.removeViewAt(0);
            }
        }
    }

    /**
     * HTML fragment, one "&nbsp; step; <br/>" line per step, rendered by Html.fromHtml in
     * showDescription.
     */
    public static String buildStepsText() {
        String stepsText = "";
        String[] steps = getCalcSteps();
        for (int i = 0; i < steps.length; i++) {
            // Concatenates strings in a loop, which gives one HTML line for each of the 36
            // captions.
            stepsText += ("&nbsp;  " + steps[i] + "; <br/>");
        }
        return stepsText;
    }

    /**
     * Builds a new 36-entry array on every call. The last 12 captions repeat the first 12, and the
     * length sets both progressMax and the highest colors index used.
     */
    public static String[] getCalcSteps() {
        String[] steps = {"组合和排列法计算中奖概率分布", "重复号码出现概率计算完成", "投注号码数字之和范围确认", "确定备选数字计算完成", "热度号码统计完成", "热度号码下期出现概率分析",
                "号码遗漏统计完成", "遗漏号码下期出现概率分析", "号码跨度走势统计完成", "号码下期跨度概率分析", "号码大小走势分析完成", "号码下期大小概率分析",
                "号码和值走势分析完成", "号码下期和值概率分析", "号码奇偶走势分析完成", "号码下期奇偶概率分析", "号码质合走势分析完成", "号码下期质合走势概率分析",
                "号码头尾走势分析完成", "号码下期头尾走势概率分析", "号码中肚走势分析完成", "号码下期中肚走势概率分析", "号码其他位数走势分析完成", "号码下期其他位数走势概率分析",
                "组合和排列法计算中奖概率分布", "重复号码出现概率计算完成", "投注号码数字之和范围确认", "确定备选数字计算完成", "热度号码统计完成", "热度号码下期出现概率分析",
                "号码遗漏统计完成", "遗漏号码下期出现概率分析", "号码跨度走势统计完成", "号码下期跨度概率分析", "号码大小走势分析完成", "号码下期大小概率分析",};
        return steps;
    }

    private void showDescription() {
        if (description != null) {
            // Embeds buildStepsText in the static explanation and renders it through Html.fromHtml
            // so the bold tags and &nbsp; indents take effect.
            String descText = "<b>【号码推荐说明】</b><br/>" + "&nbsp; 1. 利用古典概型确定中奖号码有重复数字的概率；<br/>"
                    + "&nbsp; 2. 利用伯努利大数定律确定备选数字；<br/>" + "&nbsp; 3. 利用中心极限定理确定投注号码数字之和的范围；<br/>"
                    + "&nbsp; 4. 由于预测和推算都需要一定的时间，所以本预测系统只能在开奖之后的1小时之后才能使用，1小时内均为上期的预测：<br/>"
                    + "&nbsp; 5. 每期为您推荐5注号码为您的投注参考。每期职位您推荐一次最优的投注组合；<br/>"
                    + "&nbsp; 6. 旺彩推荐，仅供您购买时参考，请您在购买时结合自己的选号!<br/>"
                    + "<br/><b>&nbsp;&nbsp;&nbsp; 赚钱之道，投注需谨慎!</b><br/>"
                    + "<b>&nbsp;算法在不断研发中，可长期跟进，但不要盲目跟投！</b><br/><br/>" + "<b>【计算进程】</b><br/>" + buildStepsText()
                    + "&nbsp; (等等更多的概率统计)<br/>" + "&nbsp; 号码缩水分析完成<br/>" + "&nbsp; 千百十个位号码确认<br/>" + "&nbsp; 其他位数号码确认完成<br/>"
                    + "&nbsp; 号码最终确认完成<br/>";
            description.setText(Html.fromHtml(descText));
        }
    }

    /**
     * Caches the raw reply before parsing. For request id 1 it reads issue, open_time and data,
     * replaces recommendList, redraws the rows, and finally sets resultReady.
     */
    @Override
    public void onSuccess(int requestId, Object response, Object originRequest) {
        try {
            JSONArray array = new JSONArray();
            JSONObject jobj = (JSONObject) response;
            // Stores the raw JSON under a key suffixed with lotteryKey, so each lottery keeps its
            // own last reply.
            PrefsManager.getInstance().putString("key_last_predict_result" + lotteryKey, jobj.toString());
            String issue = "";
            long openTime = 0;
            // Parses fields only for request id 1, the id sent by the start button; any other id
            // leaves an empty issue and an opening time of 0.
            if (1 == requestId) {
                if (jobj.has("issue")) {
                    issue = jobj.getString("issue");
                    this.issue = issue;
                }
                if (jobj.has("open_time")) {
                    // Treats open_time as seconds and converts it to milliseconds for
                    // TimeUtil.formatTime.
                    openTime = jobj.getLong("open_time") * 1000;
                }
                if (jobj.has("data")) {
                    array = jobj.getJSONArray("data");
                }
            }
            issueDes.setText("第" + issue + "期( " + TimeUtil.formatTime(openTime) + " 开奖 )");

            // Keeps the previous rows when data is missing or empty, yet resultReady is still set
            // below.
            if (array != null && array.length() > 0) {
                recommendList.clear();
                for (int i = 0; i < array.length(); i++) {
                    // Builds one RecommendItem per array element from its string form, tagged with
                    // the config code and issue.
                    recommendList.add(new RecommendItem(trendInfo.code, issue, array.get(i).toString()));
                }
                renderRecommendations(true);
            }
            resultReady = true;
        } catch (Exception e) {
            // Any parse failure, including a response that is not a JSONObject, leaves resultReady
            // false, so the animation ends on the error path.
            resultReady = false;
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the key matches either of two TrendUtil variants; in that mode rows show
     * altNums in three columns.
     */
    private boolean isSpecialMode() {
        return TrendUtil.isYanzhaofengHaoyuncai2(lotteryKey) || TrendUtil.isYanzhaofengHaoyuncai3(lotteryKey);
    }

    /**
     * Draws each item as a horizontal row: a NumsView of red balls then blue balls, followed by a
     * tool icon with copy, analysis and save actions. Passing true clears the old rows first.
     */
    private void renderRecommendations(boolean refresh) {
        if (refresh) {
            recommendLayout.removeAllViews();
        }
        for (int k = 0; k < recommendList.size(); k++) {
            final RecommendItem item = recommendList.get(k);
            String red = item.getNums();
            String blue = item.getBlue();
            LinearLayout numsLayout = new LinearLayout(getActivity());
            numsLayout.setOrientation(LinearLayout.HORIZONTAL);
            numsLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            NumsView nums = new NumsView(getActivity());
            // Counts red picks plus blue picks, except for keys where isQilecai is true, which
            // count red picks only; the count sets the column number.
            int ballCount = trendInfo.redPickCount + (TrendUtil.isQilecai(lotteryKey) ? 0 : trendInfo.bluePickCount);
            if (isSpecialMode()) {
                red = item.altNums;
                ballCount = 3;
            }

            nums.columnCount = ballCount;
            nums.spacing = LotteryUtil.dpToPx(getActivity(), 5);
            // 号码数最多按8个排列
            if (nums.columnCount > 8) {
                nums.columnCount = 8;
            }
            // Expects comma-separated values and adds one ball per token; an empty string adds no
            // balls.
            if (!TextUtils.isEmpty(red)) {
                String[] reds = red.split(",");
                for (int i = 0; i < reds.length; i++) {
                    NumberView rv = NumberView.createRed(getActivity(), reds[i], true);
                    rv.setTextSize(LotteryUtil.scaleByDensity(getActivity(), 16f, 0.9f));
                    nums.addNumbers(rv);
                }
            }
            if (!TextUtils.isEmpty(blue)) {
                String[] blues = blue.split(",");
                for (int i = 0; i < blues.length; i++) {
                    NumberView rv = NumberView.createBlue(getActivity(), blues[i], true);
                    rv.setTextSize(LotteryUtil.scaleByDensity(getActivity(), 16f, 0.9f));
                    nums.addNumbers(rv);
                }
            }
            numsLayout.addView(nums);
            nums.setAllNumbersClickable(false);
            // Captures the item in the click handler, which tells the three actions apart by the
            // id of the clicked view.
            numsLayout.addView(CommonUtils.createToolIcon(getActivity(), trendInfo.code, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String red = item.getNums();
                    String blue = item.getBlue();
                    // Builds the same string as the bulk buttons: red numbers, or altNums in
                    // special mode, plus "+blue" only when blue is present.
                    String copyDes = red;
                    if (isSpecialMode()) {
                        copyDes = item.altNums;
                    }
                    copyDes += (TextUtils.isEmpty(blue) ? "" : ("+" + blue));
                    if (v.getId() == R.id.tv_copy_btn) {
                        CommonUtils.copyToClipboard(TrendUtil.getNameByCode(lotteryKey) + "选号:\n" + copyDes, getContext());
                        CommonUtils.showToast("已成功复制号码到剪切板", getContext());

                    } else if (v.getId() == R.id.tv_dna_btn) {
                        LinkUtil.openDna(lotteryKey, item.altNums, v.getContext());
                    } else if (v.getId() == R.id.tv_save_btn) {

                        // Saves with issue "" if no reply has been parsed yet; the 0 is passed
                        // unchanged from this call.
                        Numbers numbers = new Numbers(lotteryKey, issue == null ? "" : issue, 0, copyDes);
                        dbManager.insertNumbers(MyNumsDbManager.getTableName(), numbers);
                        CommonUtils.showToast("已保存到号码库", getContext());
                    }
                }
            }));
            recommendLayout.addView(numsLayout);
        }
    }

    @Override
    public boolean handleError(Object errorResponse) {
        // Only clears the flag; the error shows when the animation finishes, not at once.
        resultReady = false;
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_prediction) {
            // Checks the network before changing views, so with no connection the start panel
            // stays and no request is sent.
            if (!CommonUtils.isNetworkAvailable(getActivity())) {
                CommonUtils.showToast("未发现可用网络", getActivity());
            } else {
                startView.setVisibility(View.GONE);
                calcView.setVisibility(View.VISIBLE);
                startProgressAnimation();
                // Sends request id 1, the only id onSuccess parses; the animation is already
                // running by the time this call is made.
                MangoApi.getInstance().getRecommendNumber(1, lotteryKey, this);
            }
        } else if (v.getId() == R.id.start_num_prediction || v.getId() == R.id.result_num_prediction) {
            FragmentLauncher.launch(getActivity(), WebviewFragment
                    .newWebSpec("http://www.sheup.com/xingyunshuzi.php", "生命幸运数字", true, true, false, false)
                    .putBoolean("ksenfp_c0032_", true));
            EventLogger.logEvent("YUCE_XINGYUNSHUZI", getActivity());

        } else if (v.getId() == R.id.start_constellation_prediction || v.getId() == R.id.result_constellation_prediction) {

            FragmentLauncher.launch(getActivity(), WebviewFragment
                    .newWebSpec("http://3g.d1xz.net/yunshi/", "今日星座运势", true, true, false, false)
                    .putBoolean("ksenfp_c0032_", true));
            EventLogger.logEvent("YUCE_XINGZUOYUNSHI", getActivity());
        } else if (v.getId() == R.id.recommend_hmk) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(MyNums2Fragment.class).put("lottery_key", lotteryKey));
        } else if (v.getId() == R.id.recommend_kjls) {
            FragmentLauncher.launchForResult(getActivity(), 0,
                    new FragmentSpec(LotteryResultListByKeyFragment.class).setTitle(TrendUtil.getNameByCode(lotteryKey))
                            .put("klk11c", lotteryKey));
        } else if (v.getId() == R.id.recommend_zshb) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(SketchpadFragment.class.getName()));
        } else if (v.getId() == R.id.recommend_zst) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(TrendFeatureFragment.class).put("lottery_key", lotteryKey));
        } else if (v.getId() == R.id.set_btn) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(RecommendResultFragment.class).put("lottery_key", lotteryKey));
        } else if (v.getId() == R.id.btn_tuijian_copy_all) {
            // Joins one line per non-null item with a newline after each, under the lottery name
            // header; with an empty list it does nothing and shows no toast.
            if (recommendList != null && recommendList.size() > 0) {
                String copyDes = "";
                for (RecommendItem item : recommendList) {
                    if (item != null) {
                        String red = item.getNums();
                        String blue = item.getBlue();
                        String line = red;
                        if (isSpecialMode()) {
                            line = item.altNums;
                        }
                        line += (TextUtils.isEmpty(blue) ? "" : ("+" + blue));
                        copyDes += line + "\n";
                    }

                }
                CommonUtils.copyToClipboard(TrendUtil.getNameByCode(lotteryKey) + "选号:\n" + copyDes, getContext());
                CommonUtils.showToast("已成功复制号码到剪切板", getContext());
            }
        } else if (v.getId() == R.id.btn_tuijian_save) {
            // Inserts one row per non-null item, using the same line format as copy-all, then
            // shows a single toast for the whole batch.
            if (recommendList != null && recommendList.size() > 0) {
                for (RecommendItem item : recommendList) {
                    if (item != null) {
                        String red = item.getNums();
                        String blue = item.getBlue();
                        String copyDes = red;

                        if (isSpecialMode()) {
                            copyDes = item.altNums;
                        }
                        copyDes += (TextUtils.isEmpty(blue) ? "" : ("+" + blue));
                        Numbers numbers = new Numbers(lotteryKey, issue == null ? "" : issue, 0, copyDes);
                        dbManager.insertNumbers(MyNumsDbManager.getTableName(), numbers);
                    }
                }
                CommonUtils.showToast("已保存到号码库", getContext());
            }
        }
    }
}
