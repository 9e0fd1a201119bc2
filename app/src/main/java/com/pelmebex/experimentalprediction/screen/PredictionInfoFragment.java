/*
 * Shows an expert's predictions for one lottery issue in a list. Its header holds the issue, the
 * drawn balls and, when a prediction hit, the award text and a button leading to the latest
 * prediction. The arguments pick the source: purchase history hands the rows and draw numbers over
 * directly. Otherwise loadPredictions queries MangoApi, and onSuccess fills the list and binds the
 * header from its last row. A share event with code 2 on RxBus and a successful result for request
 * code 2011 both trigger a reload. initViews must run before either source fills the list, because
 * it creates the adapter and the header views.
 */
package com.pelmebex.experimentalprediction.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.experimentalprediction.ShareHelper;
import com.pelmebex.common.adapter.CurrentPredictAdapter;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.view.ListDividerDecoration;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.PayFragment;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.experimentalprediction.ShareResultEvent;
import com.pelmebex.experimentalprediction.ViewQuotaManager;
import com.tencent.tauth.Tencent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

public class PredictionInfoFragment extends FragmentBase implements ResultCallback {

    private String lotteryKey;
    private String issue;
    private String masterId;
    /**
     * Comma-separated drawn numbers. They stay unset until showPurchased or onSuccess assigns
     * them, and both the adapter and the header's ball drawing read them.
     */
    private String ballNumbers;

    /**
     * Ball text size in pixels, taken from 15dp in initViews; the ball builders read it, so
     * initViews must run first.
     */
    private int textSize;

    private View rootView;
    private XRecyclerView recyclerView;

    private CurrentPredictAdapter adapter;

    /**
     * This list is handed to the adapter in initViews and is only cleared or appended to in place,
     * never reassigned; each change is followed by notifyDataSetChanged.
     */
    private ArrayList<CurrentForecastBean.CurPredictBean> predictions = new ArrayList<>();

    private TextView issueText;
    private TextView ballNumberText;
    private NumsView numsView;
    private View dividerView;
    private View winGroup;
    private TextView awardText;
    private TextView checkButton;

    /**
     * Last element of predictions after a fill.
     */
    private CurrentForecastBean.CurPredictBean latestPrediction;

    /**
     * RxBus subscription that reloads after a share; it is disposed before resubscribing and in
     * onDestroy.
     */
    private Disposable subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prediction_info, container, false);

        // readArguments needs rootView already inflated, because it builds the views from it
        // before anything is loaded or filled.
        readArguments();

        // onCreateView can run again on the same instance when its view is recreated; disposing
        // first keeps a single listener, so one share event causes one reload.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = RxBus.getInstance().toObservable(ShareResultEvent.class)
                .filter(new Predicate<ShareResultEvent>() {
                    @Override
                    public boolean test(ShareResultEvent event) {
                        return event.code == 2;
                    }
                })
                .subscribe(new Consumer<ShareResultEvent>() {
                    @Override
                    public void accept(ShareResultEvent event) {
                        loadPredictions();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
        return rootView;
    }

    /**
     * Shows progress and requests the detail with request code 0; the reply comes back through
     * onSuccess or onError, and both hide the progress.
     */
    private void loadPredictions() {
        showProgress();

        MangoApi.getInstance().getPredictResultDetail(0, this, masterId,
                lotteryKey, issue);
    }


    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);

        // 2011 is the request code startPayment opens the pay screen with, so a completed payment
        // reloads the list.
        if (requestCode == 2011 && resultCode == Activity.RESULT_OK) {
            loadPredictions();
        }

        // QQ and QZone share results are forwarded to the Tencent SDK so that ShareHelper's
        // listener receives the outcome.
        if (requestCode == Tencent.REQUEST_QQ_SHARE || requestCode == Tencent.REQUEST_QZONE_SHARE) {
            Tencent.onActivityResultData(requestCode,
                    resultCode, data, ShareHelper.getInstance().getQqListener());
        }
    }

    /**
     * Assumes the arguments are set; the purchase_history flag chooses between showPurchased, fed
     * from curPredictList and kjData, and a server load.
     */
    private void readArguments() {
        lotteryKey = getArguments().getString("lottery_key");
        masterId = getArguments().getString("master_id");
        issue = getArguments().getString("issue");

        // The views must exist before either branch below touches the adapter or the header.
        initViews(rootView);

        if (getArguments().getBoolean("purchase_history")) {
            showPurchased(getArguments().<CurrentForecastBean.CurPredictBean>getParcelableArrayList("curPredictList"),
                    getArguments().getString("kjData"));
        } else {
            loadPredictions();
        }
    }

    /**
     * Purchase-history mode: the caller hands over the bought predictions and the draw numbers,
     * so nothing is loaded and the header shows only the issue and the drawn balls.
     */
    private void showPurchased(ArrayList<CurrentForecastBean.CurPredictBean> list, String kjData) {
        // A null list leaves the rows as they are; items are appended to whatever predictions
        // already holds.
        if (list != null) {
            predictions.addAll(list);
        }
        ballNumbers = kjData;
        adapter.setLotteryCode(ballNumbers);
        adapter.notifyDataSetChanged();
        if (predictions.size() > 0) {
            latestPrediction = predictions.get(predictions.size() - 1);
            if (!TextUtils.isEmpty(latestPrediction.issue)) {
                issueText.setText("第" + latestPrediction.issue + "期");
            }
        }
        // Balls are drawn only when both values are non-empty, since fillBallNumbers splits the
        // numbers and compares the key; otherwise the header shows the placeholder text.
        if (!TextUtils.isEmpty(ballNumbers) && !TextUtils.isEmpty(lotteryKey)) {
            numsView.setVisibility(View.VISIBLE);
            numsView.removeAllViews();
            fillBallNumbers(numsView, ballNumbers);
        } else {
            ballNumberText.setVisibility(View.VISIBLE);
            ballNumberText.setText("待开奖");
        }
    }

    private void initViews(View rootView) {

        // The title is set only when the host is a FragmentLauncher; an empty lottery key falls
        // back to the shuangseqiu code.
        if (getActivity() instanceof FragmentLauncher) {
            ((FragmentLauncher) getActivity()).setTitleVisible();
            ((FragmentLauncher) getActivity()).setTitleText(
                    TrendUtil.getNameByCode(TextUtils.isEmpty(lotteryKey) ?
                            "shuangseqiu" : lotteryKey));
        }

        textSize = LotteryUtil.dpToPxInt(getContext(), 15.0F);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrv_prediction_information);
        checkButton = (TextView) rootView.findViewById(R.id.btn_check);
        // ballNumbers is still unset here; setLotteryCode supplies it once the data arrives.
        adapter = new CurrentPredictAdapter(getContext(), predictions, ballNumbers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), 1));
        // Pull refresh and load-more are off: the list is one fixed page, refreshed only by
        // loadPredictions.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setAdapter(adapter);

        // Inflated against the recycler for its layout params but not attached; addHeaderView
        // places it above the rows.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.prediction_info_header,
                recyclerView, false);
        issueText = (TextView) headerView.findViewById(R.id.tv_item_prediction_information_issue);
        ballNumberText = (TextView) headerView.findViewById(R.id.tv_item_prediction_information_ball_number);
        numsView = (NumsView) headerView.findViewById(R.id.nv_item_prediction_information_ball_number);
        dividerView = headerView.findViewById(R.id.view_item_prediction_information);
        winGroup = headerView.findViewById(R.id.win_group);
        awardText = (TextView) headerView.findViewById(R.id.tv_award);

        recyclerView.addHeaderView(headerView);
    }

    /**
     * Nested flags choose the button: drawn, hit and showCheck must each be positive before it
     * shows. If paid and purchased are set, the button opens the latest issue. If paid is set
     * without purchased, it starts payment. If unpaid, ViewQuotaManager decides between a free
     * open and a share. With drawn at 0 the placeholder text shows instead. The balls come from
     * the ballNumbers field, so onSuccess assigns it first.
     */
    private void bindHeader(final CurrentForecastBean.CurPredictBean data, final CurrentForecastBean forecastBean) {
        if (data != null && !TextUtils.isEmpty(data.issue)) {
            issueText.setText("第" + data.issue + "期");
        }

        if (predictions != null && predictions.size() > 0) {
            // Example: drawn 1 and hit 0 draws the balls but leaves the award group and the button
            // untouched.
            if (forecastBean.drawn > 0) {

                numsView.setVisibility(View.VISIBLE);
                numsView.removeAllViews();
                fillBallNumbers(numsView, ballNumbers);

                if (forecastBean.hit > 0) {
                    winGroup.setVisibility(View.VISIBLE);
                    awardText.setText(forecastBean.awardText);

                    if (forecastBean.showCheck > 0) {
                        checkButton.setVisibility(View.VISIBLE);

                        if (forecastBean.paid > 0) {
                            if (forecastBean.purchased > 0) {
                                checkButton.setText("查看最新预测");
                                checkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PredictionNavigator.openPredictionInfo(getActivity(),
                                                lotteryKey, masterId, forecastBean.latestIssue);
                                    }
                                });
                            } else {
                                checkButton.setText("立即付费查看最新预测");
                                checkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Category and group are empty here, and the entrance
                                        // label passed is one that startPayment keeps unchanged.
                                        startPayment(masterId, lotteryKey, forecastBean.latestIssue, "",
                                                "", User.getCurrent().id, "预测结果");
                                    }
                                });
                            }
                        } else {
                            // The check is keyed by lottery, latest issue and expert; a false
                            // result offers a share instead of the free view.
                            if (ViewQuotaManager.getInstance()
                                    .checkAccess(lotteryKey, forecastBean.latestIssue, masterId)) {

                                checkButton.setText("免费查看最新预测");
                                checkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PredictionNavigator.openPredictionInfo(getActivity(),
                                                lotteryKey, masterId, forecastBean.latestIssue);
                                    }
                                });
                            } else {
                                checkButton.setText("分享后可免费查看专家");
                                checkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The share uses the title, content, link and image from
                                        // the response's shareInfo.
                                        PredictionNavigator.shareFromActivity(getActivity(),
                                                forecastBean.shareInfo.title, forecastBean.shareInfo.content,
                                                forecastBean.shareInfo.url, forecastBean.shareInfo.imageUrl, "免费预测分享");

                                    }
                                });
                            }
                        }
                    }
                }
            } else {
                ballNumberText.setVisibility(View.VISIBLE);
                ballNumberText.setText("待开奖");
            }

            // The divider shows whenever there are rows, drawn or not.
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the pay screen with request code 2011, which dispatchActivityResult turns into a reload.
     */
    protected void startPayment(String masterId, String lotteryKey, String issue,
                                String categoryId, String groupId, String userId, String entrance) {
        MangoApi.getInstance().submitPaymentDefault(entrance, groupId, userId);

        // params travels to PayFragment as a Serializable under data, alongside the price_detail
        // flag.
        HashMap<String, String> params = new HashMap<>();
        params.put("master_id", masterId);
        params.put("lottery_key", lotteryKey);
        params.put("issue", issue);
        params.put("category_id", categoryId);
        params.put("first_page", entrance);
        params.put("business", "rank");

        Bundle args = new Bundle();
        args.putBoolean("price_detail", true);
        args.putSerializable("data", params);

        // Normalized after params was filled, so first_page keeps the raw entrance while type gets
        // the normalized one. Only the two listed labels pass through, and any other entrance
        // becomes a third fixed label.
        entrance = entrance.equals("不中退款") ||
                entrance.equals("预测结果") ?
                entrance : "预测";


        FragmentLauncher.launchForResult(
                getActivity(),
                2011,
                new FragmentSpec(PayFragment.class)
                        .withArguments(args)
                        .putString("type", entrance)
                        .putString("lottery_key", lotteryKey)
                        .putString("issue", issue)
                        .putString("category_id", categoryId)
                        .putString("user_id", userId));
    }

    @Override
    public boolean onError(int requestCode, Object data, Object extra) {
        // Hides the progress started by loadPredictions and leaves the error handling to
        // FragmentBase.
        hideProgress();
        return super.onError(requestCode, data, extra);
    }

    @Override
    public void onSuccess(int requestCode, Object data, Object extra) {
        hideProgress();

        // requestCode is not checked, since loadPredictions is the only call here that passes this
        // fragment as its callback.
        CurrentForecastBean bean = CurrentForecastBean.parse((JSONObject) data);

        // predictList replaces the rows shown (a reload after a share or payment), and the header
        // is bound from its last element. For example, with three items the third is used.
        predictions.clear();
        predictions.addAll(bean.curPredictList);
        // Assigned before bindHeader, which draws the balls from this field.
        ballNumbers = bean.ballNumbers;
        adapter.setLotteryCode(ballNumbers);
        adapter.notifyDataSetChanged();

        // An empty list leaves the header as it was.
        if (predictions != null && predictions.size() > 0) {
            latestPrediction = predictions.get(predictions.size() - 1);
            bindHeader(latestPrediction, bean);
        }
    }

    /**
     * Draws the comma-separated numbers with one column per number, red first and then blue; it
     * needs non-null numbers and lotteryKey. Example: shuangseqiu "03,08,15,22,27,31,09" gives 7
     * numbers and blueStart 6, so six red and one blue; daletou with 7 numbers gives blueStart 5,
     * so five red and two blue. Any other key draws all red.
     */
    private void fillBallNumbers(NumsView nums, String ballNumbers) {
        nums.spacing = LotteryUtil.dpToPx(getContext(), 4.0F);
        String[] split = ballNumbers.split(",");
        int length = split.length;
        nums.columnCount = length;

        // index of the first blue ball for lotteries that have blue balls
        int blueStart = 0;
        boolean blueAvailable = false;

        if (lotteryKey.equals("shuangseqiu")) {
            blueStart = length - 1;
            blueAvailable = true;
        } else if (lotteryKey.equals("qilecai")) {
            blueStart = length - 1;
            blueAvailable = true;
        }

        // A separate if rather than else-if; the keys differ, so at most one branch applies.
        if (lotteryKey.equals("daletou")) {
            blueStart = length - 2;
            blueAvailable = true;
        }

        if (blueAvailable) {
            int i;
            for (i = 0; i < blueStart; i++) {
                nums.addNumbers(new NumberView[]{createRedBall(split[i], true)});
            }
            for (i = blueStart; i < length; i++) {
                nums.addNumbers(new NumberView[]{createBlueBall(split[i], true)});
            }
        } else {
            for (int i = 0; i < length; i++) {
                nums.addNumbers(new NumberView[]{createRedBall(split[i], true)});
            }
        }


        // The balls are display-only, so clicks are switched off once they are all added.
        nums.setAllNumbersClickable(false);
    }

    /**
     * The two ball builders differ only in their factory and their three colours; textSize must
     * already be set by initViews.
     */
    private NumberView createRedBall(String text, boolean focusable) {
        NumberView ball = NumberView.createRed(getContext(), text, focusable);
        ball.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ball.scale = 0.84f;
        ball.backgroundColor = Color.parseColor("#fae9ec");
        ball.textColor = Color.parseColor("#d81e36");
        ball.borderColor = Color.parseColor("#fccdd0");
        ball.customColors = true;
        return ball;
    }

    private NumberView createBlueBall(String text, boolean focusable) {
        NumberView ball = NumberView.createBlue(getContext(), text, focusable);
        ball.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ball.scale = 0.84f;
        ball.backgroundColor = Color.parseColor("#e7f3fa");
        ball.textColor = Color.parseColor("#1e7fd9");
        ball.borderColor = Color.parseColor("#abcce8");
        ball.customColors = true;
        return ball;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing here stops share events from reloading a destroyed fragment.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
