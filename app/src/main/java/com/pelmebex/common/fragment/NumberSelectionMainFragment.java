/*
 * Builds a tabbed number-picking screen for one lottery code given in the arguments, with one
 * child page per selection type. initViews finds the matching SelectionNums entry in
 * PreloadManager. setupViewPager then creates machine, ordinary or dan-tuo pages from that entry's
 * types, the mode and the passed numbers. loadData sends three requests whose results come back
 * through onSuccess and are pushed into every page. The "助手" button opens a popup menu for trend,
 * latest draws, the miss toggle, rules and saved numbers. The miss-display flag is shared by all
 * pages and persisted in PrefsManager under "_vct_show_miss".
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.pelmebex.common.LotteryTypeConstants;
import com.pelmebex.common.adapter.FragmentAdapter;
import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.model.GroupBean;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.DataCallback;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.PagerTabIndicator;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.kotlin.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class NumberSelectionMainFragment extends FragmentBase implements View.OnClickListener, DataCallback, ResultCallback {
    /**
     * Argument keys read in initViews. Callers must store values under exactly these strings;
     * LOTTERY_KEY_ARG holds the same text as the "lottery_key" literal used when launching other
     * screens.
     */
    public static String LOTTERY_KEY_ARG = "lottery_key";
    public static String NUMS_TYPE_KEY_ARG = "nums_type";
    public static String NUMS_ARG = "nums ";
    public static String MODE_ARG = "mode";
    /**
     * Miss data parsed from the request-1 response in onSuccess. These fields are never cleared,
     * so a value from an earlier response stays if a later response lacks that group.
     */
    private int[] frontNums;
    private int[] backNums;
    private int[][] digitMatrix;
    private ViewPager viewPager;
    /**
     * Style of the last type in the matching SelectionNums entry; it is sent as the sub-code of
     * the miss-data request.
     */
    private String typeCode;
    private PagerTabIndicator tabIndicator;
    private FragmentAdapter adapter;
    private SelectionNums selectionNums;
    private PopupMenu popupMenu;
    private String lotteryCode;
    private boolean showMiss;
    private String modeValue;
    private String numsData;
    private int style;
    /**
     * Types of the matching entry; selectedType is the first of them whose style string equals the
     * "style" argument, or null when none does.
     */
    private List<SelectionNums.TypeBean> typeList;
    private SelectionNums.TypeBean selectedType;
    /**
     * Created with the instance, not the view, so pages built for an earlier view are reused when
     * the view is inflated again.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private String flag;
    private Numbers numbers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before the base onCreate runs.
        pageName = "选号页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below is required: initViews sets selectionNums, typeList and the pager views,
        // setupViewPager needs them and creates the adapter, and loadData reads selectionNums.
        // Running loadData after the adapter exists means onSuccess always finds pages.
        View root = inflater.inflate(R.layout.fragment_selection_number, container, false);
        initViews(root);
        setupViewPager();
        loadData(selectionNums.getName(), typeCode);

        // Any exception from the database count or the name lookup is only printed, so the view is
        // still returned.
        try {
            Analytics.INSTANCE.trackEvent("", "", "选号页面", new String[]{"彩种",
                    TrendUtil.getNameByCode(lotteryCode),
                    "号码库内的号码注数",
                    String.valueOf(countNumsInDb())});
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventLogger.logEventWithValues("GONGJU_SHOW",
                getActivity(), new String[]{"type", "选号大全"});
        return root;
    }

    private int countNumsInDb() {
        MyNumsDbManager manager = new MyNumsDbManager(getActivity());
        ArrayList<Numbers> results = manager.queryAllNumbers(lotteryCode);
        // A null query result counts as zero numbers.
        int count = results == null ? 0 : results.size();
        return count;
    }

    @Override
    public String getDefaultPageName() {
        return "number_selection";
    }

    protected void loadData(String code, String subCode) {
        // The first argument of each call (0, 1, 2) comes back as "what" in onSuccess and selects
        // its branch there: next issue, miss data and recent draw results.
        MangoApi.getInstance().getNextIssue(0, code, this);
        MangoApi.getInstance().getMissData(1, code, subCode, this);
        // The recent-draw request looks up its configuration in ApiPathMap.lotteryConfigs by the
        // same code and asks for 10 entries.
        MangoApi.getInstance().getRecentLotteryList(2, this, ApiPathMap.lotteryConfigs.get(code)
                , 10, true);
    }

    private void initViews(View root) {
        // getArguments() must be non-null. A missing "style" reads as 0, which only matches a type
        // whose style is "0".
        numsData = getArguments().getString(NUMS_ARG);
        lotteryCode = getArguments().getString(LOTTERY_KEY_ARG);
        modeValue = getArguments().getString(MODE_ARG);
        flag = getArguments().getString("flag");
        style = getArguments().getInt("style");
        numbers = (Numbers) getArguments().getSerializable("numbers");

        // 根据style找到当前彩种对应的选号类型
        ArrayList<SelectionNums> selectionNumsList = PreloadManager.getInstance().getSelectionNumsList();
        // The outer loop does not stop at a match, so a later entry with the same name replaces
        // typeList. selectedType only changes when a style matches and is otherwise left as it
        // was.
        for (int j = 0; j < selectionNumsList.size(); j++) {
            if (selectionNumsList.get(j).getName().equals(lotteryCode)) {
                typeList = selectionNumsList.get(j).getType();
                for (int i = 0; i < typeList.size(); i++) {
                    if (String.valueOf(style).equals(typeList.get(i).getStyle())) {
                        selectedType = typeList.get(i);
                        break;
                    }
                }
            }
        }

        TextView setBtn = (TextView) root.findViewById(R.id.set_btn);
        CommonUtils.setVisibilityOf(setBtn, View.VISIBLE);
        setBtn.setText("助手");
        ArrayList<SelectionNums> nums = PreloadManager.getInstance().getSelectionNumsList();
        // Unlike the loop above, this one keeps the first entry whose name matches. lotteryCode
        // must be in the preloaded list, otherwise selectionNums stays null and the title call
        // below throws.
        if (nums != null && nums.size() > 0) {
            for (int i = 0; i < nums.size(); i++) {
                SelectionNums n = nums.get(i);
                if (n.getName().equals(lotteryCode)) {
                    selectionNums = n;
                    Log.e("selection", "nums ===" + n.toString());
                    // Each pass overwrites typeCode, so it ends as the style of the last type. It
                    // stays unset when the type list is empty.
                    for (int j = 0; j < n.getType().size(); j++) {
                        typeCode = n.getType().get(j).getStyle();
                    }
                    break;
                }
            }
        }
        setTitle(root, TrendUtil.getNameByCode(selectionNums.getName()));


        {
            // All five menu items report to this fragment's onClick. updateTrendVisibility must
            // run after the menu exists, since it hides the trend item on that menu.
            popupMenu = PopupMenu.create(getActivity(), R.layout.selection_number_more);
            popupMenu.setOnItemClickListener(this, R.id.goto_trend,
                    R.id.show_open_nums, R.id.hide_miss_nums, R.id.show_tip,
                    R.id.goto_my_nums);

            updateTrendVisibility();
        }
        setBtn.setOnClickListener(this);


        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        tabIndicator = (PagerTabIndicator) root.findViewById(R.id.pagerIndicator);
        // Tab taps move the pager. The pager's listener in setupViewPager moves the tabs back,
        // which keeps both in step.
        tabIndicator.setOnTabItemChangeListener(new PagerTabIndicator.OnTabItemChangeListener() {
            @Override
            public void onTabItemChanged(int position) {
                viewPager.setCurrentItem(position);
            }
        });


    }

    /**
     * Every page is cast to NumsSelectionBaseClass, so the adapter may hold only such pages.
     */
    public void applyShowMissToPages() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ((NumsSelectionBaseClass) adapter.getItem(i)).setShowDes(showMiss);
            }
        }
    }

    private void setupViewPager() {
        // Titles are set first and separately from the pages below, so their count need not match
        // the page count in every mode.
        setupTabTitles();

        if (!fragments.isEmpty()) {
            // A view built again for the same instance keeps its pages, which the pager finds
            // again in the child fragment manager.
        } else if (!TextUtils.isEmpty(modeValue)) {
            // With a mode, t is the selected type's style, or -1 when no type matched the style
            // argument.
            int t = -1;
            if (null != selectedType) {
                t = Integer.parseInt(selectedType.getStyle());
            }
            // With no selected type, every type gets a page: "普通"/"直选" get an ordinary page and
            // the rest get a dan-tuo page, except types whose style is 1, which are skipped.
            if (t == -1) {
                for (int i = 0; i < typeList.size(); i++) {
                    SelectionNums.TypeBean b = typeList.get(i);
                    if (b.getName().equals("普通") || b.getName().equals("直选")) {
                        addFragment(new NumberSelectionOrdinaryFragment(), b);
                    } else {
                        if (Integer.parseInt(b.getStyle()) != 1) {
                            addFragment(new NumberSelectionDanTuoFragment(), b);
                        }
                    }
                }
            } else if (t == 2) {
                if (!TextUtils.isEmpty(numsData)) {
                    if (selectedType.getName().equals("普通") || selectedType.getName().equals("直选")) {
                        addFragment(new NumberSelectionOrdinaryFragment(), selectedType);
                    }
                }
            } else if (t == 3 || t == 4 || t == 5) {
                if (!TextUtils.isEmpty(numsData)) {
                    addFragment(new NumberSelectionDanTuoFragment(), selectedType);
                }
            }

        } else {
            // Without a mode every type gets a page, in config order. Example: types 机选, 普通, 胆拖
            // give a machine, an ordinary and a dan-tuo page, matching the three tab titles.
            for (int i = 0; i < typeList.size(); i++) {
                SelectionNums.TypeBean b = typeList.get(i);
                if (b.getName().equals("机选")) {
                    addFragment(new NumberSelectionMachineFragment(), b);
                } else if (b.getName().equals("普通") || b.getName().equals("直选")) {
                    addFragment(new NumberSelectionOrdinaryFragment(), b);
                } else {
                    addFragment(new NumberSelectionDanTuoFragment(), b);
                }
            }
        }

        adapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Registered each time the view is built. The pager is new with each inflation, so each
        // pager gets one listener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                tabIndicator.onPageScrolled(arg0, arg1);

            }

            @Override
            public void onPageSelected(int position) {
                // Only the visible page keeps sensorEnabled true; every other page is switched off
                // first.
                tabIndicator.resetTabs();
                tabIndicator.selectTab(position);
                if (null != adapter) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ((NumsSelectionBaseClass) adapter.getItem(i)).sensorEnabled = false;
                    }
                    ((NumsSelectionBaseClass) adapter.getItem(position)).sensorEnabled = true;
                }
            }
        });

        // No selection event fires for the first page, so it is enabled here by hand.
        if (fragments != null && fragments.size() != 0) {
            ((NumsSelectionBaseClass) fragments.get(0)).sensorEnabled = true;
        }
        // The saved flag is read here and applied to the new pages, so the miss display survives
        // leaving the screen.
        showMiss = PrefsManager.getInstance().getBoolean("_vct_show_miss");
        applyShowMissToPages();

        // Keeps every page alive once created. ViewPager treats a limit below 1 as 1, so an empty
        // page list is allowed.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * The order of calls is the tab order. Filter mode and the passed Numbers object reach a page
     * only when flag is non-empty.
     */
    private void addFragment(NumsSelectionBaseClass one, SelectionNums.TypeBean b) {
        one.setSelectionData(b, selectionNums, numsData, modeValue);
        if ((flag != null) && (!flag.equals(""))) {
            one.setFilterMode(flag);
            one.setNumbers(numbers);
        }
        fragments.add(one);
    }

    /**
     * With a mode and passed numbers the indicator is hidden and gets an empty title list. With a
     * mode alone every type except "机选" gets a title. Without a mode every type does.
     */
    private void setupTabTitles() {
        ArrayList<String> al = new ArrayList<String>();
        ArrayList<SelectionNums.TypeBean> typeBeans = (ArrayList<SelectionNums.TypeBean>) selectionNums.getType();
        if (typeBeans != null && typeBeans.size() > 0) {
            for (int i = 0; i < typeBeans.size(); i++) {
                SelectionNums.TypeBean b = typeBeans.get(i);
                if (!TextUtils.isEmpty(modeValue)) {
                    if (!TextUtils.isEmpty(numsData)) {
                        tabIndicator.setVisibility(View.GONE);
                    } else {
                        if (!b.getName().equals("机选")) {
                            al.add(b.getName());
                        }
                    }
                } else {
                    al.add(b.getName());
                }


            }
        }
        tabIndicator.setTabItemTitles(al);
    }

    protected void showPlayRules() {
        // Shows the entry's readme text in a dialog with a single confirm button.
        CommonDialog.open(getActivity(), "玩法说明", selectionNums.getReadme(), "确定", true);
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        // Results with request code 100 go to every machine page; other codes only reach the base
        // class.
        if (requestCode == 100) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof NumberSelectionMachineFragment) {
                    NumberSelectionMachineFragment f = (NumberSelectionMachineFragment) fragments.get(i);
                    f.handleResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Works as a per-page toggle over at most the first four pages; the loop stops at index 4.
     * Example: with five pages, pages 0–3 switch and page 4 is left alone.
     */
    protected void showOpenNums() {
        if (adapter != null) {
            int i = 0;
            for (; i < adapter.getCount(); i++) {
                if (i == 4) {
                    break;
                }
                final NumsSelectionBaseClass fragment = (NumsSelectionBaseClass) adapter.getItem(i);
                // A page without latest results hides its panel, shows a warning and ends the
                // whole loop, so later pages keep their state.
                if (!fragment.hasLatest()) {
                    fragment.latestLayout.setVisibility(View.GONE);
                    showWarning("未获取开奖信息");
                    return;
                }
                if (fragment.latestLayout.getVisibility() == View.GONE) {
                    fragment.latestLayout.setVisibility(View.VISIBLE);
                    // X stays at full size while Y grows from 10% to full. With the default pivot
                    // at the top-left, the panel unfolds downward as it fades in from 62% alpha
                    // over 128 ms.
                    ScaleAnimation s = new ScaleAnimation(1.0f, 1.0f, 0.1f, 1.0f);
                    AlphaAnimation a = new AlphaAnimation(0.62f, 1.0f);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(s);
                    animationSet.addAnimation(a);
                    animationSet.setDuration(128);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The mask appears only after the animation ends, so it cannot be
                            // tapped while the panel is still opening.
                            fragment.setTabGoneView.setVisibility(View.VISIBLE);
                        }
                    });
                    fragment.latestLayout.startAnimation(animationSet);
                    // 点击遮罩时收起所有页面的开奖号码
                    fragment.setTabGoneView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < adapter.getCount(); i++) {
                                NumsSelectionBaseClass f = (NumsSelectionBaseClass) adapter.getItem(i);
                                f.latestLayout.setVisibility(View.GONE);
                                f.setTabGoneView.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // A panel already shown is closed along with its mask.
                    fragment.latestLayout.setVisibility(View.GONE);
                    fragment.setTabGoneView.setVisibility(View.GONE);
                }

            }
        }
    }

    public void showWarning(String message) {
        // Modal dialog; its confirm button is replaced with one that only dismisses it.
        final CommonDialog d = CommonDialog.open(getActivity(), "温馨提醒",
                message, "确定", true);
        d.setButton("确定", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        // Called after setButton so the dialog redraws with the replaced button.
        d.updateButtons();
    }

    protected void toggleMissNums() {
        // Without an adapter nothing changes, including the saved preference.
        if (adapter != null) {
            showMiss = !showMiss;
            // Saved before the pages are updated, so later screens read the new value.
            PrefsManager.getInstance().putBoolean("_vct_show_miss", showMiss);
            for (int i = 0; i < adapter.getCount(); i++) {
                ((NumsSelectionBaseClass) adapter.getItem(i)).setShowDes(showMiss);
            }
        }
    }

    @Override
    public void onEvent(int what, Object... args) {
    }

    @Override
    public boolean onError(int what, Object arg0, Object arg1) {
        return true;
    }

    @Override
    public void onSuccess(int what, Object data, Object arg1) {
        switch (what) {
            case 0: {
                // Request 0: every page stores the next issue string in pendingIssue.
                String nextIssue = (String) data;
                if (adapter == null)
                    return;
                for (int i = 0; i < adapter.getCount(); i++) {
                    NumsSelectionBaseClass f = (NumsSelectionBaseClass) adapter.getItem(i);
                    f.pendingIssue = nextIssue;
                }
                break;
            }
            case 1: {
                GroupBean gb = (GroupBean) data;
                // 按分组名称区分前区、后区及按位的遗漏数据
                for (int i = 0; i < gb.getGroups().size(); i++) {
                    // Groups are told apart by name: names containing "红" or equal to "基码" fill
                    // frontNums, and "蓝球" or "特码" fill backNums. Only the last detail of a group
                    // counts, since each pass overwrites the field.
                    if (gb.getGroups().get(i).getName().contains("红") || "基码".equals(gb.getGroups().get(i).getName())) {
                        List<GroupBean.GroupItem.GroupDetail> details = gb.getGroups().get(i).getDetails();
                        for (int j = 0; j < details.size(); j++) {
                            GroupBean.GroupItem.GroupDetail det = details.get(j);
                            frontNums = det.getNumbers();
                        }
                    } else if ("蓝球".equals(gb.getGroups().get(i).getName()) || "特码".equals(gb.getGroups().get(i).getName())) {
                        List<GroupBean.GroupItem.GroupDetail> details = gb.getGroups().get(i).getDetails();
                        for (int j = 0; j < details.size(); j++) {
                            GroupBean.GroupItem.GroupDetail det = details.get(j);
                            backNums = det.getNumbers();
                        }
                    } else {
                        // Any other group rebuilds the whole matrix with one row per group in the
                        // response, including front and back groups, copied from each group's
                        // first detail. Rebuilding it for each such group gives the same result
                        // each time.
                        digitMatrix = new int[gb.getGroups().size()][];
                        if (digitMatrix.length > 0) {
                            for (int n = 0; n < digitMatrix.length; n++) {
                                digitMatrix[n] = new int[gb.getGroups().get(n).getDetails().get(0).getNumbers().length];

                                if (digitMatrix[n] != null && digitMatrix[n].length > 0) {
                                    for (int p = 0; p < digitMatrix[n].length; p++) {
                                        digitMatrix[n][p] = gb.getGroups().get(n).getDetails().get(0).getNumbers()[p];
                                    }
                                }
                            }
                        }
                    }
                }
                // Without a mode, page i receives index i. With a mode, the ordinary page is taken
                // to be page 0 with index 1 (index 2 when page 0 is a dan-tuo page), and "胆拖"
                // page 1 with index 2. Each is applied only when that page exists, page 1 only when
                // it is a dan-tuo page.
                if (TextUtils.isEmpty(modeValue)) {
                    // Each page receives the arrays and its own index, then the current miss flag
                    // is applied again.
                    if (null != adapter) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            NumsSelectionBaseClass baseClass = (NumsSelectionBaseClass) adapter.getItem(i);
                            baseClass.applyValues(frontNums, backNums, digitMatrix, i);
                            baseClass.setShowDes(showMiss);
                        }
                    }
                } else {
                    ArrayList<SelectionNums.TypeBean> typeBeans = (ArrayList<SelectionNums.TypeBean>) selectionNums.getType();
                    if (typeBeans != null && typeBeans.size() > 0) {
                        for (int i = 0; i < typeBeans.size(); i++) {
                            SelectionNums.TypeBean b = typeBeans.get(i);
                            // A type list holding both "普通" and "直选" applies page 0 twice with the
                            // same values. This branch reads the adapter without a null check.
                            if ((b.getName().equals("普通") || b.getName().equals("直选")) && adapter.getCount() > 0) {
                                NumsSelectionBaseClass baseClass_0 = (NumsSelectionBaseClass) adapter.getItem(0);
                                baseClass_0.applyValues(frontNums, backNums, digitMatrix,
                                        baseClass_0 instanceof NumberSelectionDanTuoFragment ? 2 : 1);
                                baseClass_0.setShowDes(showMiss);
                            } else if (b.getName().equals("胆拖")
                                    && adapter.getCount() > 1 && adapter.getItem(1) instanceof NumberSelectionDanTuoFragment) {
                                NumsSelectionBaseClass baseClass_1 = (NumsSelectionBaseClass) adapter.getItem(1);
                                baseClass_1.applyValues(frontNums, backNums, digitMatrix, 2);
                                baseClass_1.setShowDes(showMiss);
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                // Request 2: the same list goes to every page, which then redraws its latest-draw
                // panel from it.
                ArrayList numsList = (ArrayList) data;
                if (adapter != null) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        NumsSelectionBaseClass baseClass = (NumsSelectionBaseClass) adapter.getItem(i);
                        baseClass.latestResults = numsList;
                        baseClass.refreshLatest();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.set_btn) {
            if (popupMenu != null) {
                TextView t = (TextView) popupMenu.findItem(R.id.hide_miss_nums);
                // The label is reset before each showing so it matches the current miss flag.
                t.setText(showMiss ? "隐藏遗漏" : "显示遗漏");
                popupMenu.showAsDropDown(view);
            }
        } else if (id == R.id.goto_trend) {
            // Opens the trend screen for this lottery code. The menu entry is hidden by
            // updateTrendVisibility when the code has no trend type.
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(TrendFeatureFragment.class)
                            .putString("lottery_key", lotteryCode));
        } else if (id == R.id.show_open_nums) {
            showOpenNums();
        } else if (id == R.id.hide_miss_nums) {
            toggleMissNums();
        } else if (id == R.id.show_tip) {
            showPlayRules();
        } else if (id == R.id.goto_my_nums) {
            // Opens the saved-numbers screen for the same lottery code.
            FragmentLauncher.launch(getActivity(),
                    new FragmentSpec(MyNums2Fragment.class)
                    .putString("lottery_key", lotteryCode));
        }
    }

    protected void updateTrendVisibility() {
        // lotteryCode must be non-null here, since equals is called on it.
        boolean trendEnable = false;
        for (int i = 0; i < LotteryTypeConstants.lotteryTypes.length; i++) {
            // lotteryCode is compared with the code that TrendUtil returns for each listed type.
            // The trend entry stays visible only on a match.
            if (lotteryCode.equals(TrendUtil.getCodeByType(LotteryTypeConstants.lotteryTypes[i]))) {
                trendEnable = true;
                break;
            }
        }
        // initViews calls this right after creating the menu, so the null check only matters for
        // other callers.
        if (popupMenu != null) {
            TextView t = (TextView) popupMenu.findItem(R.id.goto_trend);
            if (trendEnable) {
                t.setVisibility(View.VISIBLE);
            } else {
                t.setVisibility(View.GONE);
            }
        }
    }

}
