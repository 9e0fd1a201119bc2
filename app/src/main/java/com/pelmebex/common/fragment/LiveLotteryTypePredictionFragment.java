/*
 * Lets the user pick numbers for one lottery prediction and passes the pick on as a JSON string
 * together with a bet count. onCreateView reads the launch arguments and maps the prediction flag
 * to pick limits and labels. It then wires the views, requests the next issue number through
 * MangoApi and configures a NumsPicker. Tapping the OK button runs submit, which reads the picked
 * parts from the picker, builds the JSON and counts the bets. It then returns both to the calling
 * activity or opens PublishActivity. The issue field is shared state: it is empty until a fetch
 * succeeds, a non-empty value stops further fetches, and submit writes its current value into the
 * JSON.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.model.LotteryModel;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumsPicker;
import com.pelmebex.common.util.StringUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.LotteryConfig2;
import com.pelmebex.core.domain.LotteryType;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.publish.PublishActivity;

import java.util.ArrayList;

/**
 * Registered as click listener only on the OK button; the description view gets its own anonymous
 * listener in initViews.
 */
public class LiveLotteryTypePredictionFragment extends FragmentBase implements View.OnClickListener {

    protected LinearLayout numsLayout;
    /**
     * Built in initViews; setupPicker configures it and submit reads the picked parts from it.
     */
    NumsPicker numsPicker;
    private String issue;
    private TextView okButton;
    private TextView tipView;
    private TextView descView;

    /**
     * Preselected numbers from the select_number argument; setupPicker passes them to the picker
     * only when non-empty, otherwise null.
     */
    private String selectedNumber;
    /**
     * Taken from the picker in initViews and handed back through NumsCreateDNABaseClass.encode
     * when setupPicker configures that same picker.
     */
    protected LotteryModel.Selection selectionData;
    protected ArrayList<NumsView> numsViews = new ArrayList<>();
    protected LinearLayout selectedNumsLayout;

    private LotteryType predictionType;
    private TrendUtil.LotteryConfig2 trendInfo;
    /**
     * Red pick limit sent to the picker; for flags 3, 8 and 9 it is also the upper end of the
     * "1-n" range shown in the hint.
     */
    private int numberCount;
    /**
     * Set only for flags 1, 2, 6 and 7; flags 3, 8 and 9 leave it at its int default of 0.
     */
    private int blueCount;
    /**
     * Raw flag from the arguments, written unchanged as the "type" value of the JSON.
     */
    private String typeFlag;
    private String typeName;

    /**
     * Returned to the caller only on the update route of submit.
     */
    private String position;
    /**
     * startFlag and updateFlag pick the submit route; startFlag is checked first, so it wins when
     * both are set.
     */
    private boolean startFlag;
    private boolean updateFlag;
    /**
     * When true, the word "至少" is inserted into both picker hints.
     */
    private boolean atLeast;

    /**
     * When true, the picker gets empty red and blue labels and the red hint shows a "1-n" range
     * instead of the trend config's red pick count.
     */
    private boolean noRedBall;

    /**
     * Non-empty only for flags 8 and 9; passed to the picker as its group label.
     */
    private String groupLabel;

    /**
     * parseArguments later overwrites typeFlag, selectedNumber and position with Bundle.getString
     * results, which are null for absent keys, so these defaults hold only until then.
     */
    public LiveLotteryTypePredictionFragment() {
        super();
        typeFlag = "";
        issue = "";
        selectedNumber = "";
        position ="";
        startFlag = false;
        updateFlag = false;
        atLeast = true;
        noRedBall = true;
        groupLabel = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_live_lottery_type_prediction,
                container, false);
        // getArguments() must be non-null here; Bundle.getBoolean yields false for a missing key.
        startFlag = getArguments().getBoolean("start_key");
        updateFlag = getArguments().getBoolean("update_key");

        // Order matters: initViews reads trendInfo, typeName and predictionType set by
        // parseArguments. fetchNextIssue uses the views from initViews, and setupPicker uses the
        // picker and selectionData created there.
        if (parseArguments(view)) {   // 参数解析非法则放弃初始化
            initViews(view);
            fetchNextIssue();
            setupPicker();
        }
        return view;
    }


    /**
     * Returns false after finishing the host activity when the flag matches no lottery type or
     * falls outside the handled flags; otherwise sets the limits, labels and trendInfo the later
     * setup steps read.
     */
    private boolean parseArguments(View view) {
        boolean result = true;
        setTitle(view, "预测彩种");
        Bundle bundle = getArguments();
        typeFlag = bundle.getString("ik_flag_for_prediction");
        selectedNumber = bundle.getString("select_number");
        position = bundle.getString("position");
        predictionType = LotteryConfig2.findByFlag(typeFlag);
        if (predictionType == null) {
            CommonUtils.showToast(
                    "无法处理预测类型，请稍后重试", getActivity());
            getActivity().finish();
            result = false;
        } else {
           // Loaded before the flag checks because flags 1 and 6 take their pick counts from it.
           trendInfo = TrendUtil.getConfig(TrendUtil.findTypeByCode(predictionType.code));
            if (predictionType.flag.equals("1") || predictionType.flag.equals("6")) {
                atLeast = false;
                noRedBall = false;
                typeName = "单注预测";
                numberCount = trendInfo.redPickCount;
                blueCount = trendInfo.bluePickCount;
            } else if (predictionType.flag.equals("2") || predictionType.flag.equals("7"))  {
                atLeast = true;
                noRedBall = false;
                typeName = "复式预测";
                numberCount = 12;
                blueCount = 6;
            } else if (predictionType.flag.equals("3"))  {
                atLeast = false;
                noRedBall = true;
                typeName = "直选预测";
                numberCount = 5;
            } else if (predictionType.flag.equals("8"))  {
                atLeast = false;
                noRedBall = true;
                typeName = "组三预测";
                numberCount = 3;
                groupLabel = "组三";
            } else if (predictionType.flag.equals("9"))  {
                atLeast = false;
                noRedBall = true;
                typeName = "组六预测";
                numberCount = 6;
                groupLabel = "组六";
            } else {
                CommonUtils.showToast(
                        "无法处理预测类型，请稍后重试", getActivity());
                getActivity().finish();
                result = false;
            }

        }
        return result;
    }

    public void initViews(View view) {
        numsLayout = (LinearLayout) view.findViewById(R.id.nums_layout);
        descView = (TextView) view.findViewById(R.id.des);
        // Placeholder text until an issue arrives; fetchNextIssue then replaces it with a version
        // that includes the issue number.
        descView.setText(StringUtil.join(trendInfo.name, typeName));

        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a retry; once issue is non-empty, fetchNextIssue does nothing.
                fetchNextIssue(); // 点击时重新获取期数
            }
        });

        tipView = (TextView) view.findViewById(R.id.tip);
        // Hidden until a fetch fails or no network is found.
        tipView.setVisibility(View.GONE);
        okButton = (TextView) view.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);


        selectedNumsLayout = (LinearLayout) view
                .findViewById(R.id.selected_nums);
        numsPicker = new NumsPicker(getContext(),
                numsLayout,
                numsViews,
                predictionType.code);
        // Read only after the picker exists, since the selection object comes from it.
        selectionData = numsPicker.getSelectionData();
    }

    /**
     * With no network it shows the error and tip at once; with an issue already stored it skips
     * the request.
     */
    private void fetchNextIssue() {
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            CommonUtils.showErrorDialog(getActivity(), "请联网后重试");
            tipView.setText("未获取到预测的期数，请联网后重试");
            tipView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(issue)) {
            showProgress();
            MangoApi.getInstance().getNextIssue(0, predictionType.code,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(int reqCode, Object result, Object rawData) {
                            hideProgress();
                            issue = (String)result;
                            if (!TextUtils.isEmpty(issue)) {
                                tipView.setVisibility(View.GONE);
                                // Example: issue "123" yields trendInfo.name + "第123期" + typeName.
                                descView.setText(trendInfo.name + "第" + issue + "期" + typeName);
                            } else {
                                CommonUtils.showErrorDialog(getActivity(), "未获取到预测的期数，请稍后重试");
                                tipView.setText("未获取到预测的期数，请稍后重试");
                                tipView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public boolean onError(int reqCode, Object result, Object rawData) {
                            hideProgress();
                            CommonUtils.showErrorDialog(getActivity(), "未拉取预测数据，请稍后重试");
                            tipView.setText("未获取到预测的期数，请稍后重试");
                            tipView.setVisibility(View.VISIBLE);
                            return true;
                        }
                    });
        }
    }

    private void setupPicker() {

        // Hint example: flag "8" (atLeast false, noRedBall true, numberCount 3) gives
        // "(需要选择1-3个号码)" and empty ball labels; flag "2" gives "(需要至少选择" + trendInfo.redPickCount
        // + "个号码)".
        numsPicker.configure(
                trendInfo.redCountFlag, trendInfo.redRange,
                numberCount, trendInfo.redCopy, trendInfo.blueRange, blueCount,
                NumsCreateDNABaseClass.encode(selectionData),
                !TextUtils.isEmpty(selectedNumber) ? selectedNumber : null, !noRedBall ? "红球号码" : "", !noRedBall ? "蓝球号码" :"", 0,
                "(需要" + (true == atLeast ? "至少" : "")
                        + "选择" + (!noRedBall ? trendInfo.redPickCount : ("1-" + numberCount)) + "个号码)",
                "(需要" + (true == atLeast ? "至少" : "")
                        + "选择" + trendInfo.bluePickCount + "个号码)",
                groupLabel,
                true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            AnalyticsTracker.getInstance().trackEvent("publish_prediction",
                    "process_graph", "select_number");
            submit();
        }
    }

    @Override
    public String getDefaultPageName() {
        return "lottery_prediction";
    }

    private void submit() {
        // Nothing happens when the picker returns null or no parts.
        if (numsPicker.getSelectedNums(trendInfo) == null || numsPicker.getSelectedNums(trendInfo).length == 0)
            return;
        String result;
        long rbAmount;
        // For fucai3d, both the JSON layout and the bet formula depend on how many parts the
        // picker returned.
        if (predictionType.code.equals("fucai3d")) {
            if (numsPicker.getSelectedNums(trendInfo).length == 3) {
                result = buildThreePartJson(numsPicker.getSelectedNums(trendInfo)[0], numsPicker.getSelectedNums(trendInfo)[1],
                        numsPicker.getSelectedNums(trendInfo)[2]);

                int rbCount = 1;
                // Multiplies countCombos(count, 1) across all three parts; picks "1,2", "3" and
                // "4,5" give counts 2, 1 and 2.
                for (int i = 0; i < numsPicker.getSelectedNums(trendInfo).length; i++) {
                    int count = countNums(numsPicker.getSelectedNums(trendInfo)[i]);
                    rbCount *= countCombos(count, 1);
                }
                rbAmount = rbCount;
            } else if (numsPicker.getSelectedNums(trendInfo).length == 2) {
                result = buildThreePartJson(numsPicker.getSelectedNums(trendInfo)[0], numsPicker.getSelectedNums(trendInfo)[1],
                        "");
                // Declared here, this local blueCount hides the field of the same name.
                int redCount = countNums(numsPicker.getSelectedNums(trendInfo)[0]);
                int blueCount = countNums(numsPicker.getSelectedNums(trendInfo)[1]);
                rbAmount = countPairCombos(redCount, blueCount);
            } else {
                // Any other part count uses only part 0, counted with countCombos(count, 3).
                result = buildThreePartJson(numsPicker.getSelectedNums(trendInfo)[0], "",
                        "");
                int count = countNums(numsPicker.getSelectedNums(trendInfo)[0]);
                rbAmount = countCombos(count, 3);
            }
        } else {
            result = buildTwoPartJson(numsPicker.getSelectedNums(trendInfo)[0], numsPicker.getSelectedNums(trendInfo)[1]);
            // Part 0 is the red picks and part 1 the blue picks; they are passed to
            // countTripleCombos in swapped order (blue as blueCount, red as redCount). Non-fucai3d picks must
            // have at least two parts, or the index 1 lookups throw.
            rbAmount = countTripleCombos(countNums(numsPicker.getSelectedNums(trendInfo)[1]), 0, countNums(numsPicker.getSelectedNums(trendInfo)[0]));
        }

        // Start route returns result and rbAmount; the update route also returns position;
        // otherwise PublishActivity opens with type 0. Every route finishes the current activity.
        if (startFlag) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            intent.putExtra("rbAmount", rbAmount);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (updateFlag) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            intent.putExtra("position", position);
            intent.putExtra("rbAmount", rbAmount);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), PublishActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("result", result);
            // The lottery code is passed through CommonUtils.filterLiveMsgType, whereas the JSON
            // keeps predictionType.code unchanged.
            intent.putExtra("lottery_key", CommonUtils.filterLiveMsgType(predictionType.code));
            intent.putExtra("rbAmount", rbAmount);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Example: code "x", issue "123", flag "2", nums "1,2" and "7" give
     * {"lottery_key":"x","issue":"123","type":"2","data":[["1,2","7"]]}. An empty nums2 is left
     * out, but nums1 is written even when empty.
     */
    private String buildTwoPartJson(String nums1, String nums2) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"lottery_key\":\"");
        sb.append(predictionType.code);
        sb.append("\",");

        sb.append("\"issue\":\"");
        sb.append(issue);
        sb.append("\",");

        sb.append("\"type\":\"");
        sb.append(typeFlag);
        sb.append("\",");

        sb.append("\"data\":[");


        sb.append("[\"").append(nums1).append("\"");
        if (!TextUtils.isEmpty(nums2)) {
            sb.append(",\"").append(nums2).append("\"");
        }
        sb.append("]");
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Same layout as buildTwoPartJson with a third optional entry; empty nums2 or nums3 are
     * skipped independently, so "a", "", "c" yields ["a","c"].
     */
    public String buildThreePartJson(String nums1, String nums2, String nums3) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"lottery_key\":\"");
        sb.append(predictionType.code);
        sb.append("\",");

        sb.append("\"issue\":\"");
        sb.append(issue);
        sb.append("\",");

        sb.append("\"type\":\"");
        sb.append(typeFlag);
        sb.append("\",");

        sb.append("\"data\":[");
        sb.append("[\"").append(nums1).append("\"");
        if (!TextUtils.isEmpty(nums2)) {
            sb.append(",\"").append(nums2).append("\"");
        }
        if (!TextUtils.isEmpty(nums3)) {
            sb.append(",\"").append(nums3).append("\"");
        }
        sb.append("]");
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }


    /**
     * Counts comma-separated entries: "3,5,8" gives 3. An empty string gives 1, because
     * String.split returns a single empty element.
     */
    private int countNums(String str) {
        String[] arr = str.split(",");
        return arr.length;
    }

    public long countCombos(int n, int r) {
        // Returns 0 for n of 0 without calling combinations.
        return n == 0 ? 0 : NumsSelectionBaseClass.combinations(n, r);
    }

    private long countPairCombos(int a, int b) {
        long count = 0;
        // Returns 0 when either side has no picks; otherwise multiplies combinations(a, 1) by
        // combinations(b, 1).
        if (a != 0 && b != 0) {
            count = NumsSelectionBaseClass.combinations(a, 1)
                    * NumsSelectionBaseClass.combinations(b, 1);
        }
        return count;
    }

    /**
     * The red picks (redCount) are combined by the red-ball count minus label, and the blue picks (blueCount) by
     * the blue-ball count. The result is 0 whenever either side has no picks. submit always passes
     * label 0.
     */
    public long countTripleCombos(int blueCount, int label, int redCount) {
        long count = 0;
        if (blueCount != 0 && redCount != 0) {
            count =
                    NumsSelectionBaseClass.combinations(redCount, getRedBallCount(TrendUtil
                            .getNameByCode(predictionType.code)) - label) * NumsSelectionBaseClass.combinations(
                            blueCount, getBlueBallCount(TrendUtil.getNameByCode(predictionType.code)));
        }
        return count;
    }

    /**
     * Despite the parameter name, it receives the display name from TrendUtil.getNameByCode. Only
     * an exact match with "双色球" gives 6; any other name gives 5.
     */
    public int getRedBallCount(String code) {
        return code.equals("双色球") ? 6 : 5;
    }

    /**
     * Same name match as getRedBallCount: 1 for "双色球", 2 for any other name.
     */
    public int getBlueBallCount(String code) {
        return code.equals("双色球") ? 1 : 2;
    }
}
