/*
 * Shows the detail page for one lottery, chosen by the "lottery_key" argument, as a
 * pull-to-refresh list whose visible content is a single header view. The header holds the latest
 * draw result, a grid of tool entries, attention and subscription toggles, and a strip of topic
 * tabs. onCreateView builds the views, runs initData before initHeaderViews, and binds any
 * LotteryItem passed in the arguments. For "shuangseqiu", results come from a
 * LotteryOpenStatusManager through onStatus; it is started in loadData, stopped in onPause, and a
 * screen-dim wake lock is held while it runs. Other keys reload through MangoApi, and the reply
 * arrives in onSuccess or onError; showPageState ends a pending pull-refresh either way.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.fragment.video.VideoActivity;
import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.lotteryopen.LotteryGroup;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.LotteryOpenStatusManager;
import com.pelmebex.common.lotteryopen.RecentItemList;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.menu.DaletouItemSource;
import com.pelmebex.common.menu.Fucai3dItemSource;
import com.pelmebex.common.menu.GenericItemSource;
import com.pelmebex.common.menu.ItemSourceProxy;
import com.pelmebex.common.menu.LotteryItemSource;
import com.pelmebex.common.menu.Pailie3ItemSource;
import com.pelmebex.common.menu.ShuangseqiuItemSource;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.core.view.ToolboxGridView;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.kotlin.fragment.lottery.LotteryHistoryListFragment;
import com.pelmebex.kotlin.fragment.news.InformationFragment;
import com.pelmebex.kotlin.model.entity.PushItem;
import com.pelmebex.kotlin.lotteryapi.LotteryLoader;
import com.pelmebex.kotlin.lotterypresenter.LotteryPresenter;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.kotlin.view.lottery.LotteryView;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.lotteryinfo.LotteryBase;
import com.pelmebex.kaijiangqixingcai.filter.NumberSelectionMainN7xingFragment;
import com.pelmebex.kaijiangqixingcai.filter.QixingcaiFilterFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface has one role: OnClickListener handles the header back button,
 * StatusListener receives the shuangseqiu live-draw states, ResultCallback receives MangoApi
 * replies, and LotteryView receives presenter output such as topic lists.
 */
public class SpecialLotteryResultDetailFragment extends FragmentBase
        implements View.OnClickListener, LotteryOpenStatusManager.StatusListener,
        ResultCallback, LotteryView {

    private XRecyclerView recyclerView;
    private LayoutInflater layoutInflater;
    /**
     * Issue of the LotteryItem passed in the arguments; it is set in onCreateView only when that
     * argument is present.
     */
    private String issueText;
    private XRecyclerViewWithTips recyclerWithTips;
    private View detailView;
    private TextView subscribeView;
    /**
     * True only while a pull-refresh started from the list is pending. showPageState reads it to
     * decide whether to end the refresh indicator and show a tip, then resets it, and onPause also
     * clears it.
     */
    private boolean refreshing;
    /**
     * Used both as the grid's column count and as the padding unit in ToolboxAdapter.setItems, so
     * the two stay in step only while both read this one field.
     */
    private int columnCount = 3;
    //关注数据
    private RecentItemList attentionStore = new RecentItemList();
    private ImageView attentionView;
    /**
     * Starts as an empty string and is replaced by the "lottery_key" argument in onCreateView;
     * nearly every branch in this class compares against it.
     */
    private String lotteryKey = "";
    /**
     * Created only when lotteryKey is "shuangseqiu"; loadData and onPause touch it only under the
     * same check, so for other keys it stays null.
     */
    private LotteryOpenStatusManager ssqHandler;
    /**
     * Filled by initData from PreloadManager; buildToolboxItems only checks whether any entry's
     * name equals lotteryKey.
     */
    private ArrayList<SelectionNums> selections;
    /**
     * Created in initData only when an activity is attached. For shuangseqiu it is acquired in
     * loadData and released in onPause, so the screen stays on while the live draw is followed.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Groups thousands with commas and drops decimals, so 12345678 prints as "12,345,678"; it
     * formats the sales and prize-pool amounts in bindResult.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#,###");
    private ToolboxGridView toolboxGrid;
    /**
     * Titles taken from the tool items before ToolboxAdapter pads the list with nulls; they are
     * passed to ToolboxFragment as "data" and are null when there were no items.
     */
    private String[]itemTitles;
    private ToolboxAdapter toolboxAdapter;
    /**
     * Declared as LotteryLoader but always assigned a LotteryPresenter in onCreateView.
     */
    private LotteryLoader presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // pageName is set before super.onCreate and is reused as the page label in the topic-click
        // tracking in createTopicView.
        pageName = "彩种详情页面";
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a null check, so the fragment must always be
        // started with arguments.
        EventLogger.logEventWithValues("LOTTERY_DETAIL_SHOW", getActivity(),
                new String[]{"type", getArguments().getString("lottery_name")});
    }

    private RelativeLayout lotteryItemContainer;
    /**
     * Built lazily by the first createTopicView call and then shared by every topic tab view: 130
     * dp wide and as tall as its parent.
     */
    ViewGroup.LayoutParams itemLayoutParams;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lotteryKey = getArguments().getString("lottery_key");
        String msg_id = getArguments().getString("msg_id");
        // A non-empty "fromNotificationIntent" argument marks an entry from a push notification;
        // "msg_id" is tracked separately, together with the click time in epoch milliseconds.
        if (!TextUtils.isEmpty(getArguments().getString("fromNotificationIntent"))) {
            Analytics.instance.trackEvent("", "", "点击推送内容", new String[]{"彩种", lotteryKey});
        }
        if (!TextUtils.isEmpty(msg_id)) {
            AnalyticsTracker.getInstance().trackEvent("none", "click", "notification", "msg_id", msg_id, "time", String.valueOf(System.currentTimeMillis()));
        }

        // The fragment is attached as the presenter's view before loadResults is called further
        // down.
        presenter = new LotteryPresenter();
        presenter.attachView(this);

        // The list starts empty and nothing in this class adds to it, so the recycler shows only
        // the header view added below.
        ArrayList<Object> list = new ArrayList<>();

        rootView = inflater.inflate(R.layout.fragment_special_lottery_result, container, false);

        recyclerWithTips = (XRecyclerViewWithTips) rootView.findViewById(R.id.list);
        recyclerView = recyclerWithTips.getRecyclerView();
        // Inflated with no parent because addHeaderView attaches it to the recycler a few lines
        // later.
        detailView = inflater.inflate(R.layout.fragment_specia_lottery_result_detail, null);
        recyclerView.addItemDecoration(new com.pelmebex.core.view.ListDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        ResultListAdapter adapter = new ResultListAdapter(getActivity(), list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(true);
        // Only pull-to-refresh is enabled; onLoadMore below is left empty because load-more is
        // switched off.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setHomeStyle(true);
        recyclerView.addHeaderView(detailView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The flag must be set before loadData so that the eventual onSuccess, onError or
                // onStatus call ends the refresh through showPageState.
                refreshing = true;
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Kept for bindResult and onStatus, which inflate result layouts into lotteryItemContainer
        // long after onCreateView returns.
        layoutInflater = inflater;
        // initData must run before initHeaderViews, because buildToolboxItems reads the selections
        // loaded there.
        initData();
        // initHeaderViews also looks up lotteryItemContainer, so it must run before bindResult
        // below and before any onStatus callback; otherwise removeAllViews would hit a null
        // container.
        initHeaderViews();

        // load result
        presenter.loadResults(lotteryKey);

        // A LotteryItem in the arguments lets the page show a result at once; without it the
        // header stays unfilled until the first load answers.
        LotteryItem item = getArguments().getParcelable("lottery_item");
        if (item != null) {
            issueText = item.result.issue;
            ((TextView) detailView.findViewById(R.id.issue)).setText(Html.fromHtml(item.result.issue + "<font color='#222222'>"
                    + " 期开奖结果</font>"));
            // openTime is used as epoch milliseconds. "MM月dd日" renders it as month and day, and
            // the weekday from TimeUtil is put in brackets after it.
            CommonUtils.setTextById(detailView, R.id.open_time, new SimpleDateFormat("MM月dd日").format(new Date(item.result.openTime)) + "(" + TimeUtil.getWeekday(item.result.openTime) + ")开奖");
            bindResult(item.result);
        }
        // register to shuangseqiu livedraw if special lottery
        if ("shuangseqiu".equals(lotteryKey)) {
            // Only shuangseqiu gets the live-draw manager; its setListener(this) routes every
            // state change to onStatus.
            ssqHandler = new LotteryOpenStatusManager(this, lotteryKey);
            ssqHandler.setListener(this);
        }
        EventLogger.logEventWithValues("SHOW_LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getNameByCode(lotteryKey)});
        return rootView;
    }

    /**
     * Picks the data source by key. For shuangseqiu it takes the wake lock and starts the status
     * manager, which reports through onStatus. For any other key it asks MangoApi for the latest
     * result, which answers through onSuccess or onError. Both onResume and a pull-refresh call
     * it.
     */
    private void loadData() {
        if ("shuangseqiu".equals(lotteryKey)) {
            // the lock is reference counted, so only take it once per pause
            if(wakeLock!= null && !wakeLock.isHeld()){
                wakeLock.acquire();
            }
            ssqHandler.start();
        } else {
            // The first argument is the request key passed back to the callbacks; onSuccess and
            // onError here ignore it.
            MangoApi.getInstance().loadLatestResult(0, this, lotteryKey);
        }
    }

    /**
     * Must run before buildToolboxItems, which reads the selections loaded here.
     */
    private void initData() {
        selections = PreloadManager.getInstance().getSelectionNumsList();
        FragmentActivity activity = getActivity();
        if(activity!= null){
          // If getActivity() returns null, wakeLock stays null and both loadData and onPause skip
          // it.
          PowerManager mManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
             wakeLock = mManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "0");
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back to the page fetches a fresh result, or
        // restarts the shuangseqiu status manager that onPause stopped.
        loadData();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag means a load that finishes after the pause does not touch the refresh
        // indicator or the tip view in showPageState.
        refreshing = false;
        if ("shuangseqiu".equals(lotteryKey)) {
            if(wakeLock != null){
                // Balances the acquire in loadData; ssqHandler.stop pairs with the start there, so
                // each resume and pause cycle starts and stops the manager once.
                wakeLock.release();
            }
            ssqHandler.stop();
        }
    }

    private TabLayout tabLayout;
    private View tabLayoutView;
    private View rootView;

    /**
     * Looks up the header widgets inside detailView, loads the attention store, builds the tool
     * grid, and sets the subscribe and attention toggles from stored state. It must run after
     * initData and before any result binding.
     */
    public void initHeaderViews() {
        tabLayout = (TabLayout) detailView.findViewById(R.id.tabLayout);
        tabLayoutView = detailView.findViewById(R.id.tabLayout_view);
        lotteryItemContainer = (RelativeLayout) detailView.findViewById(R.id.lottery_item_container);
        String lotteryName = getArguments().getString("lottery_name");
        // The store is given its preference key and size limit before load() reads it, so load
        // sees the right key.
        attentionStore.setPrefKey("_vct_attention");
        attentionStore.setMaxSize(-1);
        attentionStore.load();
        CommonUtils.setTextById(rootView, R.id.page_header_title, lotteryName);
        // R.id.list here is the grid inside the header view; the recycler list with the same id is
        // found on rootView in onCreateView.
        toolboxGrid = (ToolboxGridView) detailView.findViewById(R.id.list);
        toolboxAdapter = new ToolboxAdapter();
        // The titles are copied before setItems, because setItems pads the same list in place with
        // null cells that have no title.
        ArrayList<ItemConfig> items = buildToolboxItems();
        itemTitles = toTitleArray(items);
        toolboxAdapter.setItems(items, columnCount);

        toolboxGrid.setAdapter(toolboxAdapter);
        toolboxGrid.setNumColumns(columnCount);
        attentionView = (ImageView) rootView.findViewById(R.id.attention);
        subscribeView = (TextView) rootView.findViewById(R.id.subscribe);
        // Only shuangseqiu, daletou and fucai3d show the subscribe button. Its selected state
        // comes from the stored push flag, and the label and text colour follow that state.
        if (isSpecialLottery(lotteryKey)) {
            CommonUtils.setVisibilityAll(View.VISIBLE, new View[]{subscribeView});
            subscribeView.setSelected(PrefsManager.getInstance().isPushEnabled(lotteryKey));
            subscribeView.setText(subscribeView.isSelected() ? "已订阅" : "订阅");
            subscribeView.setTextColor(subscribeView.isSelected() ? ResourceUtil.getColor(R.color.color_7fffffff) :
                    ResourceUtil.getColor(R.color.white));
            subscribeView.setOnClickListener(mSubscribeClickListener);
        }
        CommonUtils.setVisibilityAll(View.VISIBLE, new View[]{attentionView});
        // The icon is selected exactly when lotteryKey is already in the attention store; the
        // click listener relies on this.
        attentionView.setSelected(attentionStore.indexOf(lotteryKey) != -1);
        attentionView.setOnClickListener(mAttentionClickListener);
        CommonUtils.setClickListenerById(rootView, R.id.page_header_back_btn, this);

    }

    /**
     * 添加或取消关注
     */
    private View.OnClickListener mAttentionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selected state mirrors membership in attentionStore. It is set from indexOf in
            // initHeaderViews and dispatchActivityResult, so removeAt gets a real index when the icon
            // is selected.
            if (v.isSelected()) {
                attentionStore.removeAt(attentionStore.indexOf(lotteryKey));
                CommonUtils.showToast("取消关注" + TrendUtil.getNameByCode(lotteryKey), getActivity());
                EventLogger.logEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getNameByCode(lotteryKey),
                        "name", "取消关注", "combined", "取消关注-" + TrendUtil.getNameByCode(lotteryKey)});
            } else {
                // Adds lotteryKey to the store; removeAt in the other branch takes it out, so a
                // selected icon always matches a stored entry.
                attentionStore.insert(lotteryKey, 1);
                CommonUtils.showToast("添加关注" + TrendUtil.getNameByCode(lotteryKey), getActivity());
                EventLogger.logEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getNameByCode(lotteryKey),
                        "name", "添加关注", "combined", "添加关注-" + TrendUtil.getNameByCode(lotteryKey)});
            }
            // The icon is toggled only after the store has changed, so its state keeps matching
            // store membership for the next click.
            v.setSelected(!v.isSelected());
        }
    };

    /**
     * Returns null rather than an empty array for a null or empty list; for example, three items
     * give a three-element array of their titles in order.
     */
    private String [] toTitleArray(ArrayList<ItemConfig> items){
        String []titles = null;
        if(items != null && items.size() > 0){
            titles = new String[items.size()];
            int size = items.size();
            for(int i=0;i<size;i++){
                titles[i] = items.get(i).title;
            }
        }
        return titles;
    }

    /**
     * Compares the key with the codes TrendUtil gives for three lottery types; a null key returns
     * false because equals is called on the code strings.
     */
    private boolean isSpecialLottery(String key){
        return TrendUtil.getCodeByType(LotteryBase.LotteryType.SHUANGSEQIU).equals(key)
                || TrendUtil.getCodeByType(LotteryBase.LotteryType.DALETOU).equals(key)
                || TrendUtil.getCodeByType(LotteryBase.LotteryType.FUCAI3D).equals(key);
    }

    /**
     * Chooses the item source in three tiers. If selections hold an entry named lotteryKey and the
     * key is in none of nine excluded families, LotteryItemSource is used. Otherwise, unless the
     * key is kuai3, eleven-choose-five, shishicai, pk10 or kuaile10, the switch picks one of four
     * key-specific sources. Those five families get GenericItemSource.
     */
    public ArrayList<ItemConfig> buildToolboxItems() {
        ItemSourceProxy proxy = new ItemSourceProxy();
        boolean hasSelection = false;
        if (selections != null && selections.size() > 0) {
            for (int i = 0; i < selections.size(); i++) {
                if (selections.get(i).getName().equals(lotteryKey)) {
                    hasSelection = true;
                    break;
                }
            }
        }
        if (hasSelection && !TrendUtil.isPailie5(lotteryKey) && !TrendUtil.isQixingcai(lotteryKey)
                && !TrendUtil.isQilecai(lotteryKey) && !TrendUtil.isKuai3(lotteryKey)
                && !TrendUtil.isSportsLottery(lotteryKey) && !TrendUtil.isElevenChooseFive(lotteryKey)
                && !TrendUtil.isShishicai(lotteryKey) && !TrendUtil.isPk10(lotteryKey)
                && !TrendUtil.isKuaile10(lotteryKey)) {
            proxy.setSource(new LotteryItemSource());
        } else if (!TrendUtil.isKuai3(lotteryKey) && !TrendUtil.isElevenChooseFive(lotteryKey)
                && !TrendUtil.isShishicai(lotteryKey) && !TrendUtil.isPk10(lotteryKey)
                && !TrendUtil.isKuaile10(lotteryKey)) {
            // Example: "daletou" with no matching selection reaches this switch and gets
            // DaletouItemSource, while a pailie5 key reaches the default branch and leaves the
            // proxy without a source.
            switch (lotteryKey) {
                case "shuangseqiu":
                    proxy.setSource(new ShuangseqiuItemSource());
                    break;
                case "pailie3":
                    proxy.setSource(new Pailie3ItemSource());
                    break;
                case "fucai3d":
                    proxy.setSource(new Fucai3dItemSource());
                    break;
                case "daletou":
                    proxy.setSource(new DaletouItemSource());
                    break;
                default:
                    break;
            }
        } else {
            // Example: a kuai3 key fails the first test even with a matching selection, fails the
            // second test too, and ends here.
            proxy.setSource(new GenericItemSource());
        }
        return proxy.getDetailItems(lotteryKey);
    }

    @Override
    public boolean onError(int key, Object data, Object extra) {
        // Any load failure only ends a pending refresh and shows a tip; the previously bound
        // result stays on screen.
        showPageState(false);
        return true;
    }
    @Override
    public void onSuccess(int key, Object data, Object extra) throws JSONException {
        // The refresh is ended before parsing, so a parse failure below cannot leave the
        // pull-refresh indicator spinning.
        showPageState(true);
        JSONObject result = ((JSONObject) data).optJSONObject("data");
        // Parses the response's "data" object with the config registered for lotteryKey in
        // ApiPathMap.lotteryConfigs; a key with no registered config makes get return null here.
        LotteryResult lotteryResult = ApiPathMap.lotteryConfigs.get(lotteryKey).parse(result,null);
        ((TextView) detailView.findViewById(R.id.issue)).setText(Html.fromHtml(lotteryResult.issue + "<font color='#222222'>"
                + " 期开奖结果</font>"));
        CommonUtils.setTextById(detailView, R.id.open_time, new SimpleDateFormat("MM月dd日").format(new Date(lotteryResult.openTime)) + "(" + TimeUtil.getWeekday(lotteryResult.openTime) + ")开奖");
        bindResult(lotteryResult);
    }

    private View.OnClickListener mSubscribeClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The state is toggled first, and every following line reads the new state: the label,
            // the colour, the tracking name, the stored push flag and the toast text.
            v.setSelected(!v.isSelected());
            subscribeView.setText(v.isSelected() ? "已订阅" : "订阅");
            subscribeView.setTextColor(v.isSelected() ?
                    ResourceUtil.getColor(R.color.color_7fffffff) : ResourceUtil.getColor(R.color.white));
            String name = v.isSelected() ? "订阅" : "取消订阅";
            EventLogger.logEventWithValues("LOTTERY_DETAIL", getActivity(),
                    new String[]{"lottery", TrendUtil.getNameByCode(lotteryKey),
                    "name", name,
                    "combined", name + "-" + TrendUtil.getNameByCode(lotteryKey)});
            // Persists the choice so initHeaderViews shows the same state the next time this page
            // is built.
            PrefsManager.getInstance().setPushEnabled(lotteryKey, v.isSelected());
            // The toast string resource takes the lottery's display name as its format argument.
            CommonUtils.showToast(v.getResources().getString(v.isSelected() ?
                            R.string.push_toast_on
                            : R.string.push_toast_off,
                    TrendUtil.getNameByCode(lotteryKey)), v.getContext());
        }
    };

    /**
     * Backs the tool grid. The item list is padded with null cells so that the last row is full,
     * and those cells are disabled and drawn blank.
     */
    class ToolboxAdapter extends BaseAdapter {
        private ArrayList<ItemConfig> items = new ArrayList<>();

        /**
         * Pads the given list in place and keeps it. Example: 7 items and 3 columns gives 7 % 3 =
         * 1, so 2 nulls are added for 9 cells; 6 items get no padding. A null list keeps the
         * current items, and columnCount must be non-zero or the modulo throws.
         */
        public void setItems(ArrayList<ItemConfig> i, int columnCount) {
            if (i != null) {
                items = i;
                if (items.size() % columnCount != 0) {
                    final int amount = columnCount - items.size() % columnCount;
                    for (int j = 0; j < amount; j++) {
                        items.add(null);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
           return items.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Padding cells are disabled so the grid does not treat them as clickable.
            return getItem(position) != null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is, so every widget below is reset or rewritten on each
            // bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_enty_toolbox, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            ImageView iv_hot = (ImageView) convertView.findViewById(R.id.iv_hot);
            // The hot badge is hidden first because a recycled cell may still show it from an
            // earlier position.
            iv_hot.setVisibility(View.GONE);
            // 检查 item 数据
            final ItemConfig item = items.get(position);
            if (item != null) {
                title.setText(item.title);
                CacheUtils.getCacheInt(getActivity(),lotteryKey+"count_filter");
                // Reads how many times the query tool was opened for this lottery, a count that
                // openToolboxItem case 13 increments. The badge on the "立即购彩" item shows while the
                // count is below 3, that is, for counts 0, 1 and 2.
                int count_query = CacheUtils.getCacheInt(getActivity(),lotteryKey+"count_query");
                // 立即购彩hot
                if (item.title.equals("立即购彩")) {
                    if(count_query < 3){
                        iv_hot.setVisibility(View.VISIBLE);
                    }
                }
                    // A resource icon is set first; when iconUrl is also present, Glide then loads
                    // the remote image with centre cropping and falls back to img_default while
                    // loading or on error.
                    if (item.iconRes != 0) icon.setImageResource(item.iconRes);
                if (item.iconUrl != null) {
                    Glide.with(getContext()).load(item.iconUrl).centerCrop()
                            .placeholder(R.drawable.img_default).error(R.drawable.img_default)
                            .dontAnimate().into(icon);
                }

                // A new listener is set on every bind so that it captures the item for the current
                // position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (item == null) return;
                        // The cell is disabled for 1000 ms to absorb repeated taps; the Handler is
                        // created on the thread running getView, which posts the re-enable back to
                        // that same thread.
                        v.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 1000);


                                // Extra tracking is sent only for ad items whose link starts with
                                // "http".
                                if (item.adTitle != null && item.link != null && item.link.startsWith("http")) {
                                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", item.title, "lottery_key", lotteryKey);
                                }

                        // Type 0 marks an ad entry, which is handed to CommonUtils.handleAdClick;
                        // any other type goes through the switch in openToolboxItem.
                        if (item.type != 0) {
                            openToolboxItem(v.getContext(),item);
                        } else {
                            CommonUtils.handleAdClick(getActivity(), item.adItem);
                        }

                    }
                });
            } else {
                // Clearing the title and icon keeps a recycled cell from showing an earlier item
                // in a padding slot.
                title.setText(null);
                icon.setImageDrawable(null);
            }
            return convertView;
        }

        /**
         * Dispatches on item.type: each case logs the click and launches its screen with
         * lotteryKey. The argument key is spelt differently from case to case ("lotterykey",
         * "lotteryKey", "lottery_key") and is kept exactly as written. Types that no case matches
         * do nothing.
         */
        private void openToolboxItem(Context context, ItemConfig item) {
            switch (item.type) {
                case 1:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "number_recommend", "lottery_key", lotteryKey);
                    Bundle bd = new Bundle();
                    bd.putString("lotterykey",lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL", getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),"name","号码推荐",
                            "combined","号码推荐-"+TrendUtil.getNameByCode(lotteryKey)});
                    FragmentLauncher.launch(getActivity(),RecommendationFragment.class,bd);
                    break;
                case 2:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "number_selection", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL", getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),"name","选号",
                            "combined","选号-"+TrendUtil.getNameByCode(lotteryKey)});
                    // The "n7xingcai" key gets its own selection fragment; every other key uses
                    // NumberSelectionMainFragment.
                    FragmentLauncher.launch(getActivity(),
                            new FragmentSpec("n7xingcai".equals(lotteryKey) ? NumberSelectionMainN7xingFragment.class : NumberSelectionMainFragment.class).putString("lottery_key", lotteryKey));
                    break;
                case 3:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "news", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL", getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),"name","资讯技巧",
                            "combined","资讯技巧-"+TrendUtil.getNameByCode(lotteryKey)});
                    Bundle b = new Bundle();
                    b.putString("lotteryKey",lotteryKey);
                    FragmentLauncher.launch(context,
                            InformationFragment.class,b);
                    break;
                case 4:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "toolbox", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL", getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),"name","工具箱",
                            "combined","工具箱-"+TrendUtil.getNameByCode(lotteryKey)});
                    Bundle arguments = new Bundle();
                    // itemTitles may be null when the tool list was empty, and it never includes
                    // the padding cells.
                    arguments.putStringArray("data", itemTitles);
                    FragmentLauncher.launch(context,
                            ToolboxFragment.class,
                            arguments);
                    break;
                case 5:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "trend_graph", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL", getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),"name","走势图","combined","走势图-"+TrendUtil.getNameByCode(lotteryKey)});
                    FragmentLauncher.launch(getActivity(),
                            new FragmentSpec(TrendFeatureFragment.class).putString("lottery_key", lotteryKey));
                    break;
                case 6:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "numbe_dna", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL",
                            getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),
                            "name",
                            "号码DNA",
                            "combined",
                            "号码DNA-"+TrendUtil.getNameByCode(lotteryKey)});
                    FragmentLauncher.launch(getActivity(),
                            new FragmentSpec(NumberCreateDNAFragment.class).putString("lottery_key", lotteryKey));
                    break;
                case 7:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "number_heat", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL",
                            getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),
                            "name",
                            "号码热度",
                            "combined",
                            "号码热度-"+TrendUtil.getNameByCode(lotteryKey)});
                    FragmentLauncher.launch(
                            context,
                            WebviewFragment.newWebSpecWithAd(LinkUtil.getHeatUrl(lotteryKey), item.title, true, true, false, false, true, "heat_num").putBoolean("ksenfp_c0032_", true));
                    break;
                case 8:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "nine_ring_graph", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL",
                            getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),
                            "name",
                            "九转连环图",
                            "combined",
                            "九转连环图-"+TrendUtil.getNameByCode(lotteryKey)});
                    // NineRingFragment is launched with no arguments, so it does not receive
                    // lotteryKey.
                    FragmentLauncher.launch(getActivity(),
                            NineRingFragment.class,null);
                    break;
                case 10:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "bonus_calculator", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL",
                            getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),
                            "name",
                            "奖金计算器",
                            "combined",
                            "奖金计算器-"+TrendUtil.getNameByCode(lotteryKey)});
                    FragmentLauncher.launch(
                            context,
                            WebviewFragment.newWebSpecWithAd(LinkUtil.getBonusCalculateUrl(lotteryKey), item.title, true, true, false, false, true, "jiangjinjisuanqi").putBoolean("ksenfp_c0032_", true));
                    break;
                case 11:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "number_library", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL",
                            getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),
                            "name",
                            "号码库",
                            "combined",
                            "号码库-"+TrendUtil.getNameByCode(lotteryKey)});
                    Bundle bundle = new Bundle();
                    bundle.putString("lottery_key",lotteryKey);
                    FragmentLauncher.launch(getContext(), MyNums2Fragment.class, bundle);
                    break;
                case 12:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "shrink_filter", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL",
                            getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),
                            "name",
                            "缩水过滤",
                            "combined",
                            "缩水过滤-"+TrendUtil.getNameByCode(lotteryKey)});
                    // The counter only grows while it is at most 3, so it goes 0, 1, 2, 3, 4 and
                    // then stays at 4.
                    int count = CacheUtils.getCacheInt(getActivity(),lotteryKey+"count_filter");
                    if(count <= 3){
                        CacheUtils.putCacheInt(getActivity(),lotteryKey+"count_filter",CacheUtils.getCacheInt(getActivity(),lotteryKey+"count_filter")+1);
                    }
                    Bundle filter = new Bundle();
                    filter.putString("lottery_key",lotteryKey);
                    FragmentLauncher.launch(getContext(), QixingcaiFilterFragment.class,filter);
                    break;
                case 13:
                    AnalyticsTracker.getInstance().trackEvent("lottery_detail", "click", "number_query", "lottery_key", lotteryKey);
                    EventLogger.logEventWithValues("LOTTERY_DETAIL",getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),"name","号码查询",
                            "combined","号码查询-"+TrendUtil.getNameByCode(lotteryKey)});
                    // The same capped counter as the filter one; getView shows the hot badge only
                    // while this value is below 3.
                    int count_query = CacheUtils.getCacheInt(getActivity(),lotteryKey+"count_query");
                    if(count_query <= 3){
                        CacheUtils.putCacheInt(getActivity(),lotteryKey+"count_query",CacheUtils.getCacheInt(getActivity(),lotteryKey+"count_query")+1);
                    }
                    Bundle query = new Bundle();
                    query.putString("lottery_key",lotteryKey);
                    FragmentLauncher.launch(getContext(), QueryFragment.class,query);
                    break;
                case 21:
                    CommonUtils.openOfficialWebsite();
                    break;
                case 20:
                    EventLogger.logEventWithValues("LOTTERY_DETAIL",getActivity(),
                            new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),"name","视频直播",
                            "combined","视频直播-"+TrendUtil.getNameByCode(lotteryKey)});
                    // The video entry requires a login; without one, only the login screen opens,
                    // and the user has to tap the tool again afterwards.
                    if (!User.isLoggedIn()) {
                        LoginActivity.start(getActivity(), null);
                    } else {
                        Intent intent = new Intent(getContext(), VideoActivity.class);
                        intent.putExtra("lottery",lotteryKey);
                        startActivity(intent);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the full result screen. The parcelable result is passed, together with the result's
     * own config code and issue under the keys as written; the title comes from the result's
     * config name.
     */
    private void openResultDetail(LotteryResult result) {
        Bundle fragmentParams = new Bundle();
        fragmentParams.putParcelable("lottery_result", result);
        String name = "开奖详情";
        EventLogger.logEventWithValues("LOTTERY_DETAIL",getActivity(),
                new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),
                "name",name,
                "combined",name+"-"+TrendUtil.getNameByCode(lotteryKey)});
        FragmentLauncher.launch(getActivity(),
                new FragmentSpec(
                        LotteryResultDetailFragment.class)
                        .setTitle(result.config.name)
                        .putString("klk11c", result.config.code)
                        .putString("kli11d", result.issue)
                        .putAll(fragmentParams));
    }

    /**
     * Opens the result history with request code 0, which dispatchActivityResult watches to reload
     * the attention state. Lotteries found in the nationwide groups use
     * LotteryHistoryListFragment, and all others use LotteryResultListByKeyFragment.
     */
    private void openResultHistory(String key) {
        String name = "开奖列表";
        EventLogger.logEventWithValues("LOTTERY_DETAIL",getActivity(),
                new String[]{"lottery",TrendUtil.getNameByCode(lotteryKey),
                "name",name,
                "combined","添加列表-"+TrendUtil.getNameByCode(lotteryKey)});

        if (isNationwideLottery()) {
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(LotteryHistoryListFragment.class)
                    .setTitle(TrendUtil.getNameByCode(key))
                    .putString("klk11c", key));
        } else {
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(LotteryResultListByKeyFragment.class)
                    .setTitle(TrendUtil.getNameByCode(key))
                    .putString("klk11c", key));
        }
    }

    /**
     * Scans every group stored under "quanguo" in ApiPathMap.lotteryGroups and returns true if any
     * result's config code equals lotteryKey; it returns false when that entry is absent.
     */
    private boolean isNationwideLottery() {
        // whether the lottery is found in the nationwide panel
        ArrayList<LotteryGroup> list = ApiPathMap.lotteryGroups.get("quanguo");
        if (list != null) {
            boolean hasResult = false;
            for (int i = 0; i < list.size(); i++) {
                ArrayList<LotteryResult> panel = list.get(i).results;
                // A group whose results list is null is skipped.
                if (panel == null) continue;
                for (int j = 0; j < panel.size(); j++) {
                    LotteryResult result = panel.get(j);
                    String key2 = result.config.code;
                    if (lotteryKey.equals(key2)) {
                        hasResult = true;
                    }

                }
            }
            return hasResult;
        }
        return false;
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        // Request code 0 matches openResultHistory. Reloading the store picks up attention changes
        // made on the history screen, and the null check skips the update before initHeaderViews
        // has run.
        if (requestCode == 0 && attentionView != null) {
            attentionStore.load();
            attentionView.setSelected(attentionStore.indexOf(lotteryKey) != -1);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is registered with this listener, in initHeaderViews.
        int id = v.getId();
        if (id == R.id.page_header_back_btn) {
            getActivity().finish();
        }
    }

    @Override
    public void onStatus(String status, Object obj, long time, String... objs) {
        // Every status, including a countdown tick, counts as a successful load, so the first
        // callback after a pull-refresh ends it.
        showPageState(true);
        if ("opened".equals(status)) {
            LotteryResult result = (LotteryResult) obj;
            bindResult(result);
        } else if ("preopen".equals(status)) {
            // pre open
            // set open info
            lotteryItemContainer.removeAllViews();
            ((TextView) detailView.findViewById(R.id.issue)).setText(Html.fromHtml(objs[0] + "<font color='#222222'>"
                    + " 期开奖结果</font>"));
            // Long.parseLong throws NumberFormatException if objs[1] is not a plain number.
            CommonUtils.setTextById(detailView, R.id.open_time, TimeUtil.formatMonthDay(Long.parseLong(objs[1])) + "(" + TimeUtil.getWeekday(Long.parseLong(objs[1])) + ")开奖");
            this.layoutInflater.inflate(R.layout.special_lottery_result_ssq_live, lotteryItemContainer, true);
            CommonUtils.setClickListenerById(detailView, R.id.tv_look_old, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResultHistory(lotteryKey);
                }
            });
            LotteryResultView2 f = (LotteryResultView2) detailView.findViewById(R.id.lottery_result);
            // Placeholder balls from emptyResult, laid out with the same arguments the shuangseqiu
            // and daletou layouts use in bindResult.
            f.setLotteryResult(emptyResult());
            f.setBallLayout(34, 6, 10);
            ((TextView) detailView.findViewById(R.id.count_time_down)).setText(formatCountdownClock(time));
        } else if ("opening".equals(status)) {
            // opening
            // set open info
            lotteryItemContainer.removeAllViews();
            ((TextView) detailView.findViewById(R.id.issue)).setText(Html.fromHtml(objs[0] + "<font color='#222222'>"
                    + " 期开奖结果</font>"));
            CommonUtils.setTextById(detailView, R.id.open_time, new SimpleDateFormat("MM月dd日").format(new Date(Long.parseLong(objs[1]))) + "(" + TimeUtil.getWeekday(Long.parseLong(objs[1])) + ")开奖");
            this.layoutInflater.inflate(R.layout.special_lottery_result_ssq_opening, lotteryItemContainer, true);
            LotteryResultView2 f = (LotteryResultView2) detailView.findViewById(R.id.lottery_result);
            //set the opening result to be '?'
            f.setLotteryResult(emptyResult());
            f.setBallLayout(34, 6, 10);
            CommonUtils.setClickListenerById(detailView, R.id.tv_look_old, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResultHistory(lotteryKey);
                }
            });
        } else if ("time_count_down".equals(status)) {
            ((TextView) detailView.findViewById(R.id.count_time_down)).setText(formatCountdownClock(time));
        } else if ("2".equals(status)) {
            // currently no phase is open
            // show last result and show time info
            LotteryResult result = (LotteryResult) obj;
            // Reuses whatever layout is already in the container, so this state depends on an
            // earlier bind having inflated a layout that contains R.id.lottery_result.
            LotteryResultView2 f = (LotteryResultView2) detailView.findViewById(R.id.lottery_result);
            f.setLotteryResult(result);
            f.setBallLayout(34, 6, 10);
            TextView nextOpenTime = (TextView) detailView.findViewById(R.id.next_open_time2);
            nextOpenTime.setText(objs[0]);
        } else if ("1".equals(status)) {
            ((TextView) detailView.findViewById(R.id.next_open_time2)).setText(objs[0]);
        }
    }

    /**
     * Replaces the container's content with the layout for this result. fucai3d gets its own
     * layouts, scaled result views and an optional extra row; every other key shows issue and date
     * and a ball layout. In both cases a non-empty winners list picks the full layout with sales,
     * prizes and a detail link, and an empty one picks the no-detail layout.
     */
    private void bindResult(LotteryResult result) {
        lotteryItemContainer.removeAllViews();
        if ("fucai3d".equals(lotteryKey) ) {
            // A null or empty winners list selects the no-detail layout, so winners.get(0) below
            // is only reached with at least one entry.
            if(result.winners != null && result.winners.size()>0){
                this.layoutInflater.inflate(R.layout.special_lottery_result_f3d, lotteryItemContainer, true);
                LotteryResultView2 f = (LotteryResultView2) detailView.findViewById(R.id.lottery_view);
                scaleResultView(f);
                f.setLotteryResult(result);
                if (TextUtils.isEmpty(result.extra)) {
                    CommonUtils.setChildVisibility(detailView, R.id.shiji_container, View.GONE);
                } else {
                    RedOnlyLotteryResult r = new RedOnlyLotteryResult();
                    // A comma-separated extra such as "1,2,3" becomes three numbers shown as a
                    // red-only result in the extra row.
                    String[] shiji = result.extra.split(",");
                    r.numbers = shiji;
                    LotteryResultView2 f2 = (LotteryResultView2) detailView.findViewById(R.id.extra_lottery_view);
                    scaleResultView(f2);
                    f2.setLotteryResult(r);

                }
                TextView xiaoliang = ((TextView) detailView.findViewById(R.id.f3d_xiaoliang)); //f3d的销售额控件
                xiaoliang.setText(Html.fromHtml("销售额 &nbsp;&nbsp;<font color='#d91d36'>" + moneyFormat.format(Long.valueOf(result.money)) + "</font>"));
                // timeToNext is in seconds, because formatCountdownText multiplies it by 1000;
                // zero or less hides the line but keeps its space (INVISIBLE, not GONE).
                if (result.timeToNext > 0) {
                    TextView next = (TextView) detailView.findViewById(R.id.f3d_next_open_time);
                    next.setText(Html.fromHtml("距下期开奖 &nbsp;&nbsp;<font color='#d91d36'>" + formatCountdownText(result.timeToNext) + "</font>"));
                } else {
                    CommonUtils.setVisibilityAll(View.INVISIBLE, new View[]{detailView.findViewById(R.id.f3d_next_open_time)});
                }
                ((TextView) detailView.findViewById(R.id.f3d_item1)).setText(Html.fromHtml(result.winners.size() >= 1 ? (result.winners.get(0).name + "&nbsp;&nbsp;<font color='#d91d36'>" + result.winners.get(0).count + "注</font>") : "本详情统计中"));//f3d的中奖情况
                // The detail link captures this result, so a later bindResult call replaces the
                // listener together with the inflated layout.
                CommonUtils.setClickListenerById(detailView, R.id.goto_detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResultDetail(result);
                    }
                });
            }else {
                this.layoutInflater.inflate(R.layout.special_lottery_result_f3d_no_detail, lotteryItemContainer, true);
                LotteryResultView2 f = (LotteryResultView2) detailView.findViewById(R.id.lottery_view);
                scaleResultView(f);
                f.setLotteryResult(result);
                if (TextUtils.isEmpty(result.extra)) {
                    CommonUtils.setChildVisibility(detailView, R.id.shiji_container, View.GONE);
                } else {
                    CommonUtils.setChildVisibility(detailView, R.id.shiji_container, View.VISIBLE);
                    RedOnlyLotteryResult r = new RedOnlyLotteryResult();
                    String[] shiji = result.extra.split(",");
                    r.numbers = shiji;
                    LotteryResultView2 f2 = (LotteryResultView2) detailView.findViewById(R.id.extra_lottery_view);
                    scaleResultView(f2);
                    f2.setLotteryResult(r);
                }

                if (result.timeToNext > 0) {
                    TextView next = (TextView) detailView.findViewById(R.id.next_open_time2);
                    next.setText(Html.fromHtml("距下期开奖 &nbsp;&nbsp;<font color='#d91d36'>" + formatCountdownText(result.timeToNext) + "</font>"));
                } else {
                    CommonUtils.setVisibilityAll(View.INVISIBLE, new View[]{detailView.findViewById(R.id.next_open_time2)});
                }
            }
            // The history link is set after either fucai3d layout, since both contain tv_look_old.
            CommonUtils.setClickListenerById(detailView, R.id.tv_look_old, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResultHistory(lotteryKey);
                }
            });
        } else {
            ((TextView) detailView.findViewById(R.id.issue)).setText(Html.fromHtml(result.issue + "<font color='#222222'>" + " 期开奖结果</font>"));
            CommonUtils.setTextById(detailView, R.id.open_time, new SimpleDateFormat("MM月dd日").format(new Date(result.openTime)) + "(" + TimeUtil.getWeekday(result.openTime) + ")开奖");
            // Same split as the fucai3d branch: winners present gives the full shuangseqiu/daletou
            // layout with sales, prize pool and the top two prize tiers.
            if(result.winners != null && result.winners.size() > 0){
                this.layoutInflater.inflate(R.layout.special_lottery_result_ssq_dlt, lotteryItemContainer, true);
                LotteryResultView2 f = (LotteryResultView2) detailView.findViewById(R.id.lottery_result);
                f.setLotteryResult(result);
                f.setBallLayout(34, 6, 10);
                TextView xiaoliang = ((TextView) detailView.findViewById(R.id.xiaoliang));
                xiaoliang.setText(Html.fromHtml("销售额 &nbsp;&nbsp;<font color='#d91d36'>" + moneyFormat.format(Long.valueOf(result.money)) + "</font>"));
                TextView jiangchi = ((TextView) detailView.findViewById(R.id.jiangchi));
                // moneyFormat groups the pool amount: a balance of 500000000 prints as
                // "500,000,000".
                jiangchi.setText(Html.fromHtml("奖 &nbsp;&nbsp;池 &nbsp;&nbsp;<font color='#d91d36'>" + moneyFormat.format(Long.valueOf(result.balance)) + "</font>"));
                if (result.timeToNext > 0) {
                    TextView next = (TextView) detailView.findViewById(R.id.next_open_time);
                    next.setText(Html.fromHtml("距下期开奖 &nbsp;&nbsp;<font color='#d91d36'>" + formatCountdownText(result.timeToNext) + "</font>"));
                } else {
                    CommonUtils.setVisibilityAll(View.INVISIBLE, new View[]{detailView.findViewById(R.id.next_open_time)});
                }

                ((TextView) detailView.findViewById(R.id.item1)).setText(Html.fromHtml(result.winners.size() >= 1 ? (result.winners.get(0).name + "&nbsp;&nbsp;<font color='#d91d36'>" + result.winners.get(0).count + "注</font>") : "本详情统计中"));
                ((TextView) detailView.findViewById(R.id.item2)).setText(Html.fromHtml(result.winners.size() >= 2 ? (result.winners.get(1).name + "&nbsp;&nbsp;<font color='#d91d36'>" + result.winners.get(1).count + "注</font>") : "本详情统计中"));
                CommonUtils.setClickListenerById(detailView, R.id.goto_detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResultDetail(result);
                    }
                });
            }else{
                // Without winners, only the balls and the next-draw countdown are shown; sales,
                // pool and the detail link are left out.
                this.layoutInflater.inflate(R.layout.special_lottery_result_ssq_dlt_no_detail, lotteryItemContainer, true);
                LotteryResultView2 f = (LotteryResultView2) detailView.findViewById(R.id.lottery_result);
                f.setLotteryResult(result);
                f.setBallLayout(34, 6, 10);
                if (result.timeToNext > 0) {
                    TextView next = (TextView) detailView.findViewById(R.id.next_open_time2);
                    next.setText(Html.fromHtml("距下期开奖 &nbsp;&nbsp;<font color=\"red\">" + formatCountdownText(result.timeToNext) + "</font>"));
                } else {
                    CommonUtils.setVisibilityAll(View.INVISIBLE, new View[]{detailView.findViewById(R.id.next_open_time2)});
                }

            }

            // Set last because whichever of the two layouts was inflated contains tv_look_old.
            CommonUtils.setClickListenerById(detailView, R.id.tv_look_old, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResultHistory(lotteryKey);
                }
            });
        }
    }

    private void scaleResultView(LotteryResultView2 resultView) {
        // safety for null
        if (resultView == null)
            return;
        //get screen width
        int width = CommonUtils.getScreenWidth(getActivity());
        //initial values
        int horizontalSpace = resultView.getCHARACTER_HORIZONTAL_CELL_SPACING();
        int cellSize = resultView.getDEFAULT_CELLS_SIZE();
        int cellTextSize = resultView.getDEFAULT_NOBALL_TEXT_SIZE();
        // The sizes are scaled for a 1080 px reference width. For a 720 px screen the ratio is
        // 1.5, so a 60 px cell becomes 40 px; for a 1440 px screen the ratio is 0.75 and nothing
        // changes, so the sizes only ever shrink.
        float ratio = 1080f/width;
        //update values if ratio >= 1
        if(ratio >= 1){
            resultView.setCHARACTER_HORIZONTAL_CELL_SPACING((int)(horizontalSpace/ratio));
            resultView.setDEFAULT_CELLS_SIZE((int)(cellSize/ratio));
            resultView.setDEFAULT_NOBALL_TEXT_SIZE((int)(cellTextSize/ratio));
        }
    }

    /**
     * Six red and one blue "?" ball, shown while the real numbers are still unknown in the preopen
     * and opening states.
     */
    private LotteryResult emptyResult(){
        RedBlueLotteryResult lotteryResult = new RedBlueLotteryResult();
        lotteryResult.redNumbers = new String[]{"?","?","?","?","?","?"};
        lotteryResult.blueNumbers = new String[]{"?"};
        return lotteryResult;
    }

    /**
     * Uses one layout for every row, and convert binds nothing; since its list stays empty, the
     * recycler's only content is the header.
     */
    class ResultListAdapter extends ClickListenerAdapter<Object> {

        private ArrayList<Object> list;

        public ResultListAdapter(Context context, ArrayList<Object> list) {
            super(context, list);
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.list_item_result_detail;
        }

        @Override
        public void convert(ItemViewHolder holder, int position, Object item) {

        }
    }
    /**
     * Takes seconds and shows the two largest units, leaving out the smaller one when it is zero.
     * 90061 s splits into 1 day, 1 hour, 1 minute, 1 second and prints "1天1小时"; 3600 s prints
     * "1小时"; 59 s prints "0分59秒".
     */
    private String formatCountdownText(long time) {
        time *= 1000;
        int day = (int) (time / TimeUtil.DAY);
        time -= day * TimeUtil.DAY;
        int hour = (int) (time / TimeUtil.HOUR_MILLIS);
        time -= hour * TimeUtil.HOUR_MILLIS;
        int minute = (int) (time / TimeUtil.MINUTE_MILLIS);
        time -= minute * TimeUtil.MINUTE_MILLIS;
        int second = (int) (time / TimeUtil.ONE_SECOND_MS);
        String text = "";
        if (day > 0) {
            text = day + "天" + (hour == 0 ? "" : hour + "小时");
        } else if (hour > 0) {
            text = hour + "小时" + (minute == 0 ? "" : minute + "分");
        } else {
            if (minute > 0) {
                text = minute + "分" + (second == 0 ? "" : second + "秒");
            } else {
                text = "0分" + second + "秒";
            }
        }
        return text;
    }

    /**
     * Takes seconds and builds clock-style text; minutes and seconds are zero-padded only below
     * one hour. 605 s gives "10:05", 65 s gives "01:05", 5 s gives "00:05", and 3725 s (1 h 2 min
     * 5 s) gives "1:2" because the hour branch does no padding.
     */
    private String formatCountdownClock(long time) {
        String text = "";
        time *= 1000;
        int day = (int) (time / TimeUtil.DAY);
        time -= day * TimeUtil.DAY;
        int hour = (int) (time / TimeUtil.HOUR_MILLIS);
        time -= hour * TimeUtil.HOUR_MILLIS;
        int minute = (int) (time / TimeUtil.MINUTE_MILLIS);
        time -= minute * TimeUtil.MINUTE_MILLIS;
        int second = (int) (time / TimeUtil.ONE_SECOND_MS);
        if (day > 0) {
            text += day + ":" + (hour == 0 ? "00" : hour);
        } else if (hour > 0) {
            text += hour + ":" + (minute == 0 ? "00" : minute);
        } else {
            if (minute > 0) {
                text += minute < 10 ? "0" + minute + ":" : minute + ":";
                text += second == 0 ? "00" : (second < 10 ? "0" + second : second);
            } else {
                text += "00" + ":";
                text += second == 0 ? "00" : (second < 10 ? "0" + second : second);
            }
        }
        return text;
    }

    /**
     * Acts only when a pull-refresh is pending, so a failed load from onResume shows no tip. On
     * failure the tip reports a network error when no network is available and a server error
     * otherwise; on success it clears the tip.
     */
    private void showPageState(boolean success) {
        if (success) {
            if (refreshing) {
                recyclerView.refreshComplete();
                recyclerWithTips.showTip(ErrorPageEnum.NONE, "");
            }
        } else {
            if (refreshing) {
                recyclerView.refreshComplete();
                if (getActivity() != null && !CommonUtils.isNetworkAvailable(getActivity())) {
                    recyclerWithTips.showTip(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    recyclerWithTips.showTip(ErrorPageEnum.SERVER_ERROR, "");
                }
            }
        }
        // Always reset, so only the first callback after a refresh can end it.
        refreshing = false;
    }


    @Override
    public void onLoadError(int errorCode, Object data, Object extra) {
        // Presenter load failures go through the same path as MangoApi failures in onError.
        showPageState(false);
    }

    public void onLoadSuccess(int titleId, Object data, Object extra) {

    }

    @Override
    public void showTopics(List<PushItem> list) {
        // list.size() is read at once, so the list must not be null; an empty list returns before
        // the tab strip is made visible.
        int size = list.size();
        if(size == 0){
           return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        tabLayoutView.setVisibility(View.VISIBLE);
        // Tab colours repeat every four topics: the topic at index 5 uses colors[5 % 4], the
        // second colour.
        int []colors = new int []{
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.color_69b5f4),
                getResources().getColor(R.color.color_9c87e0),
                getResources().getColor(R.color.color_78d4c3)
        };
        for (int i = 0; i < size; i++) {
            PushItem item = list.get(i);
            TabLayout.Tab tab = tabLayout.newTab();
            View view = createTopicView(item, i, colors);
            tab.setCustomView(view);
            // Tabs are appended to whatever the TabLayout already holds.
            tabLayout.addTab(tab);
        }
    }

    /**
     * Builds one rounded, coloured topic label and routes its click by topic type. "social" opens
     * the community detail with the topic id; "news" opens the article page through a secure API
     * URL with the session id, or an empty one when no user is logged in; "socialmodel" opens the
     * community room; other types do nothing.
     */
    public View createTopicView(PushItem item, int position, int[] colors) {
        TextView tb = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.user_topic_view, null, false);
        if (itemLayoutParams == null) {
            itemLayoutParams = new ViewGroup.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.dimens_130_dp),
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        tb.setLayoutParams(itemLayoutParams);
        GradientDrawable drawable = new GradientDrawable();
        // GradientDrawable takes the radius in pixels, so the corners are 10 px on every screen
        // density.
        drawable.setCornerRadius(10);
        drawable.setColor(colors[position % 4]);
        tb.setBackgroundDrawable(drawable);
        tb.setText(item.getTitle());
        tb.setTag(position);
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.instance.trackElementClick(pageName, "-话题按钮", new String[]{"标题", item.getTitle()});
                Bundle bundle = new Bundle();
                switch (item.getType()) {
                    case "social":
                        bundle.putString("lotteryKey",lotteryKey);
                        bundle.putString("ik_msgid", item.getId());
                        FragmentLauncher.launch(getActivity(), CommunityParticularsFragment.class, bundle);
                        break;
                    case "news":
                        User user = LoginManager.getInstance().getCurrentUser();
                        // A missing user yields an empty session id rather than leaving the key
                        // out.
                        bundle.putString("sid", user == null ? "" : user.sessionId);
                        bundle.putString("title", TrendUtil.getNameByCode(lotteryKey));
                        bundle.putString("article_title", item.getTitle());
                        String webUrl = ApiUrlBuilder.getInstance()
                                .secureApiUrl("v7/information/articledetail?id=" + item.getId());
                        CommonUtils.openInformationPage(getActivity(), webUrl, bundle);
                        break;
                    case "socialmodel":
                        FragmentLauncher.launch(getActivity(), new FragmentSpec(CommunityRoomFragment.class)
                                .putString("title", TrendUtil.getNameByCode(lotteryKey))
                                .putString("key", lotteryKey));
                        break;
                    default:
                        break;
                }
            }
        });
        return tb;
    }
}
