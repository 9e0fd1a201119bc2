/*
 * Shows a lottery's draws grouped by draw weekday, one tab per weekday listed for that lottery in
 * the preloaded week info. The weekday list is read from PreloadManager for the lottery key;
 * getTabTitles turns its day numbers into Chinese weekday labels, and createPage uses the tab
 * position to pick that tab's weekday. Each page gets its own WeekResultAdapter, which requests
 * that weekday's results from MangoApi and fills its ListView in one response, with no paging. The
 * static weekDays array and the resultHolder page are shared state written by the tabs and
 * callbacks.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.model.WeekDrawInfo;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.LotteryResultView2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LotteryWeekDetailMainFragment extends AbstractTabbedFragment {
    private String lotteryKey;
    private ListView listView;
    private TextView emptyView;
    private WeekResultAdapter weekAdapter;
    private LotteryConfig lotteryConfig;
    /**
     * Comma-separated day numbers such as "2,4,7", where 1 is Monday and 7 is Sunday. The tab
     * position indexes into this list.
     */
    private String weekList;
    /**
     * Static, so it is shared by every instance. It is rebuilt only when weekList is non-empty,
     * otherwise the previous array, or null, is returned.
     */
    private static String[] weekDays;
    /**
     * Shared by all tab adapters of this fragment. Each adapter's onSuccess overwrites its results
     * before adding them.
     */
    private LotteryResultPage resultHolder = new LotteryResultPage();

    /**
     * Takes the first WeekDrawInfo whose key matches and uses the week days of its last entry. If
     * nothing matches or no infos are loaded, weekList keeps its previous value.
     */
    private void loadWeekList() {
        ArrayList<WeekDrawInfo> weekLotteryLists = PreloadManager.getInstance().getWeekDrawInfos();
        if (weekLotteryLists == null || weekLotteryLists.size() <= 0) {
            return;
        }
        for (int i = 0; i < weekLotteryLists.size(); i++) {
            WeekDrawInfo info = weekLotteryLists.get(i);
            if (info.getLotteryKey().equals(lotteryKey)) {
                weekList = info.getEntries().get(info.getEntries().size() - 1).getWeekDays();
                return;
            }
        }
    }

    @Override
    public String getDefaultPageName() {
        return "lottery_query";
    }

    @Override
    public String[] getTabTitles() {
        loadWeekList();
        if (!TextUtils.isEmpty(weekList)) {
            // "2,4,7" becomes ["周二", "周四", "周日"]. A value outside 1–7 leaves a null slot at that
            // position.
            String[] days = weekList.split(",");
            weekDays = new String[days.length];
            for (int i = 0; i < days.length; i++) {
                if (days[i].equals("1")) {
                    weekDays[i] = "周一";
                } else if (days[i].equals("2")) {
                    weekDays[i] = "周二";
                } else if (days[i].equals("3")) {
                    weekDays[i] = "周三";
                } else if (days[i].equals("4")) {
                    weekDays[i] = "周四";
                } else if (days[i].equals("5")) {
                    weekDays[i] = "周五";
                } else if (days[i].equals("6")) {
                    weekDays[i] = "周六";
                } else if (days[i].equals("7")) {
                    weekDays[i] = "周日";
                }
            }
        }
        return weekDays;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments. The key drives both the config lookup and the title.
        lotteryKey = getArguments().getString("lottery_key");
    }

    @Override
    public View createPage(ViewGroup container, int position) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_lottery_detail_week, container, false);
        this.loadWeekList();
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.list_empty_des);
        emptyView.setVisibility(View.GONE);
        lotteryConfig = ApiPathMap.lotteryConfigs.get(lotteryKey);
        // Picks this tab's weekday from its position: position 1 with "2,4,7" gives weekday 4.
        // This assumes the tab count matches the list length.
        weekAdapter = new WeekResultAdapter(getActivity(), Integer.parseInt(weekList.split(",")[position]));
        // The adapter gets the page's views so updateEmptyView can switch between the list and the
        // empty text.
        weekAdapter.pageListView = listView;
        weekAdapter.pageEmptyView = emptyView;

        // The request is started before the adapter is attached, and the loading state is shown
        // after it.
        weekAdapter.loadData();

        weekAdapter.weekNumbers = weekList.split(",");
        listView.setAdapter(weekAdapter);
        weekAdapter.showLoading();
        return view;
    }

    @Override
    public String getPageKey() {
        return "";
    }

    class WeekResultAdapter extends LoadMoreAdapter implements ResultCallback {
        public String[] weekNumbers;
        public int weekday;
        LayoutInflater inflater;
        ListView pageListView;
        TextView pageEmptyView;

        public WeekResultAdapter(Context ctx, int weekday) {
            inflater = LayoutInflater.from(ctx);
            this.weekday = weekday;
        }

        @Override
        public void loadData() {
            // Request id 0 with this adapter as callback, so each tab's results reach only its own
            // adapter.
            MangoApi.getInstance().getSameWeekResults(0,
                    this, lotteryConfig, weekday);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            View view;
            // Type 2 rows use the f3d layout with an extra-numbers row. All other rows use the
            // plain item layout.
            if (getItemViewType(position) == 2) {
                if (convertView == null) {
                    view = inflater.inflate(R.layout.list_week_lottery_f3d_result, parent, false);
                } else {
                    view = convertView;
                }
                LotteryResult result = (LotteryResult) getItem(position);
                TextView issueTextView = (TextView) view.findViewById(R.id.issue);
                issueTextView.setText(result.issue + "期");
                TextView dateTextView = (TextView) view.findViewById(R.id.time);
                dateTextView.setText(result.timeText + "开奖");

                TextView weekTextView = (TextView) view.findViewById(R.id.week);
                weekTextView.setText(TimeUtil.getWeekday(result.openTime));

                LotteryResultView2 resultView = (LotteryResultView2) view.findViewById(R.id.lottery_view);
                resultView.setLotteryResult(result);
                // extra is split on commas into a second result, and the extra row is hidden when
                // extra is empty.
                if (!TextUtils.isEmpty(result.extra)) {
                    CommonUtils.setVisibilityAll(View.VISIBLE, view.findViewById(R.id.shiji_container));
                    RedOnlyLotteryResult f3dResult = new RedOnlyLotteryResult();
                    f3dResult.numbers = result.extra.split(",");

                    LotteryResultView2 extraView = (LotteryResultView2) view.findViewById(R.id.extra_lottery_view);
                    extraView.setLotteryResult(f3dResult);
                } else {
                    CommonUtils.setVisibilityAll(View.GONE, view.findViewById(R.id.shiji_container));
                }

            } else {
                if (convertView == null) {
                    view = inflater.inflate(R.layout.list_week_lottery_item_result, parent, false);
                } else {
                    view = convertView;
                }
                LotteryResult result = (LotteryResult) getItem(position);
                TextView issueTextView = (TextView) view.findViewById(R.id.issue);
                issueTextView.setText(result.issue + "期");
                TextView dateTextView = (TextView) view.findViewById(R.id.time);
                dateTextView.setText(result.timeText + "开奖");

                Calendar c = Calendar.getInstance();
                c.setTime(new Date(result.openTime));
                TextView weekTextView = (TextView) view.findViewById(R.id.week);
                weekTextView.setText(TimeUtil.getWeekday(result.openTime));
                LotteryResultView2 resultView = (LotteryResultView2) view.findViewById(R.id.lottery_result);
                resultView.setLotteryResult(result);
            }
            return view;
        }

        @Override
        public void onSuccess(int requestId, Object result, Object callback) {
            // The whole weekday list arrives in one response, so more-loading is turned off before
            // the rows are added.
            resultHolder.results = (ArrayList<LotteryResult>) result;
            setHasMore(false);
            addItems(resultHolder.results);
            updateEmptyView();
        }

        private void updateEmptyView() {
            // Does nothing until createPage has supplied both views.
            if (null == pageListView || null == pageEmptyView) {
                return;
            }

            // The empty text appears only when the adapter has no rows. The list itself is always
            // made visible.
            pageEmptyView.setVisibility(getCount() > 0 ? View.GONE : View.VISIBLE);
            if (getCount() <= 0) {
                pageEmptyView.setText("暂无信息");
            }
            pageListView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onError(int requestId, Object errorResp, Object callback) {
            CommonUtils.showToast("未成功获取数据, 请稍后重试", getContext());
            return true;
        }
    }

    @Override
    public String getTitleText() {
        // The title is the lottery's name from its key, followed by the weekday-query suffix.
        return TrendUtil.getNameByCode(lotteryKey) + "开奖日查询";
    }

    @Override
    public boolean isBackButtonShown() {
        return true;
    }

    @Override
    public int getStripColor() {
        return Color.WHITE;
    }

    @Override
    public int getNormalTextColor() {
        return Color.parseColor("#D91D36");
    }

    @Override
    public boolean isBottomLineShown() {
        return true;
    }

    @Override
    public int getUnselectedTextColor() {
        return Color.parseColor("#000000");
    }
}
