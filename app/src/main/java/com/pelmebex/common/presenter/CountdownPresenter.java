/*
 * Drives a countdown screen for one game code. loadCountdown asks the repository for the next
 * issue; a positive open time is stored in milliseconds and starts a once-per-second Handler loop
 * that redraws days, hours, minutes and seconds and calls loadResult on reaching zero, while a
 * zero or negative open time loads the result straight away. loadVideos replaces the shared video
 * list with each page returned, and playVideo plays at once on Wi-Fi or otherwise asks once
 * through a dialog and reuses that answer. attachView must run before any load, because it creates
 * the repository and sets the view every callback uses.
 */
package com.pelmebex.common.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.fragment.view.CountdownView;
import com.pelmebex.common.model.SettingsBean;
import com.pelmebex.common.model.mvp.contract.ForecastContract;
import com.pelmebex.common.model.expert.impl.LiveRepository;
import com.pelmebex.common.presenter.contract.BetView;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CountdownPresenter implements BetView {

    private ForecastContract model;
    private CountdownView view;

    /**
     * Video from the latest playVideo call; the dialog's buttons read this field when clicked, so
     * they act on the most recent request.
     */
    private SettingsBean currentVideo;

    /**
     * One list instance reused for every load: each page clears it and adds the new items, so it
     * holds only the last page returned.
     */
    private List<SettingsBean> videoList = new ArrayList<>();

    /**
     * Set from the open time in seconds times 1000 and lowered by 1000 per tick, so starting from
     * a positive value it always lands exactly on zero.
     */
    private int remainingMillis;//剩余毫秒数
    private String gameId;
    private String issueId;

    private Dialog wifiDialog;
    private Button cancelButton;//取消
    private Button watchButton;//观看

    /**
     * Cleared the first time a non-Wi-Fi request shows the dialog and never set back, so the
     * dialog appears at most once per presenter; after that videoAllowed decides.
     */
    private boolean showWifiWarning = true;
    private boolean videoAllowed;


    /**
     * Unit sizes in milliseconds used to split remainingMillis; a day is 86,400,000, which fits in
     * an int.
     */
    private final int dayMillis = 24 * 3600 * 1000;
    private final int hourMillis = 3600 * 1000;
    private final int minuteMillis = 60 * 1000;

    /**
     * Subtracts each larger unit before dividing by the next; e.g. 90,061,000 ms gives 1 day, 1
     * hour, 1 minute and 1 second, shown as "01","01","01","01". Leftover milliseconds under a
     * second are dropped.
     */
    private void updateCountdownDisplay() {
        int day = remainingMillis / dayMillis;//以天为单位
        int hour = (remainingMillis - day * dayMillis) / hourMillis;//以时为单位
        int minute = (remainingMillis - day * dayMillis - hour * hourMillis) / minuteMillis;//以分为单位
        int second = (remainingMillis - day * dayMillis - hour * hourMillis - minute * minuteMillis) / 1000;//以秒为单位
        String dayStr = String.valueOf(day);
        String hourStr = String.valueOf(hour);
        String minuteStr = String.valueOf(minute);
        String secondStr = String.valueOf(second);
        dayStr = padTwoDigits(dayStr);
        hourStr = padTwoDigits(hourStr);
        minuteStr = padTwoDigits(minuteStr);
        secondStr = padTwoDigits(secondStr);

        view.showCountdown(dayStr, hourStr, minuteStr, secondStr);
    }

    /**
     * Adds one leading "0" to a single character ("7" becomes "07"); two or more characters, such
     * as a day count of 100, pass through unchanged.
     */
    protected String padTwoDigits(String timeStr) {
        String result = timeStr;
        if (timeStr.length() < 2) {
            result = "0" + timeStr;
        }
        return result;
    }

    @Override
    public void attachView(CountdownView view) {
        this.view = view;
        this.model = new LiveRepository();
    }

    @Override
    public void detachView() {
        // Drops any pending tick so the countdown stops calling the view; the view and model
        // references are kept.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void loadVideos(String gameCode, final int page, final int pageSize) {
        model.loadLiveVideos(new ForecastContract.LiveListCallback() {
            @Override
            public void onLiveList(List<SettingsBean> videos) {
                // A null or short page means the end was reached; the list is still replaced below
                // and becomes empty when videos is null.
                if (videos == null || videos.size() < pageSize) {
                    view.showNoMoreData();//已到底部
                }
                CountdownPresenter.this.videoList.clear();
                if (videos != null) {
                    CountdownPresenter.this.videoList.addAll(videos);
                }
                view.showVideos(videoList);
            }

            @Override
            public void onError(int errCode, Object obj1, Object obj2) {
                view.showListError(errCode, obj1, obj2);
            }
        }, gameCode, page, pageSize);
    }

    @Override
    public void loadCountdown(String gameCode) {
        this.gameId = gameCode;
        view.showLoading();
        model.loadNextIssueCountdown(new ForecastContract.CountdownCallback() {
            @Override
            public void onCountdown(SettingsBean bean) {
                //开始倒计时
                if (bean.getOpenTime() > 0) {
                    // Open time is in seconds; e.g. 125 becomes 125,000 ms, and the first tick
                    // after one second shows 00:00:02:04.
                    remainingMillis = 1000 * bean.getOpenTime();
                    issueId = bean.getIssue();
                    // The first tick comes one second later and subtracts before drawing, so the
                    // starting value itself is never displayed.
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    loadResult(gameId, bean.getIssue());//倒计时已结束，直接提取结果
                }
                // The issue is shown in both branches, after the countdown or the result load has
                // been started.
                view.showCurrentIssue(bean);
            }

            @Override
            public void onError(int errCode, Object obj1, Object obj2) {
                view.showCountdownError(errCode, obj1, obj2);
            }
        }, gameCode);
    }

    @Override
    public void loadResult(String gameCode, String issueId) {
        // Also reached from the handler at zero; the issueId parameter hides the field of the same
        // name, so the value passed in is what is requested.
        view.showLoading();
        model.loadLiveVideo(new ForecastContract.LiveCallback() {
            @Override
            public void onLive(SettingsBean bean) {
                view.showResult(bean);
            }

            @Override
            public void onError(int errCode, Object obj1, Object obj2) {
                view.showResultError(errCode, obj1, obj2);
            }
        }, gameCode, issueId);
    }

    @Override
    public void playVideo(SettingsBean p, Context context) {
        currentVideo = p;
        // The network check uses the application context, while the dialog below is built on the
        // context passed in.
        if (CommonUtils.isWifiConnected(DoubleBallApplication.getInstance())) {
            //WIFI环境直接打开视频
            view.playVideo(p);
        } else {
            if (showWifiWarning) {
                showWifiWarning = false;
                // The dialog and both buttons are created once and kept on the presenter.
                if (wifiDialog == null) {
                    wifiDialog = new Dialog(context, R.style.common_dialog);
                    wifiDialog.setContentView(R.layout.dialog_goto_login);
                    TextView content = (TextView) wifiDialog.findViewById(R.id.content);
                    watchButton = (Button) wifiDialog.findViewById(R.id.btn_ok);
                    cancelButton = (Button) wifiDialog.findViewById(R.id.btn_cancel);
                    watchButton.setText("观看");
                    cancelButton.setText("不看");
                    content.setText("当前非wifi连接,\r\n观看视频将会消耗流量,\r\n是否观看?");
                }
                wifiDialog.show();

                // Listeners are set after show(); each click records the choice in videoAllowed
                // for later non-Wi-Fi requests and acts on currentVideo.
                watchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoAllowed = true;
                        view.playVideo(currentVideo);
                        wifiDialog.dismiss();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoAllowed = false;
                        view.skipVideo(currentVideo);
                        wifiDialog.dismiss();
                    }
                });
            } else {
                // Until a dialog button is clicked videoAllowed stays false, so such requests are
                // skipped.
                if (videoAllowed) {
                    view.playVideo(p);
                } else {
                    view.skipVideo(p);
                }
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the creating thread's looper, so the presenter
     * needs a thread that has one. Each what 0 message subtracts one second; above zero it redraws
     * and reschedules, at exactly zero it draws all zeros and requests the result.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    remainingMillis -= 1000;
                    if (remainingMillis > 0) {
                        updateCountdownDisplay();
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else if (remainingMillis == 0) {
                        updateCountdownDisplay();
                        loadResult(gameId, issueId);//提取开奖结果等
                        // Clearing the whole queue also drops any other tick still pending, so no
                        // chain continues past zero.
                        countdownHandler.removeCallbacksAndMessages(null);
                    }
                    break;
            }
        }
    };
}
