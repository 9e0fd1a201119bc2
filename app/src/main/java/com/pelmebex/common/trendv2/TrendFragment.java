/*
 * Shows the trend chart of one lottery and trend group, with a selection bar to save picked
 * numbers or open a number filter. onCreate reads the arguments and creates a TrendPresenter2
 * bound to this fragment; onCreateView builds the views and asks it to load, and it answers
 * through the TrendPageView methods, which fill both trend views, the next issue, the selection
 * text and the error state. Settings open with request code 100, and a result flagged need_update
 * reapplies orientation and reloads. A screen wake lock is held from onResume to onPause.
 */
package com.pelmebex.common.trendv2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.kaijiangqixingcai.filter.QixingcaiFilterFragment;
import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.common.fragment.contract.TrendPageView;
import com.pelmebex.common.presenter.contract.MessageView;
import com.pelmebex.common.presenter.TrendPresenter2;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.OnSingleClickListener;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.ErrorPageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendFragment extends FragmentBase implements View.OnClickListener, TrendPageView {
    /**
     * Lotteries for which the filter button stays visible.
     */
    private static final String[] presetLotteries = new String[]{"huadong_fucai15x5", "shuangseqiu", "daletou", "qilecai"};

    /**
     * Optional serialized rows from the arguments, passed unchanged to the presenter's loadTrend.
     */
    private ArrayList<List<String>> data;
    private String lotteryKey;
    private String trendGroup;
    private View rootView;
    /**
     * Last graph given to showTrend; setErrorVisible shows the error page only while this is null.
     */
    private TrendData trendGraph;
    private String title;
    private PowerManager.WakeLock wakeLock;

    private CommonViewStatusLayout statusLayout;
    private TrendView trendView;
    private TrendView trendView2;
    private LinearLayout trend2Container;
    private TextView setButton;
    private TextView bollText;
    private TextView saveButton;
    private TextView filterButton;

    private View pageHeader;

    private MessageView presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "走势图详情页面";
        super.onCreate(savedInstanceState);

        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((FragmentLauncher) getActivity()).setEnableGesture(false);

        rootView = inflater.inflate(R.layout.fragment_trend, container, false);
        setTitle(rootView, TextUtils.isEmpty(title) ? getString(R.string.trend) : title);
        setupViews();
        showProgress();
        loadTrendData();

        // Page parameters record the lottery name, the trend title and the issue count, read from
        // preferences with TrendConfig's amount as the default.
        pageParams = new JSONObject();
        try {
            pageParams.put("彩种", TrendUtil.getNameByCode(lotteryKey));
            pageParams.put("走势图类型", title);
            int issueCount = PrefsManager.getInstance().getInt(TrendConfig.ISSUE_AMOUNT_KEY, TrendConfig.getInstance().getIssueAmount());
            pageParams.put("查看的期数", String.valueOf(issueCount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public String getDefaultPageName() {
        return "trend_graph";
    }

    private void readArguments() {
        // The presenter is created before the arguments are read, so it exists even when there are
        // no arguments.
        presenter = new TrendPresenter2(this);
        presenter.init();

        Bundle arguments = getArguments();
        if (arguments != null) {
            lotteryKey = arguments.getString("lottery_key");
            trendGroup = arguments.getString("trend_group");
            title = arguments.getString("title");
            // Unchecked cast; null when the arguments carry no data.
            data = (ArrayList<List<String>>) arguments.getSerializable("data");
        }
    }

    private void setupViews() {
        pageHeader = rootView.findViewById(R.id.page_header);

        trendView = (TrendView) rootView.findViewById(R.id.trendview);
        trendView2 = (TrendView) rootView.findViewById(R.id.trend_2);
        trend2Container = (LinearLayout) rootView.findViewById(R.id.trend_2ll);
        statusLayout = (CommonViewStatusLayout) rootView.findViewById(R.id.empty_view);
        // Only the main trend view gets the lottery key; the second receives data only through
        // showSelectTable.
        trendView.setLotteryKey(lotteryKey);

        setButton = (TextView) rootView.findViewById(R.id.set_btn);
        setButton.setBackgroundResource(R.drawable.btn_title_bg);
        setButton.setText(R.string.settings);
        setButton.setVisibility(View.VISIBLE);
        setButton.setOnClickListener(this);

        bollText = (TextView) rootView.findViewById(R.id.boll_text);
        saveButton = (TextView) rootView.findViewById(R.id.save);
        filterButton = (TextView) rootView.findViewById(R.id.filter);
        // Outside presetLotteries the filter is made invisible rather than gone, so it keeps its
        // space in the layout.
        if (!Arrays.asList(presetLotteries).contains(lotteryKey)) {
            filterButton.setVisibility(View.INVISIBLE);
        }

        saveButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Save and filter send the same trimmed selection text; the flag chooses filtering
                // (true) or saving (false).
                presenter.saveOrFilterSelection(bollText.getText().toString().trim(), false);
            }
        });

        filterButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                presenter.saveOrFilterSelection(bollText.getText().toString().trim(), true);
            }
        });

        if (getActivity() != null) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            //当应用在前台显示时，不进入休眠模式
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "0");
        }

        bollText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The not-selected hint is visible only while the selection text is empty.
                if (s.length() > 0) {
                    rootView.findViewById(R.id.not_selected_text).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.not_selected_text).setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void loadTrendData() {
        // The issue amount comes from TrendConfig here, while pageParams reads the stored
        // preference first.
        presenter.loadTrend(lotteryKey, trendGroup, TrendConfig.getInstance().getIssueAmount(), data);

        // The next issue is requested except in two specific app packages and for keys that
        // CommonUtils.isNotTrendType flags.
        if (!"com.pelmebex.n11x5".equals(SysInfo.packageName) && !"com.pelmebex.shishicai".equals(SysInfo.packageName)) {
            if (!CommonUtils.isNotTrendType(lotteryKey)) {
                presenter.loadNextIssue(lotteryKey);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null) {
            // Acquired on each resume and released on each pause, so the lock is held only while
            // the page is in the foreground.
            wakeLock.acquire();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.set_btn) {
            // isBase is true only when the page title is the basic-trend label; request code 100
            // is matched in dispatchActivityResult.
            FragmentSpec fragmentSpec = new FragmentSpec(TrendSettingFragment.class)
                    .put("isBase", "基本走势".equals(title));
            FragmentLauncher.launchForResult(getActivity(), 100, fragmentSpec);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The header shows in portrait and hides in landscape; any other orientation value leaves
        // it as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            pageHeader.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pageHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Only a need_update result reloads; orientation then follows the horizontal-support
            // setting, sensor-driven when on and fixed when off.
            if (data != null && data.getBooleanExtra("need_update", false)) {
                if (TrendConfig.getInstance().isSupportHorizontal()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                }
                loadTrendData();
            }
        }
    }

    @Override
    public void showSelection(SpannableStringBuilder builder) {
        bollText.setText(builder);
    }

    @Override
    public void setNumsBarVisibility(int type) {
        // type is a View visibility constant applied directly to the selection bar.
        rootView.findViewById(R.id.boll_container).setVisibility(type);
    }

    @Override
    public void showTrend(TrendData trendGraph) {
        // Kept so setErrorVisible knows a chart is already on screen.
        this.trendGraph = trendGraph;
        trendView.setTrendGraph(trendGraph);
    }

    @Override
    public void setHorizontalEnabled(boolean isLandscape) {
        if (isLandscape) {
            // Only turns sensor rotation on; false leaves the current orientation request
            // untouched.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void openFilter(int numbersType, String nums, String issue, String issueFormat) {
        // The filter page gets the lottery key, number type and numbers under
        // NumberSelectionMainFragment's argument keys, plus issue and issue_format.
        Bundle filterBundle = new Bundle();
        filterBundle.putString(NumberSelectionMainFragment.LOTTERY_KEY_ARG, lotteryKey);
        filterBundle.putInt(NumberSelectionMainFragment.NUMS_TYPE_KEY_ARG, numbersType);
        filterBundle.putString(NumberSelectionMainFragment.NUMS_ARG, nums);
        filterBundle.putString("issue", issue);
        filterBundle.putString("issue_format", issueFormat);
        FragmentLauncher.launch(getActivity(), QixingcaiFilterFragment.class, filterBundle);
    }

    @Override
    public void showIssue(String nextIssueNo) {
        trendView.setNextIssue(nextIssueNo);
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    @Override
    public void showSelectTable(TrendData trendGraph) {
        trendView2.setTrendGraph(trendGraph);
    }

    @Override
    public void setErrorVisible(boolean isEmpty) {
        // The error page appears only for an empty result while no chart has been shown; once
        // showTrend has run, an empty result keeps the old chart.
        if (isEmpty && trendGraph == null) {
            statusLayout.setVisibility(View.VISIBLE);
            trendView.setVisibility(View.GONE);
            trend2Container.setVisibility(View.GONE);

            // With a network the empty message shows; without one the offline error gets a retry
            // that reruns loadTrendData, and the listener is set again on each call.
            if (getActivity() != null && CommonUtils.isNetworkAvailable(getActivity())) {
                statusLayout.showEmptyError("");
            } else {
                statusLayout.showWifiError();
                statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadTrendData();
                    }
                });
            }
        } else {
            // A non-empty result, or an existing chart, hides the status layout and shows both
            // trend areas.
            statusLayout.setVisibility(View.GONE);
            trendView.setVisibility(View.VISIBLE);
            trend2Container.setVisibility(View.VISIBLE);
        }

    }

}
