package com.pelmebex.presenter;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.KeyValue;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.view.ViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The draw-detail page's tasks: the issue's draw (turned into analysis rows), its draw video and
 * the prize levels whose winning places are shown. Results reach the page through
 * ViewListener.notifyError with the task's type, failures through notifyEvent.
 */
public class LotteryPresenter {
    private ViewListener listener;

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    /** Loads the draw of one issue; the page gets it as type. */
    public void loadIssueInfo(int type, String lotteryKey, String issue) {
        LotteryConfig config = ApiPathMap.lotteryConfigs == null ? null : ApiPathMap.lotteryConfigs.get(lotteryKey);
        if (config == null) return;
        MangoApi.getInstance().getLotteryNumDetail(type, new Reporter(), config, issue);
    }

    /** Loads the draw video of one issue (reply {"data":{"url":...}}); the page gets it as type. */
    public void requestVideo(int type, String lotteryKey, String issue) {
        RequestSpec spec = new RequestSpec();
        spec.requestCode = type;
        spec.url = ApiUrlBuilder.getInstance().apiHostUrl(false,
                "v6/live/livevideo?lottery=" + lotteryKey + "&issue=" + issue);
        spec.responseListener = new Reporter();
        MangoApi.getInstance().execute(spec);
    }

    /** Puts the prize levels whose winning places the page lists (一等奖 and 二等奖). */
    public void loadWinWhere(ArrayList<KeyValue> levels, String lotteryKey) {
        levels.clear();
        String[] names = {"一等奖", "二等奖"};
        for (int i = 0; i < names.length; i++) {
            KeyValue level = new KeyValue();
            level.setKey(String.valueOf(i + 1));
            level.setValue(names[i]);
            levels.add(level);
        }
    }

    /**
     * Turns a draw into the analysis table: a header row (和值, 跨度, 奇偶比, 大小比) and the row of
     * the draw's main numbers. Anything else gives an empty table.
     */
    public List<List<String>> parseTrend(Object data) {
        List<List<String>> rows = new ArrayList<>();
        if (!(data instanceof LotteryResult)) return rows;
        LotteryResult result = (LotteryResult) data;
        String[] numbers = null;
        if (result instanceof RedBlueLotteryResult) {
            numbers = ((RedBlueLotteryResult) result).redNumbers;
        } else if (result instanceof RedOnlyLotteryResult) {
            numbers = ((RedOnlyLotteryResult) result).numbers;
        }
        if (numbers == null || numbers.length == 0) return rows;
        int range = 0;
        if (result.config != null) {
            TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(TrendUtil.findTypeByCode(result.config.code));
            if (config != null) range = config.redRange;
        }
        int sum = 0, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, odd = 0, big = 0;
        for (String n : numbers) {
            int v;
            try {
                v = Integer.parseInt(n.trim());
            } catch (NumberFormatException e) {
                return rows;
            }
            sum += v;
            min = Math.min(min, v);
            max = Math.max(max, v);
            if (v % 2 == 1) odd++;
            if (range > 0 ? v > range / 2 : v >= 5) big++;
        }
        rows.add(Arrays.asList("和值", "跨度", "奇偶比", "大小比"));
        rows.add(Arrays.asList(String.valueOf(sum), String.valueOf(max - min),
                odd + ":" + (numbers.length - odd), big + ":" + (numbers.length - big)));
        return rows;
    }

    private class Reporter implements ResultCallback {
        @Override
        public void onSuccess(int type, Object data, Object extra) {
            if (listener != null) listener.notifyError(type, data, extra);
        }

        @Override
        public boolean onError(int type, Object data, Object extra) {
            if (listener != null) listener.notifyEvent(type, data, extra);
            return true;
        }
    }
}
