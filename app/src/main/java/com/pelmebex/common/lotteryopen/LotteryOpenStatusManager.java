/*
 * Drives the draw-status cycle for one game code by alternating between a detail request and a
 * live request and reporting each state to a StatusListener. start() requests detail. While the
 * status is preopen, handleDetail counts down once per second and, when more than 60 seconds
 * remain, begins polling detail after a minute; when the status is opening it switches to live
 * requests. handleLive re-requests live every freq seconds while the draw runs, stops on state 1,
 * and goes back to detail on state 3. All timers share one Handler, so clearing it cancels every
 * pending task.
 */
package com.pelmebex.common.lotteryopen;

import android.os.Handler;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.TimeUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理彩票开奖时的状态变化
 * detail会返回 preopen、opening、opened三种状态
 * live 会返回 opening、opened、opendelay三种状态
 */
public class LotteryOpenStatusManager implements ResultCallback {
    private static final String TAG = "LotteryOpenStatusManager";
    private static final String PREOPEN = "preopen";
    private static final String OPENING = "opening";
    private static final String OPENED = "opened";
    /**
     * Status sent to the listener on each countdown tick; it is not a server state and is never
     * compared with one.
     */
    private static final String TIME_COUNT_DOWN = "time_count_down";
    /**
     * Status sent to the listener for every live response except state 3, which goes back to
     * detail instead.
     */
    private static final String LIVE = "2";
    /**
     * Request ids: onSuccess routes on them, and onError passes them to onLoadError as errorCode.
     */
    private static final int METHOD_LOTTERY_DETAIL = 0;
    private static final int METHOD_LIVE_INFO = 1;

    /**
     * The trailing messages depend on the status: preopen and opening pass the next issue and open
     * time, live passes state_info, and countdown and opened pass none.
     */
    public interface StatusListener {
        void onStatus(String status, Object result, long countDown, String... messages);
        void onLoadError(int errorCode, Object errorMessage, Object extra);
    }

    private FragmentBase fragment;
    private String gameCode = "";
    /**
     * Seconds left until the draw, taken from time_to_next and decremented by countDownTask.
     */
    private long countDown = 0;
    /**
     * Seconds between live requests, read from freq in the last in-progress live response.
     */
    private long frequency = 0;
    private StatusListener listener;

    /**
     * Bound to the Looper of the thread that builds this object, so every task below runs on that
     * thread; removeCallbacksAndMessages(null) cancels all timers at once.
     */
    private Handler handler = new Handler();
    /**
     * Set by stop() and cleared by start(); while set, responses to requests already in flight are
     * dropped.
     */
    private boolean stopped = false;

    public LotteryOpenStatusManager(FragmentBase fragment, String gameCode) {
        this.gameCode = gameCode;
        this.fragment = fragment;
    }

    /**
     * Chooses the next step from open_status, and an unrecognised status schedules nothing. Needs
     * a LotteryConfig registered for gameCode and a data object in the response.
     */
    private void handleDetail(JSONObject response) throws JSONException {
        LotteryConfig config = ApiPathMap.lotteryConfigs.get(gameCode);
        String status = response.optString("open_status");
        String nextIssue = response.optString("next_issue");
        long openTime = response.optLong("next_open_time");
        long timeToNext = response.optLong("time_to_next");
        String openTimeString = String.valueOf(openTime);
        LotteryResult result =
                config.parseOpen(response.optJSONObject("data"), null);
        result.timeToNext = timeToNext;
        if (PREOPEN.equals(status)) {
            Logger.debug(TAG, "开始开奖倒计时=======================(detail)preopen");
            // Clears earlier timers so a repeated preopen response does not start a second
            // countdown or a second poll chain.
            handler.removeCallbacksAndMessages(null);
            countDown = timeToNext;
            if (listener != null) {
                listener.onStatus(PREOPEN, null, countDown, nextIssue, openTimeString);
            }
            //倒计时
            handler.postDelayed(countDownTask, TimeUtil.ONE_SECOND_MS);
            //1分钟后开始定时重新请求detail
            if (countDown > 60) {
                // Example: with time_to_next 300 the detail poll starts after one minute; with 45
                // no poll is set, and the countdown's own re-request at zero takes over.
                handler.postDelayed(pollTask, TimeUtil.MINUTE_MILLIS);
            }
        } else if (OPENING.equals(status)) {
            Logger.debug(TAG, "倒计时完成或者进来就是正在开奖状态切换到正在开奖=======================(detail)opening");
            //倒计时完成或者进来就是正在开奖,切换到正在开奖
            handler.removeCallbacksAndMessages(null);
            // Countdown and polling were just cancelled, so from here the live loop alone drives
            // updates.
            requestLive(gameCode);
            if (listener != null) {
                listener.onStatus(OPENING, null, 0, nextIssue, openTimeString);
            }
        } else if (OPENED.equals(status)) {
            Logger.debug(TAG, "已有开奖数据=======================(detail)opened");
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                // Only this branch passes the parsed result; the preopen and opening branches send
                // null.
                listener.onStatus(OPENED, result, 0);
            }
        }
    }

    /**
     * State 1 reports the finished draw and schedules nothing more, state 3 falls back to a detail
     * request, and any other state reschedules a live request after freq seconds. Expects a value
     * object in the response.
     */
    private void handleLive(JSONObject response) {
        LotteryResult result = parseRedBlue(response);
        JSONObject value = response.optJSONObject("value");
        String state = value.optString("state");
        String stateInfo = value.optString("state_info");
        // state==1 开奖完成, state==3 开奖延迟
        if ("1".equals(state) || "3".equals(state)) {
            if ("1".equals(state)) {
                Logger.debug(TAG, "开奖已完成============  (live)opened   停留在live接口");
                if (listener != null) {
                    listener.onStatus(LIVE, result, 0, stateInfo);
                }
            } else if ("3".equals(state)) {
                Logger.debug(TAG, "开奖延迟============  (live)opendelay 返回到detail接口, 此时拿到的是上期的数据");
                //开奖延迟调用detail接口
                requestDetail(gameCode);
            }
        } else {
            // parseRedBlue always builds a RedBlueLotteryResult, so these casts hold.
            Logger.debug(TAG, "正在开奖============>  (live)opening 设置新开奖号码" +
                    ":red:" + Arrays.toString(((RedBlueLotteryResult)result).redNumbers) +
                    "  blue:" + Arrays.toString(((RedBlueLotteryResult)result).blueNumbers));
            // 开奖中, 按freq间隔循环请求live数据
            frequency = response.optInt("freq");
            // Dropping the pending live task first keeps a single scheduled request when responses
            // overlap. With freq 5 the next request comes 5 * ONE_SECOND_MS later, and a missing
            // freq reads as 0, which reposts at once.
            handler.removeCallbacks(nextOpenTask);
            handler.postDelayed(nextOpenTask, frequency * TimeUtil.ONE_SECOND_MS);
            // 接口通讯没有问题时候, LIVE状态下抛出开奖中
            if (listener != null) {
                listener.onStatus(LIVE, result, 0, stateInfo);
            }
        }
    }

    public void requestDetail(String gameCode) {
        MangoApi.getInstance().getLotteryDetail(METHOD_LOTTERY_DETAIL, this, gameCode);
    }

    private void requestLive(String gameCode) {
        MangoApi.getInstance().getLiveInfo(METHOD_LIVE_INFO, this, gameCode);
    }

    /**
     * Re-requests detail and reposts itself. It repeats until the handler is cleared by a detail
     * response, an error or stop().
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            requestDetail(gameCode);
            handler.postDelayed(pollTask, TimeUtil.POLL_INTERVAL_MS);
        }
    };

    /**
     * Ticks the countdown once per second. At zero it cancels everything, including the detail
     * poll, and asks for detail again so the server decides the next state.
     */
    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            countDown --;
            Logger.debug(TAG, "正在开奖倒计时=======================(detail)preopen : " + countDown);
            if (countDown <= 0) {
                countDown = 0;
                handler.removeCallbacksAndMessages(null);
                // 倒计时结束, 重新请求detail
                requestDetail(gameCode);
            } else {
                if (listener != null) {
                    listener.onStatus(TIME_COUNT_DOWN, null, countDown);
                }
                handler.postDelayed(countDownTask, TimeUtil.ONE_SECOND_MS);
            }
        }
    };

    /**
     * Fires after freq seconds during a draw to fetch the next live numbers.
     */
    private Runnable nextOpenTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "正在到达下次正在开奖间隔");
            // 直接走OPENING状态
            requestLive(gameCode);
        }
    };

    @Override
    public void onSuccess(int method, Object jsonObject, Object extra) throws JSONException {
        // Drops responses that arrive after stop().
        if (stopped) {
            return;
        }
        if (method == METHOD_LOTTERY_DETAIL) {
            handleDetail((JSONObject) jsonObject);
        } else if (method == METHOD_LIVE_INFO) {
            handleLive((JSONObject) jsonObject);
        }
    }

    @Override
    public boolean onError(int method, Object errorMessage, Object extra) {
        // Timers are cleared before stopped is checked, so a failed request ends the cycle until
        // start() or requestDetail is called again.
        handler.removeCallbacksAndMessages(null);
        if (stopped) {
            return true;
        }
        if (listener != null) {
            listener.onLoadError(method, errorMessage, extra);
        }
        return true;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Call setListener first if the first status must be seen, because responses are still handled
     * without a listener but are not reported.
     */
    public void start() {
        stopped = false;
        requestDetail(gameCode);
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads red1 to red6 and blue from value, and any missing field becomes "?".
     */
    private LotteryResult parseRedBlue(JSONObject jsonObject) {
        RedBlueLotteryResult result = new RedBlueLotteryResult();
        JSONObject value = jsonObject.optJSONObject("value");
        String red1 = value.optString("red1", "?");
        String red2 = value.optString("red2", "?");
        String red3 = value.optString("red3", "?");
        String red4 = value.optString("red4", "?");
        String red5 = value.optString("red5", "?");
        String red6 = value.optString("red6", "?");
        String blue = value.optString("blue", "?");
        result.redNumbers =
                new String[] { red1, red2, red3, red4, red5, red6 };
        result.blueNumbers = new String[] { blue };
        return result;
    }
}
