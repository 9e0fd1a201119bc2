/*
 * Builds the 七星彩 home screen: the latest draw, an ad banner, a grid of tools, a row of other
 * lotteries and a paged article list. onCreateView inflates the layout, attaches a TrendPresenter
 * with this fragment as its view, resolves lotteryKey and wires every view. Each onResume calls
 * fetchData, whose replies come back through onSuccess (request codes 0 and 1) and through
 * onLoadSuccess or onLoadError (keys refresh_data and load_data). State is shared across
 * callbacks: items backs the article adapter, lastItemId is the paging cursor, and allTools and
 * visibleTools are reordered by server tags. The views must exist before any reply arrives,
 * because every callback writes to them.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Intent;
import android.os.Bundle;
import com.pelmebex.common.adapter.InformationAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.banner.Banner;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.GlideImageLoader;
import com.pelmebex.common.fragment.LearnFragment;
import com.pelmebex.common.fragment.LotteryHomeFragment;
import com.pelmebex.common.fragment.MyNums2Fragment;
import com.pelmebex.common.fragment.NumberCreateDNAFragment;
import com.pelmebex.common.fragment.QueryFragment;
import com.pelmebex.common.fragment.SpecialLotteryResultDetailFragment;
import com.pelmebex.common.fragment.mvp.view.BetResultFragment;
import com.pelmebex.common.fragment.video.VideoActivity;
import com.pelmebex.common.link.LinkUtil;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.model.RecordBean;
import com.pelmebex.common.bet.BetResultView;
import com.pelmebex.common.presenter.impl.notice.TrendPresenter;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerListWithLoadingView;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.RefreshListener;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.kaijiangqixingcai.changtiao.ChangtiaoActivity;
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.ChangtiaoStatisticsActivity;
import com.pelmebex.kaijiangqixingcai.filter.NumberSelectionMainN7xingFragment;
import com.pelmebex.kaijiangqixingcai.filter.QixingcaiFilterFragment;
import com.pelmebex.kaijiangqixingcai.lotterycalendar.MonthlyCalendarActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.lotteryinfo.LotteryBase;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header views, the banner listener, the presenter's view and
 * the MangoApi result callback. Each reply is routed by request code or by key string.
 */
public class QixingcaiHomeFragment extends FragmentBase implements View.OnClickListener, BannerListener,
        BetResultFragment, RefreshListener, ResultCallback {
    /**
     * Rebuilt on each refreshBanner. onBannerClick indexes into it, so it must match the images
     * last handed to the banner.
     */
    private ArrayList<AdItem> bannerAds;
    private View rootView;
    /**
     * The same list instance is given to InformationAdapter. Clearing or appending here, followed
     * by notifyDataSetChanged, is what updates the list on screen. Its entries are cast to
     * RecordBean in appendItems.
     */
    private ArrayList items = new ArrayList();
    /**
     * Empty until onCreateView fills it from TrendUtil. It is sent with getLatestNums and passed
     * to most tools.
     */
    private String lotteryKey = "";
    /**
     * Publish time of the last loaded record, sent as the cursor of the next load_data request. It
     * stays 0 until the first non-empty page is appended.
     */
    private long lastItemId;
    /**
     * Set only by the XRecyclerView refresh callback. It decides whether a refresh_data success
     * ends a pull-refresh or only shows content.
     */
    private boolean refreshing;
    /**
     * Set by onAdSettingsChanged and consumed in onResume, so the banner is rebuilt only when the
     * fragment comes back to the foreground.
     */
    private boolean needsRefresh;
    /**
     * Guards the bottom_tips button so that only one load_data request is in flight.
     */
    private boolean loadingMore;
    /**
     * Passed as-is to both loadArticles calls. Nothing in this class assigns it.
     */
    private String dataKey;
    private Disposable disposable;
    /**
     * Created and attached in onCreateView. It loads article pages and reports back through
     * onLoadSuccess and onLoadError with the key it was given.
     */
    private BetResultView dataPresenter;
    private InformationAdapter listAdapter;
    private Banner banner;
    private int pageSize = 20;
    /**
     * Used both as the text and as the numeric page size in every loadArticles call.
     */
    private final int pageLimit = 10;
    /**
     * Not sent with requests, since paging uses lastItemId. It is set to 2 by each first-page
     * reply and raised by one for each load_data reply.
     */
    private int pageIndex = 1;
    private CommonViewStatusLayout statusLayout;
    private XRecyclerListWithLoadingView listWithLoading;
    private XRecyclerView recyclerView;
    private XRecyclerViewWithTips recyclerViewWithTips;
    /**
     * One map per server tool entry, with a "name" and an optional "tag". It only grows, and
     * fetchData requests tags only while it is empty.
     */
    private ArrayList<HashMap<String, String>> tagList;
    private ToolsGridView toolsGrid;
    private HorizontalGridView horizontalGrid;
    /**
     * Grid data for the tools grid: a prefix of allTools followed by moreTool. toolsAdapter holds
     * this same list, so it is refilled in place, never replaced.
     */
    private ArrayList<ToolItem> visibleTools;
    private BaseListAdapter<ToolItem> toolsAdapter;
    /**
     * Kept outside allTools, so sorting never moves it. Taps on it skip onToolClick, so they are
     * neither counted nor logged.
     */
    private ToolItem moreTool;
    /**
     * Full tool catalogue. Its order changes when server tags arrive, and onToolClick reads it by
     * grid position.
     */
    private ArrayList<ToolItem> allTools;
    private String[] horizontalTitles;
    private Integer[] horizontalIcons;
    /**
     * Rows for the hot-lottery grid, built once in initViews from the two arrays above.
     */
    private List<Map<String, Object>> horizontalItems;
    private SimpleAdapter horizontalAdapter;

    /**
     * Builds the fixed tool catalogue and the hot-lottery arrays before any view exists, because
     * initViews reads them. With the 20 tools listed, the grid shows seven of them plus the
     * more-tools cell.
     */
    public QixingcaiHomeFragment() {
        tagList = new ArrayList<>();

        visibleTools = new ArrayList<>();

        moreTool = new ToolItem("gd", "更多工具", R.drawable.home_tools_gd);

        // Default order before any server tags. Each entry holds a short key (the click-count
        // cache key), the display name (matched in onToolClick and in sortToolsByTags) and an
        // icon.
        allTools = new ArrayList<ToolItem>() {{
            add(new ToolItem("ct", "长条", R.drawable.home_tools_ct));
            add(new ToolItem("jb", "奖表", R.drawable.home_tools_jb));
            add(new ToolItem("hg", "画规", R.drawable.home_tools_hg));
            add(new ToolItem("zng", "智能规", R.drawable.home_tools_zng));
            add(new ToolItem("cttj", "长条统计", R.drawable.home_tools_cttj));
            add(new ToolItem("ssgl", "筛选缩水", R.drawable.home_tools_jbssgl));
            add(new ToolItem("hmtj", "号码推荐", R.drawable.home_tools_hmtj));
            add(new ToolItem("scct", "空白长条", R.drawable.home_tools_scct));
            add(new ToolItem("zst", "走势图", R.drawable.home_tools_zst));
            add(new ToolItem("kjzb", "开奖直播", R.drawable.home_tools_kjzb));
            add(new ToolItem("kjdt", "开奖大厅", R.drawable.home_tools_kjdt));
            add(new ToolItem("xh", "摇摇选号", R.drawable.home_tools_xhdq));
            add(new ToolItem("hmfx", "号码分析", R.drawable.home_tools_hmfx));
            add(new ToolItem("hmk", "号码库", R.drawable.home_tools_hmk));
            add(new ToolItem("dna", "号码DNA", R.drawable.home_tools_dna));
            add(new ToolItem("hmcx", "号码查询", R.drawable.home_tools_hmcx));
            add(new ToolItem("tzqx", "投注倾向", R.drawable.home_tools_tzqx));
            add(new ToolItem("jjjs", "奖金计算器", R.drawable.home_tools_jjq));
            add(new ToolItem("sbcpz", "身边彩票站", R.drawable.home_tools_sbcpz));
            add(new ToolItem("cpxt", "彩票学堂", R.drawable.home_tools_cpxt));

        }};

        // Index i pairs with horizontalIcons[i]. The text is also what onHotLotteryClick matches,
        // so renaming an entry needs the matching branch renamed there.
        horizontalTitles = new String[]{"排列五", "福彩3D", "排列三", "双色球", "大乐透", "七乐彩", "东方6+1", "更多彩种"};

        horizontalIcons = new Integer[]{R.drawable.home_pl5, R.drawable.home_fc3d, R.drawable.home_pl3,
                R.drawable.home_ssq, R.drawable.home_dlt, R.drawable.home_qlc, R.drawable.home_df6j1,
                R.drawable.home_more};
    }

    /**
     * Steps run in dependency order: the presenter and lotteryKey are set before the views that
     * use them are wired. The ad listener registered here gets onAdSettingsChanged until onDestroy
     * removes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.qixingcai_home, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.page_header_title);

        title.setText("主页");

        // Attaching makes this fragment the receiver of loadArticles replies in onLoadSuccess and
        // onLoadError.
        dataPresenter = new TrendPresenter();
        dataPresenter.attachView(this);

        lotteryKey = TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI);

        // initViews must run before initRecyclerView's adapter and before onResume, since
        // fetchData replies write into these views.
        initViews(rootView);

        initRecyclerView();

        // Removed again in onDestroy.
        AdOnlineSettings.getInstance().addListener(this);

        return rootView;
    }

    /**
     * Called on every resume. The latest draw is always fetched again. The article list and the
     * server tool tags are requested only while still empty, so a failed or empty load is retried
     * on the next resume.
     */
    private void fetchData() {
        // Request code 0, which onSuccess binds to the header draw cell.
        MangoApi.getInstance().getLatestNums(0, lotteryKey, this);
        if (items.size() == 0) {
            loadFirstPage();
        }
        if (tagList.size() == 0) {
            // Request code 1, which onSuccess parses into tagList before reordering the tools.
            MangoApi.getInstance().getToolsList(1, this);
        }
    }

    /**
     * Wires the header click targets, the banner, the tools grid and the hot-lottery grid. Data
     * for the grids comes from the fields set up in the constructor.
     */
    private void initViews(View rootView) {
        banner = (Banner) rootView.findViewById(R.id.banner);
        // Builds the banner from the ad items available now. Later ad changes arrive through
        // needsRefresh.
        refreshBanner();

        // These header views and bottom_tips are all handled in onClick, which dispatches by view
        // id.
        rootView.findViewById(R.id.qxc).setOnClickListener(this);
        rootView.findViewById(R.id.kxjm).setOnClickListener(this);
        rootView.findViewById(R.id.cprl).setOnClickListener(this);
        rootView.findViewById(R.id.smys).setOnClickListener(this);
        rootView.findViewById(R.id.xzys).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_tips).setOnClickListener(this);

        toolsGrid = (ToolsGridView) rootView.findViewById(R.id.tools_grid);

        horizontalGrid = (HorizontalGridView) rootView.findViewById(R.id.horizontal_grid);

        // 首页工具前七个
        visibleTools.clear();
        if (allTools.size() > 7) {
            // Example: with the 20 default tools this copies indexes 0 to 6, and adding moreTool
            // gives 8 cells with moreTool at position 7.
            visibleTools.addAll(allTools.subList(0, 7));
        } else {
            visibleTools.addAll(allTools);
        }
        // 更多工具
        visibleTools.add(moreTool);

        // The adapter keeps the visibleTools reference, so sortToolsByTags can refill that list
        // and call notifyDataSetChanged to redraw.
        toolsAdapter = new BaseListAdapter<ToolItem>(getActivity(), visibleTools, R.layout.tools_item) {
            @Override
            public void bindViewHolder(ViewHolder holder, ToolItem item) {
                holder.setText(R.id.text, item.getName()).setImageResource(R.id.image, item.getIcon());

                // Only 热, 新 and 限免 show a badge; a null tag hides it.
                if (item.tag == null) {
                    holder.getView(R.id.tag).setVisibility(View.GONE);
                } else if (item.tag.equals("热")) {
                    holder.getView(R.id.tag).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.tag, R.drawable.tools_hot);
                } else if (item.tag.equals("新")) {
                    holder.getView(R.id.tag).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.tag, R.drawable.tools_new);
                } else if (item.tag.equals("限免")) {
                    holder.getView(R.id.tag).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.tag, R.drawable.tools_free);
                } else {
                    holder.getView(R.id.tag).setVisibility(View.GONE);
                }
            }
        };

        toolsGrid.setAdapter(toolsAdapter);
        // Grid position is the only input. Its mapping onto allTools relies on the prefix layout
        // described below.
        toolsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions below the last one index straight into allTools. This works only
                // because visibleTools is always the first seven allTools entries (or all of them)
                // followed by moreTool, so the last cell is always moreTool.
                if (position == visibleTools.size() - 1) {
                    FragmentLauncher.launch(getActivity(),
                            new FragmentSpec(QixingcaiTools.class));

                } else {
                    onToolClick(position);
                }
            }

        });

        // Built once per view creation, because buildHorizontalItems appends to this list.
        horizontalItems = new ArrayList<>();
        buildHorizontalItems();
        // The keys in from line up one by one with the view ids below, so "image" fills R.id.image
        // and "text" fills R.id.text.
        String[] from = {"image", "text"};
        horizontalAdapter = new SimpleAdapter(getContext(), horizontalItems,
                R.layout.horizontal_item, from,
                new int[]{R.id.image, R.id.text});
        horizontalGrid.setAdapter(horizontalAdapter);
        horizontalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onHotLotteryClick(position);
            }

        });
    }


    /**
     * Opens the screen for the tool at this allTools index, then records the tap both as a cached
     * per-tool count and as an analytics event.
     */
    private void onToolClick(int position) {
        // Dispatch is by display name, so renaming an entry in allTools needs the matching branch
        // renamed here. A name with no branch opens nothing but is still counted and logged below.
        String str = allTools.get(position).getName();
        if (str.equals("摇摇选号")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(NumberSelectionMainN7xingFragment.class)
                            .putString("lottery_key", lotteryKey));
        } else if (str.equals("号码库")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(MyNums2Fragment.class).putString("lottery_key", lotteryKey));
        } else if (str.equals("号码DNA")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(NumberCreateDNAFragment.class).putString("lottery_key", lotteryKey));
        } else if (str.equals("号码查询")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(QueryFragment.class).putString("lottery_key", lotteryKey));
        } else if (str.equals("号码推荐")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(QixingcaiRecommendFragment.class)
                            .putString("lotterykey", lotteryKey));
        } else if (str.equals("投注倾向")) {
            // Opens the heat page in a web view with an ad. The flag arguments are passed through
            // to WebviewFragment as they stand.
            FragmentLauncher.launch(getActivity(), WebviewFragment.newWebSpecWithAd(LinkUtil.getHeatUrl(lotteryKey),
                    "号码热度", true, true, false, false, true, "heat_num").putBoolean("ksenfp_c0032_", true));
        } else if (str.equals("走势图")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(TrendFeatureFragment.class)
                            .putString("lottery_key", lotteryKey));
        } else if (str.equals("奖金计算器")) {
            FragmentLauncher.launch(getActivity(), WebviewFragment.newWebSpecWithAd(LinkUtil.getBonusCalculateUrl(lotteryKey),
                    "奖金计算器", true, true, false, false, true, "jiangjinjisuanqi").putBoolean("ksenfp_c0032_", true));
        } else if (str.equals("开奖直播")) {
            // A logged-out user is only sent to login, so the video opens only on a later tap.
            // VideoActivity receives lotteryKey under the extra "lottery".
            if (!User.isLoggedIn()) {
                LoginActivity.start(getActivity(), null);
            } else {
                Intent intent = new Intent(getContext(), VideoActivity.class);
                intent.putExtra("lottery", lotteryKey);
                startActivity(intent);
            }
        } else if (str.equals("彩票学堂")) {
            FragmentLauncher.launch(getContext(), LearnFragment.class, null);
        } else if (str.equals("身边彩票站")) {
            FragmentSpec spec = WebviewFragment.newWebSpec("http://portal.example/lbs.html", "身边彩票站",
                    true, true, false, true).putBoolean("ksenfp_c0032_", true);
            FragmentLauncher.launch(getContext(), spec);
        } else if (str.equals("奖表")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(OpenFragment.class));
        } else if (str.equals("画规")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(SketchpadFragment.class.getName()));
        } else if (str.equals("长条")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(ChangtiaoMainFragment.class));
        } else if (str.equals("号码分析")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(QixingcaiInformationFragment.class));
        } else if (str.equals("空白长条")) {
            startActivity(ChangtiaoActivity.Launcher.createIntent(getActivity()));
        } else if (str.equals("长条统计")) {
            startActivity(ChangtiaoStatisticsActivity.Companion.createIntent(getActivity()));
        } else if (str.equals("筛选缩水")) {
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(QixingcaiFilterFragment.class).putString("lottery_key", lotteryKey));
        } else if (str.equals("开奖大厅")) {
            // Same target and arguments as the 更多彩种 cell in onHotLotteryClick, with the
            // SHUANGSEQIU code passed under "order".
            FragmentLauncher.launch(getActivity(), new FragmentSpec(LotteryHomeFragment.class)
                    .putString("order", TrendUtil.getCodeByType(LotteryBase.LotteryType.SHUANGSEQIU))
                    .putBoolean("logo", true).setFlag(true));
        } else if (str.equals("智能规")) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(IntelligenceFragment.class));
        }
        // Increments the click count cached under the tool's short key, not its display name.
        String currTool = allTools.get(position).getKey();
        // Example: a stored count of 4 for key "ct" becomes 5.
        int newValue = CacheUtils.getCacheInt(getActivity(), currTool) + 1;
        CacheUtils.putCacheInt(getActivity(), currTool, newValue);

        EventLogger.logEventWithValues("INDEX_TOOL", getActivity(), new String[]{"type", str});
    }

    /**
     * Each lottery branch opens SpecialLotteryResultDetailFragment for a result with request code
     * 0, passing that lottery's code and its display text. 更多彩种 opens the lottery hall instead.
     */
    private void onHotLotteryClick(int position) {
        // Dispatch is by cell text, so each branch must match a horizontalTitles entry exactly.
        String str = (String) horizontalItems.get(position).get("text");
        if (str.equals("排列五")) {
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                    .putString("lottery_key", TrendUtil.getCodeByType(LotteryBase.LotteryType.PAILIE5))
                    .putString("lottery_name", str));
        } else if (str.equals("福彩3D")) {
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                    .putString("lottery_key", TrendUtil.getCodeByType(LotteryBase.LotteryType.FUCAI3D))
                    .putString("lottery_name", str));
        } else if (str.equals("排列三")) {
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                    .putString("lottery_key", TrendUtil.getCodeByType(LotteryBase.LotteryType.PAILIE3))
                    .putString("lottery_name", str));
        } else if (str.equals("双色球")) {
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                    .putString("lottery_key", TrendUtil.getCodeByType(LotteryBase.LotteryType.SHUANGSEQIU))
                    .putString("lottery_name", str));
        } else if (str.equals("大乐透")) {
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                    .putString("lottery_key", TrendUtil.getCodeByType(LotteryBase.LotteryType.DALETOU))
                    .putString("lottery_name", str));
        } else if (str.equals("七乐彩")) {
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                    .putString("lottery_key", TrendUtil.getCodeByType(LotteryBase.LotteryType.QILECAI))
                    .putString("lottery_name", str));
        } else if (str.equals("东方6+1")) {
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                    .putString("lottery_key", TrendUtil.getCodeByType(LotteryBase.LotteryType.DONGFANG6JIA1))
                    .putString("lottery_name", str));
        } else if (str.equals("更多彩种")) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(LotteryHomeFragment.class)
                    .putString("order", TrendUtil.getCodeByType(LotteryBase.LotteryType.SHUANGSEQIU))
                    .putBoolean("logo", true).setFlag(true));
        }

        // Logged for every tap, using the cell's display text as the type.
        EventLogger.logEventWithValues("INDEX_HOT_LOTTERY", getActivity(), new String[]{"type", str});
    }

    /**
     * Fills horizontalItems with one map per icon. Example: i = 0 adds {image:
     * R.drawable.home_pl5, text: 排列五}. It returns that same list, which initViews then gives to
     * the SimpleAdapter.
     */
    public List<Map<String, Object>> buildHorizontalItems() {
        // horizontalTitles and horizontalIcons must have the same length, since the loop is
        // bounded by the icons. It appends, so calling it again duplicates the cells.
        for (int i = 0; i < horizontalIcons.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("image", horizontalIcons[i]);
            item.put("text", horizontalTitles[i]);
            horizontalItems.add(item);
        }
        return horizontalItems;
    }


    private void initRecyclerView() {

        String today = TimeUtil.formatDate(System.currentTimeMillis());

        if (!today.equals(CacheUtils.getCacheString(getActivity(), "umeng_fav_date"))) {
        }


        // statusLayout and listWithLoading share the list area. The load callbacks show one and
        // hide the other.
        statusLayout = rootView.findViewById(R.id.list_empty_des);
        listWithLoading = rootView.findViewById(R.id.recyclerview_withloaddingview);
        recyclerViewWithTips = listWithLoading.getRecyclerViewWithTips();
        // The XRecyclerView sits inside two wrapper views and is reached through their getters.
        recyclerView = recyclerViewWithTips.getRecyclerView();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh and automatic load-more are off. Further pages load only by tapping
        // bottom_tips.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            // Marks the load as a pull-refresh so that a successful refresh_data calls
            // refreshComplete and onLoadFinished.
            @Override
            public void onRefresh() {
                refreshing = true;
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Built over items itself, so appendItems and clear in onLoadSuccess change what the
        // adapter shows.
        listAdapter = new InformationAdapter(getActivity(), items, "七星彩", 0);
        recyclerView.setAdapter(listAdapter);
    }

    /**
     * Called from fetchData while items is empty, from the error retry and from the refresh
     * listener. Every reply lands in the refresh_data branches.
     */
    private void loadFirstPage() {
        // First page uses cursor 0 and passes pageLimit (10) both as text and as a count. The
        // reply comes back under the key refresh_data.
        dataPresenter.loadArticles(1, String.valueOf(pageLimit), pageLimit, 0, "refresh_data", dataKey);
    }

    /**
     * Dispatches on the key given to loadArticles. refresh_data replaces the list contents and
     * load_data appends to them.
     */
    @Override
    public void onLoadSuccess(ArrayList res, String key) {
        switch (key) {
            case "refresh_data":
                // An empty first page replaces the list with the empty state and its message, and
                // resets refreshing so that a later load is not handled as a pull-refresh.
                if (res.size() == 0) {
                    refreshing = false;
                    statusLayout.showEmpty(" 没有发表的文章");
                    listWithLoading.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                } else {
                    if (refreshing) {
                        refreshing = false;
                        recyclerView.refreshComplete();
                        listWithLoading.onLoadFinished(items, true, "", null, null);
                    } else {
                        listWithLoading.showContent();
                    }
                    statusLayout.setVisibility(View.GONE);
                    listWithLoading.setVisibility(View.VISIBLE);
                }
                // After a first-page reply pageIndex is always 2. Each load_data reply then adds
                // one, whether or not it returned rows.
                pageIndex = 1;
                pageIndex++;
                recyclerView.reset();
                // Cleared after the status views are updated, so an empty first-page reply also
                // empties the list.
                items.clear();
                if (res.size() > 0) {
                    appendItems(res);
                }
                // Made visible after every first-page reply, including an empty one, so the
                // load-more tap is always available afterwards.
                rootView.findViewById(R.id.bottom_tips).setVisibility(View.VISIBLE);
                break;
            case "load_data":
                // A non-empty page is appended and moves the cursor forward. An empty page leaves
                // lastItemId unchanged, so a later tap sends the same cursor again.
                if (res.size() > 0) {

                    recyclerView.loadMoreComplete();
                    appendItems(res);
                } else {
                    recyclerView.setNoMore(true);

                }

                // Re-enables the bottom_tips tap and restores its label whatever the reply held.
                loadingMore = false;
                ((TextView) rootView.findViewById(R.id.load_text)).setText("点击加载更多");
                // Example: after the first page pageIndex is 2, and after two load_data replies it
                // is 4.
                pageIndex++;


                break;
        }
    }

    @Override
    public void onLoadError(int errno, Object result, Object cacheTime, String key) {
        switch (key) {
            case "refresh_data":
                recyclerView.refreshComplete();
                // Shows the full-page error with retry only when nothing is on screen yet.
                // Otherwise the items already shown stay visible.
                if (items.size() == 0) {

                    // Chooses between the generic error page and the no-network page, based on
                    // current connectivity.
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        statusLayout.showError("", true);
                    } else {
                        statusLayout.showNoNetwork();
                    }
                    listWithLoading.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    // The retry clears refreshing, so a successful reply takes the showContent
                    // path instead of refreshComplete.
                    statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                        @Override
                        public void onRetry() {
                            refreshing = false;
                            loadFirstPage();
                        }
                    });
                } else {
                    listWithLoading.onLoadFinished(items, false, "", result, null);
                }
                break;
            case "load_data":
                // A failed page leaves lastItemId unchanged, so tapping bottom_tips again requests
                // the same page.
                loadingMore = false;
                ((TextView) rootView.findViewById(R.id.load_text)).setText("点击加载更多");
                recyclerView.loadMoreComplete();
                break;
        }
    }

    /**
     * Callers must pass a non-empty list. The publish time of the last record becomes the cursor sent with
     * the next load_data request.
     */
    private void appendItems(ArrayList res) {
        // Example: for a reply of 10 records, lastItemId becomes the publish time of the record at
        // index 9.
        RecordBean item = (RecordBean) res.get(res.size() - 1);
        lastItemId = item.getPubTime();
        items.addAll(res);
        // A full notifyDataSetChanged redraws the whole list, including rows that were already
        // shown.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        // Auto-play is tied to onStart/onStop, so it stops while the fragment is not visible.
        super.onStart();
        banner.startAutoPlay();
    }


    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseCleanup();
    }

    /**
     * Draw, article and tag data are requested first. The banner is then rebuilt only if ad
     * settings changed while the fragment was away.
     */
    @Override
    public void onResume() {
        super.onResume();

        fetchData();

        if (needsRefresh) {
            needsRefresh = false;
            refreshBanner();
        }

    }

    /**
     * Unregisters the ad listener that onCreateView added, so AdOnlineSettings stops calling back
     * into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        onPageStart();
        AdOnlineSettings.getInstance().removeListener(this);
        // Disposes only if a subscription was set and is still active.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    private void onPauseCleanup() {
    }


    private void hideBanner() {
        banner.setVisibility(View.GONE);
    }

    private void showBanner() {
        banner.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the banner when there are no ad images, and starts it only when there are.
     */
    private void refreshBanner() {
        // A null result is treated the same as an empty list: no paths are collected and the
        // banner is hidden.
        bannerAds = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST, null);
        ArrayList<String> paths = new ArrayList<>();
        if (bannerAds != null) {
            for (int i = 0; i < bannerAds.size(); i++) {
                paths.add(bannerAds.get(i).imageUrl);
            }
        }
        if (paths.size() > 0) {
            showBanner();
        } else {
            hideBanner();
        }

        // Example: three ad items give three image URLs, so the banner is shown and started with
        // this fragment as its click listener. With zero items the banner keeps its previous
        // images but stays hidden.
        if (bannerAds != null && bannerAds.size() > 0) {
            banner.setImages(paths).setImageLoader(new GlideImageLoader()).setBannerStyle(1)
                    .setOnBannerListener(this).start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onAdSettingsChanged() {
        // Consumed in onResume, which rebuilds the banner from the current ad items.
        needsRefresh = true;
    }

    /**
     * Parses and applies each reply on arrival. A JSONException from a missing field or a wrong
     * type propagates out of this method.
     */
    @Override
    public void onSuccess(int requestCode, Object params, Object cacheTime) throws JSONException {
        // Request codes match fetchData: 0 is getLatestNums, 1 is getToolsList. Assumes the draw
        // result list has at least one entry.
        if (requestCode == 0) {
            // The draw list is cast without a check, and only its first entry is shown.
            ArrayList<LotteryResult> results = (ArrayList) params;
            LotteryResult r = results.get(0);
            bindLotteryResult(r, 0);
        } else if (requestCode == 1) {
            // Expects an object whose "data" array holds entries with a required "name" and an
            // optional "tag".
            JSONObject obj = (JSONObject) params;
            JSONArray data = obj.getJSONArray("data");

            int len = data.length();
            for (int i = 0; i < len; i++) {
                JSONObject jtag = data.getJSONObject(i);
                HashMap<String, String> tag = new HashMap<>();
                if (jtag.has("tag")) {
                    // "tag" is optional. Without it the tool later gets a null tag, and its badge
                    // is hidden.
                    tag.put("tag", jtag.getString("tag"));
                }
                // getString throws JSONException when "name" is missing, which stops the loop and
                // leaves the tags parsed so far in tagList.
                tag.put("name", jtag.getString("name"));

                tagList.add(tag);

                // Runs once per parsed tag, and each pass starts again from the full tagList.
                // Tools placed by an earlier pass are found at their front slot and swapped onto
                // themselves, so the final order is the same as one pass at the end.
                sortToolsByTags();
            }
        }

    }

    /**
     * Moves each tool named by a server tag to the front, in tagList order, and copies the tag
     * onto it; count is the next free front slot. Example: allTools [长条, 奖表, 画规, …] with a single
     * tag named 画规 gives swap(2, 0), so the list becomes [画规, 奖表, 长条, …]. Because it swaps,
     * untagged tools do not keep their original order. A tag naming no tool uses no slot.
     */
    private void sortToolsByTags() {
        // Tools that were already placed are matched again at their front slot, so repeated calls
        // do not move them further.
        int count = 0; // swap times = offset
        for (int t = 0; t < tagList.size(); t++) {
            HashMap<String, String> tag = tagList.get(t);

            for (int a = 0; a < allTools.size(); a++) {
                ToolItem item = allTools.get(a);
                // Names must match exactly. A tag map without a "name" matches no tool and uses no
                // slot.
                if (item.getName().equals(tag.get("name"))) {
                    Collections.swap(allTools, a, count);
                    item = allTools.get(count);
                    // The tag value may be null, which clears any badge the tool had.
                    item.tag = tag.get("tag");
                    count++;
                    break;
                }
            }
        }

        // Rebuilt after reordering so the grid shows the new first seven. This keeps the prefix
        // rule that the grid click handler relies on.
        visibleTools.clear();

        if (allTools.size() > 7) {
            visibleTools.addAll(allTools.subList(0, 7));
        } else {
            visibleTools.addAll(allTools);
        }
        visibleTools.add(moreTool);

        // Redraws the grid from the refilled visibleTools. allTools itself has no adapter.
        toolsAdapter.notifyDataSetChanged();
    }

    /**
     * Always fills the 七星彩 header cell R.id.qxc, whatever lotteryType is passed. The numbers go to
     * R.id.lottery_result, the issue is shown followed by 期, and openTime is treated as epoch
     * milliseconds.
     */
    private void bindLotteryResult(LotteryResult r, int lotteryType) {
        int layoutId = 0;

        layoutId = R.id.qxc;

        LinearLayout item = (LinearLayout) rootView.findViewById(layoutId);

        TextView issue = (TextView) item.findViewById(R.id.issue);
        TextView time = (TextView) item.findViewById(R.id.time);


        LotteryResultView2 lotteryResultView2 = rootView.findViewById(R.id.lottery_result);
        lotteryResultView2.setLotteryResult(r);

        issue.setText(r.issue + " 期");
        // Formats month and day as two digits each, using the device's default locale and time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        time.setText(sdf.format(new Date(r.openTime)) + "开奖");
    }

    /**
     * Leaves the failure handling and the return value to FragmentBase.
     */
    @Override
    public boolean onError(int requestCode, Object error, Object state) {
        return super.onError(requestCode, error, state);
    }

    @Override
    public void onBannerClick(int index) {
        // The index is handled as 1-based: banner index 1 maps to bannerAds[0].
        CommonUtils.handleAdClick(getActivity(), bannerAds.get(index - 1));

        // Logs the same ad's title that was just handled, using the same index shift.
        EventLogger.logEventWithValues("INDEX_BANNER", getActivity(), new String[]{"type", bannerAds.get(index - 1).title});
    }

    /**
     * Dispatches on view id. The qxc cell opens this lottery's result detail, bottom_tips loads
     * the next article page, and the other views open info pages, each with its own analytics
     * event.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qxc) {
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(SpecialLotteryResultDetailFragment.class)
                    .putString("lottery_key", TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI))
                    .putString("lottery_name", "七星彩"));

            EventLogger.logEvent("INDEX_LOTTERY", getActivity());

        } else if (v.getId() == R.id.kxjm) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(JiemengFragment.class)
                    .putString("lottery_key", TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI)));

            EventLogger.logEventWithValues("INDEX_YUNSHI", getActivity(), new String[]{"type", "科学解梦"});

        } else if (v.getId() == R.id.cprl) {
            // Opens the monthly calendar starting at the current time.
            startActivity(MonthlyCalendarActivity.CalendarIntents.create(getActivity(), java.util.Calendar.getInstance()));

            EventLogger.logEventWithValues("INDEX_YUNSHI", getActivity(), new String[]{"type", "彩票日历"});

        } else if (v.getId() == R.id.smys) {
            FragmentLauncher.launch(getActivity(), WebviewFragment.newWebSpec("http://m.sheup.com/xingyunshuzi.php",
                    "生命运势", true, true, false, false).putBoolean("ksenfp_c0032_", true));

            EventLogger.logEventWithValues("INDEX_YUNSHI", getActivity(), new String[]{"type", "生命运势"});

        } else if (v.getId() == R.id.xzys) {
            FragmentLauncher.launch(getActivity(), WebviewFragment.newWebSpec("http://3g.d1xz.net/yunshi/",
                    "星座运势", true, true, false, false).putBoolean("ksenfp_c0032_", true));

            EventLogger.logEventWithValues("INDEX_YUNSHI", getActivity(), new String[]{"type", "星座运势"});

        } else if (v.getId() == R.id.bottom_tips) {
            // Blocks a second request while one is in flight. loadingMore is cleared on both
            // success and failure of load_data.
            if (!loadingMore) {
                loadingMore = true;

                ((TextView) rootView.findViewById(R.id.load_text)).setText("加载中…");
                // Before any page has loaded, lastItemId is still 0, the same cursor that
                // loadFirstPage sends, but the reply is handled as load_data and appended.
                dataPresenter.loadArticles(1, String.valueOf(pageLimit), pageLimit,
                        lastItemId, "load_data", dataKey);
            }
        }

    }

    /**
     * Non-static inner class holding one grid tool. Only its tag changes after construction, in
     * sortToolsByTags.
     */
    class ToolItem {
        /**
         * Null unless a server tag is copied on. Only 热, 新 and 限免 show a badge in bindViewHolder.
         */
        String tag;
        /**
         * Short code under which onToolClick caches the tap count.
         */
        String key;
        /**
         * Shown as the cell text and matched against server tag names and the onToolClick
         * branches.
         */
        String name;

        int iconRes;

        public ToolItem(String key, String name, int iconRes) {
            this.key = key;
            this.name = name;
            this.iconRes = iconRes;

            int rand = (int) (Math.random() * 3);
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public int getIcon() {
            return iconRes;
        }
    }
}
