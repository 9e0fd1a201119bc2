/*
 * Runs the number-picking screen for one lottery. Its pages sit in a pager that does not swipe,
 * one page for each play type named 定位, 字现, 全倒 or 合数. initViews reads the fragment arguments and
 * finds the lottery's type list and config, initSelection builds the pages and marks the
 * preselected play, and loadData starts three requests whose results onSuccess pushes into each
 * page. Tapping a tab header fills the shared FilterPopup with that type's sub items and columns.
 * Picking a leaf writes isCheck flags into the shared type beans, then switches the page and the
 * title. These steps depend on order: initViews must run before initSelection, and initSelection
 * must run before any header tap, because it creates the popup.
 */
package com.pelmebex.kaijiangqixingcai.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmebex.common.LotteryTypeConstants;
import com.pelmebex.common.adapter.FragmentAdapter;
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.fragment.MyNums2Fragment;
import com.pelmebex.common.fragment.NumberSelectionMachineFragment;
import com.pelmebex.common.link.PreloadManager;
import com.pelmebex.common.model.GroupBean;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.DataCallback;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.kaijiangqixingcai.R;
import com.pelmebex.kotlin.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * Serves as the click listener for the header, menu and back views, and as the dismiss listener
 * for the filter popup. It also receives the results of the three requests as ResultCallback;
 * request codes 0, 1 and 2 tell those results apart in onSuccess.
 */
public class NumberSelectionMainN7xingFragment extends FragmentBase implements View.OnClickListener, PopupWindow.OnDismissListener, DataCallback, ResultCallback {
    /**
     * Must be set before the back button or onBackPressed runs, because both call it without a
     * null check.
     */
    public static FilterCallback backHandler;
    /**
     * Argument keys that initViews reads with these exact strings, so callers must put values
     * under the same keys.
     */
    public static String LOTTERY_KEY = "lottery_key";
    public static String NUMS_TYPE_KEY = "nums_type";
    public static String NUMS_KEY = "nums ";
    public static String MODE_KEY = "mode";

    /**
     * Pages in the order they were added: typeList order, limited to the four tab type names.
     * selectedIndex and the pager position both index this list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Set in initViews from the SelectionNumsLoader entry whose name equals lotteryKey; stays null
     * when no entry matches.
     */
    private List<SelectionNums.TypeBean> typeList;//二级菜单

    private NoScrollViewPager viewPager;

    /**
     * Commits a choice made in the filter popup. It shows page selectedIndex, lets that page
     * rebuild its own selection popup, then rebuilds the title from selectedType. The cast holds
     * for the pages initSelection adds, which are all NumberSelectionOrdinaryFragment.
     */
    private void applySelection() {
        viewPager.setCurrentItem(selectedIndex);
        ((NumberSelectionOrdinaryFragment) fragments.get(selectedIndex)).initSelectionPopup();
        updateTitle();
    }

    /**
     * Created once at the end of initSelection; each header tap reuses it by swapping its two
     * adapters.
     */
    private FilterPopup filterPopup;

    private View rootView;

    /**
     * Tab index (0 to 3) of the header most recently tapped. It is copied into selectedIndex only
     * when a leaf is chosen, so closing the popup without a choice leaves the shown page
     * unchanged.
     */
    private int columnIndex = 0;
    /**
     * Index of the page being shown; onDismiss uses it to restore the tab highlight.
     */
    private int selectedIndex;

    /**
     * Type whose sub items the open popup lists. Adapter clicks write isCheck into its beans.
     */
    private SelectionNums.TypeBean clickedType;
    /**
     * Type whose checked sub item and column updateTitle turns into the title; must be non-null
     * before updateTitle runs.
     */
    private SelectionNums.TypeBean selectedType;


    /**
     * Backing list for SubColumnAdapter. It is cleared and refilled in place, so notifyDataChanged
     * on the same adapter shows the new columns.
     */
    private List<SelectionNums.TypeBean.SubColumnBean> subColumns = new ArrayList<>();
    private SubColumnAdapter subColumnAdapter;

    /**
     * Position of the sub item whose columns are listed. SubColumnAdapter clicks use it to find
     * which columns to re-mark.
     */
    private int subSelectIndex = 0;

    private PopupMenu moreMenu;
    private String lotteryKey;
    private String mode;

    private FragmentAdapter pagerAdapter;
    /**
     * Style passed to the miss-data request; see the loop in initViews that sets it.
     */
    private String missStyle;
    /**
     * Entry from PreloadManager whose name equals lotteryKey. It is handed to every page, and its
     * type list drives the mode branch in onSuccess.
     */
    private SelectionNums selectionNums;
    /**
     * Type from typeList whose style equals the style argument, or null; it chooses between the
     * two paths of initSelection.
     */
    private SelectionNums.TypeBean styleType;
    private String style;
    private String flag;
    private Numbers numbers;
    private String subStyle;
    private String numsText;
    /**
     * Filled by the miss-data response in onSuccess, then passed to the pages through
     * applyNumbers.
     */
    private int[][] baseNums;
    private int[] redNums;
    private int[] specialNums;
    /**
     * Starts true in initSelection and is flipped by toggleMiss; onSuccess hands it to pages after
     * it applies numbers.
     */
    private boolean showMiss;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        pageName = "选号页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_selection_number_n7xing, container, false);
        // initViews must come first: initSelection needs typeList, styleType and selectionNums,
        // which initViews sets.
        initViews(rootView);
        initSelection();
        // selectionNums.getName() is the entry that matched lotteryKey. missStyle holds the style of
        // the last type in that entry, because the loop in initViews overwrites it on every pass.
        loadData(selectionNums.getName(), missStyle);
        // Any exception in this block, including one from the database count, is only printed, so
        // the view is still returned.
        try {
            Analytics.instance.trackEvent("", "", "选号页面",
                    new String[]{"彩种", TrendUtil.getNameByCode(lotteryKey), "号码库内的号码注数", String.valueOf(getSavedCount())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ActivityBase) getActivity()).setEnableGesture(false);
        return rootView;
    }

    /**
     * Counts the numbers saved for lotteryKey; a null query result counts as 0.
     */
    private int getSavedCount() {
        ArrayList<Numbers> nums = new MyNumsDbManager(getActivity()).queryAllNumbers(lotteryKey);
        return nums == null ? 0 : nums.size();
    }

    /**
     * Starts three requests with this fragment as callback. Request codes 0 (next issue), 1 (miss
     * data for the style) and 2 (recent draws) match the cases in onSuccess. The parameter shadows
     * the field of the same name.
     */
    protected void loadData(String lotteryKey, String style) {
        MangoApi.getInstance().getNextIssue(0, lotteryKey, this);
        MangoApi.getInstance().getMissData(1, lotteryKey, style, this);
        MangoApi.getInstance().getRecentLotteryList(2, this, ApiPathMap.lotteryConfigs.get(lotteryKey), 10, true);
    }

    private void initViews(View root) {
        String name = getArguments().getString(NUMS_KEY);
        String key = getArguments().getString(LOTTERY_KEY);

        numsText = name;
        lotteryKey = key;
        mode = getArguments().getString(MODE_KEY);
        flag = getArguments().getString("flag");
        // getInt returns 0 when no style argument exists, so style is then "0".
        style = String.valueOf(getArguments().getInt("style"));

        // May be null; it is only handed to pages when flag is non-empty.
        numbers = (Numbers) getArguments().getSerializable("numbers");
        // Defaults to "" so the equals and indexOf calls in initSelection never get null.
        subStyle = getArguments().getString("sub_style", "");
        // No break after a match, so if several entries share lotteryKey, typeList comes from the
        // last one. With no match typeList stays null and initSelection cannot iterate it.
        ArrayList<SelectionNums> selectionNumses = SelectionNumsLoader.getInstance().getSelectionNums();
        for (int i = 0; i < selectionNumses.size(); i++) {
            if (selectionNumses.get(i).getName().equals(lotteryKey)) {
                typeList = selectionNumses.get(i).getType();
                for (int j = 0; j < typeList.size(); j++) {
                    // styleType stays null when no type has this style, including when no style
                    // is passed ("0"). initSelection then takes its default path.
                    if (typeList.get(j).getStyle().equals(style)) {
                        styleType = typeList.get(j);
                        break;
                    }
                }
            }
        }
        TextView setBtn = (TextView) root.findViewById(R.id.set_btn);

        CommonUtils.setVisibilityOf(setBtn, View.VISIBLE);
        setBtn.setText("助手");
        // Second lookup of the same key, this time in PreloadManager. If no entry matches,
        // selectionNums stays null, and collectTypeNames and onCreateView then fail on it.
        ArrayList<SelectionNums> selectionNums = PreloadManager.getInstance().getSelectionNumsList();
        if (selectionNums != null && selectionNums.size() > 0) {
            for (int i = 0; i < selectionNums.size(); i++) {
                SelectionNums nums = selectionNums.get(i);
                if (nums.getName().equals(lotteryKey)) {
                    // Stops at the first matching entry, unlike the loop above.
                    this.selectionNums=nums;
                    Log.e("lsy", "nums ===" + nums.toString());
                    for (int j = 0; j < nums.getType().size(); j++) {
                        missStyle = nums.getType().get(j).getStyle();
                    }
                    break;
                }
            }

        }


        setTitle(root, "选号");

        // Menu opened by the "助手" button; its five items route back to onClick.
        moreMenu = PopupMenu.create(getActivity(), R.layout.selection_number_more);
        moreMenu.setClickListener(this, R.id.goto_trend, R.id.show_open_nums, R.id.hide_miss_nums, R.id.show_tip, R.id.goto_my_nums);
        ((TextView) moreMenu.findView(R.id.hide_miss_nums)).setVisibility(View.GONE);
        // Must run after moreMenu is created, because it looks up goto_trend inside the menu.
        updateTrendVisibility();

        setBtn.setOnClickListener(this);
        viewPager = (NoScrollViewPager) root.findViewById(R.id.viewpager);
        // Swiping is turned off, so pages change only through setCurrentItem calls from
        // initSelection and applySelection.
        viewPager.setNoScroll(true);

        // The four tab headers all go to onClick, which tells them apart by view id.
        CommonUtils.setClickListenerAll(rootView, this, new int[]{R.id.dingwei, R.id.zixian, R.id.quandao, R.id.heshu});

        View v = root.findViewById(R.id.back_btn);
        v.setOnClickListener(this);
    }


    @Override
    public boolean onBackPressed() {
        // Finishes the activity and reports the back press as handled.
        backHandler.onPickerClosed();
        getActivity().finish();
        return true;
    }


    //处理辅助工具界面
    public void showDescriptionsOnAllPages() {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ((NumsSelectionBaseClass) pagerAdapter.getItem(i)).setShowDescription(true);
            }
        }
    }

    /**
     * Builds the pages on one of two paths. With no matching styleType, every tab type becomes a
     * page given numsText, and 定位 becomes selectedType with only its third sub item checked. With
     * a styleType, only its page gets numsText, and its sub items are checked from subStyle. The
     * adapter, offscreen limit and popup are set up after either path.
     */
    private void initSelection() {
        collectTypeNames();
        //从号码筛选界面选择玩法
        int findIndex = -1;
        if (styleType != null) {
            selectedType = styleType;
            // style came from String.valueOf of an int, so parsing cannot fail. Only whether the
            // result is -1 matters.
            findIndex = Integer.parseInt(styleType.getStyle());
        }
        if (findIndex == -1) {
            // Page 0 is shown. columnIndex is still 0 here, so the highlightTab call below lights
            // 定位.
            selectedIndex = 0;
            for (int i = 0; i < typeList.size(); i++) {
                SelectionNums.TypeBean typeBean = typeList.get(i);
                if (typeBean.getName().equals("定位") || typeBean.getName().equals("字现") || typeBean.getName().equals("全倒") || typeBean.getName().equals("合数")) {
                    if (typeBean.getName().equals("定位")) {
                        for (int j = 0; j < typeBean.getSubSelectBean().size(); j++) {
                            typeBean.getSubSelectBean().get(j).isCheck = false;
                        }
                        // Needs at least three sub items in 定位, or get(2) throws. Clearing all
                        // flags first leaves exactly this one checked for updateTitle.
                        typeBean.getSubSelectBean().get(2).isCheck = true;
                        selectedType = typeBean;
                    }
                    addPage(new NumberSelectionOrdinaryFragment(), typeBean, true);
                }
            }
            highlightTab(columnIndex);
            updateTitle();
        } else {
            for (int i = 0; i < typeList.size(); i++) {
                SelectionNums.TypeBean typeBean = typeList.get(i);
                if (typeBean.getName().equals("定位") || typeBean.getName().equals("字现") || typeBean.getName().equals("全倒") || typeBean.getName().equals("合数")) {
                    if (styleType.getName().equals(typeBean.getName())) {
                        // The page about to be added gets index fragments.size(), which is the
                        // value highlightTab expects (0 to 3).
                        selectedIndex = fragments.size();
                        addPage(new NumberSelectionOrdinaryFragment(), styleType, true);
                        for (int j = 0; j < styleType.getSubSelectBean().size(); j++) {
                            SelectionNums.TypeBean.SubSelectBean selectBean = styleType.getSubSelectBean().get(j);
                            // subStyle is "" when none is passed. Its sub item is checked on an exact
                            // style match. If instead the sub item's style occurs anywhere inside
                            // subStyle, that sub item is checked along with its column whose style
                            // equals subStyle. Example: sub style "5" and subStyle "52" check the
                            // sub item and the column styled "52". Earlier isCheck flags are not
                            // cleared, so several items can stay checked.
                            if (selectBean.getSubStyle().equals(subStyle)) {
                                selectBean.isCheck = true;
                            } else if (subStyle.indexOf(selectBean.getSubStyle()) != -1) {
                                selectBean.isCheck = true;
                                for (int x = 0; x < selectBean.getSubColumn().size(); x++) {
                                    SelectionNums.TypeBean.SubColumnBean columnBean = selectBean.getSubColumn().get(x);
                                    if (columnBean.getStyle().equals(subStyle)) {
                                        columnBean.isCheck = true;
                                    }
                                }
                            }
                        }
                        highlightTab(selectedIndex);
                        updateTitle();
                    } else {
                        addPage(new NumberSelectionOrdinaryFragment(), typeBean, false);
                    }
                }
            }

        }


        // The adapter is created once, after every page is in fragments.
        pagerAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        if (fragments != null && fragments.size() != 0) {
            ((NumsSelectionBaseClass) fragments.get(0)).shakeEnabled = true;
        }
        showMiss = true;
        showDescriptionsOnAllPages();
        // With the limit equal to the page count, ViewPager keeps every page alive while the user
        // switches pages.
        viewPager.setOffscreenPageLimit(fragments.size());
        filterPopup = new FilterPopup(getActivity());
        // Shows the preselected page, or page 0 on the default path.
        viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * Resets all four tab headers to gray, then paints only the header at index red. An index
     * outside 0 to 3 leaves all four gray.
     */
    private void highlightTab(int index) {
        TextView dingweiText = (TextView) rootView.findViewById(R.id.dingwei_text);
        ImageView dingweiImage = (ImageView) rootView.findViewById(R.id.dingwei_image);
        dingweiText.setTextColor(getResources().getColor(R.color.color_333333));
        dingweiImage.setImageResource(R.drawable.arrow_down_gray);

        TextView zixianText = (TextView) rootView.findViewById(R.id.zixian_text);
        ImageView zixianImage = (ImageView) rootView.findViewById(R.id.zixian_image);
        zixianText.setTextColor(getResources().getColor(R.color.color_333333));
        zixianImage.setImageResource(R.drawable.arrow_down_gray);

        TextView quandaoText = (TextView) rootView.findViewById(R.id.quandao_text);
        ImageView quandaoImage = (ImageView) rootView.findViewById(R.id.quandao_image);
        quandaoText.setTextColor(getResources().getColor(R.color.color_333333));
        quandaoImage.setImageResource(R.drawable.arrow_down_gray);


        TextView heshuText = (TextView) rootView.findViewById(R.id.heshu_text);
        ImageView heshuImage = (ImageView) rootView.findViewById(R.id.heshu_image);
        heshuText.setTextColor(getResources().getColor(R.color.color_333333));
        heshuImage.setImageResource(R.drawable.arrow_down_gray);

        if (index == 0) {
            dingweiText.setTextColor(getResources().getColor(R.color.color_d91d36));
            dingweiImage.setImageResource(R.drawable.arrow_down_red);
        } else if (index == 1) {
            zixianText.setTextColor(getResources().getColor(R.color.color_d91d36));
            zixianImage.setImageResource(R.drawable.arrow_down_red);
        } else if (index == 2) {
            quandaoText.setTextColor(getResources().getColor(R.color.color_d91d36));
            quandaoImage.setImageResource(R.drawable.arrow_down_red);
        } else if (index == 3) {
            heshuText.setTextColor(getResources().getColor(R.color.color_d91d36));
            heshuImage.setImageResource(R.drawable.arrow_down_red);
        }

    }

    /**
     * The title is the sub name of the first checked sub item, plus a space and the name of its
     * first checked column if one exists. Example: item "A" checked with column "B" gives "A B".
     * With no checked item the title is "". Throws if selectedType is null.
     */
    private void updateTitle() {
        String title = "";
        for (int i = 0; i < selectedType.getSubSelectBean().size(); i++) {
            SelectionNums.TypeBean.SubSelectBean selectBean = selectedType.getSubSelectBean().get(i);
            if (selectBean.isCheck) {
                title = selectBean.getSubName();
                for (int j = 0; j < selectBean.getSubColumn().size(); j++) {
                    SelectionNums.TypeBean.SubColumnBean columnBean = selectBean.getSubColumn().get(j);
                    if (columnBean.isCheck) {
                        title += " " + columnBean.getName();
                        break;
                    }
                }
                break;
            }
        }
        setTitle(rootView, title);
    }


    /**
     * styleExist decides whether the page receives numsText or null. A non-empty flag also hands
     * the page the source flag and the numbers argument.
     */
    private void addPage(NumsSelectionBaseClass fragment, SelectionNums.TypeBean typeBean, boolean styleExist) {
        if (styleExist) {
            fragment.setSelectionData(typeBean, selectionNums, numsText, mode);
        } else {
            fragment.setSelectionData(typeBean, selectionNums, null, mode);
        }
        if (flag != null && !flag.equals("")) {
            fragment.setSource(flag);
            fragment.setNumbers(numbers);
        }
        fragments.add(fragment);
    }

    private void collectTypeNames() {
        List<String> typeNames = new ArrayList<>();
        ArrayList<SelectionNums.TypeBean> selectionNumses = (ArrayList<SelectionNums.TypeBean>) selectionNums.getType();
        if (selectionNumses != null && selectionNumses.size() > 0) {
            for (int i = 0; i < selectionNumses.size(); i++) {
                SelectionNums.TypeBean nums = selectionNumses.get(i);
                if (!TextUtils.isEmpty(mode)) {
                    if (!nums.getName().equals("机选")) {
                        typeNames.add(nums.getName());
                    }
                } else {
                    typeNames.add(nums.getName());
                }
            }
        }
    }


    /**
     * Opens the filter explanation page in a WebviewFragment, using a URL built by ApiUrlBuilder.
     */
    protected void showExplain() {
        String url = ApiUrlBuilder.getInstance().secureApiUrl("v6/shrink/explain");
        FragmentSpec spec = WebviewFragment.newWebSpec(url, "缩水过滤说明", true, true, true, false)
                .putBoolean("ksenfp_c0032_", true);
        FragmentLauncher.launch(getActivity(), spec);
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        // Only results with request code 100 are forwarded, and only to pages that are
        // NumberSelectionMachineFragment instances.
        if (requestCode == 100) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof NumberSelectionMachineFragment) {
                    ((NumberSelectionMachineFragment) fragments.get(i)).handleResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Toggles the latest-draw panel on at most the first four pages. The first page without
     * history hides its panel, shows a dialog and stops the loop. Pages before it have already
     * been toggled.
     */
    protected void showOpenNums() {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                // The loop stops after the first four pages.
                if (i == 4) {
                    break;
                }
                final NumsSelectionBaseClass fragment = (NumsSelectionBaseClass) pagerAdapter.getItem(i);
                if (!fragment.hasHistory()) {
                    fragment.latestLayout.setVisibility(View.GONE);
                    showMessage("未获取开奖信息");
                    return;
                }
                // A hidden panel is shown with an animation. A visible one is hidden at once,
                // together with its setTabGone view.
                if (fragment.latestLayout.getVisibility() == View.GONE) {
                    fragment.latestLayout.setVisibility(View.VISIBLE);
                    // Scales only vertically, from 10% to full height, around the default pivot at
                    // the top-left, so the panel grows downward while fading in from 0.62 alpha
                    // over 128 ms.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.1f, 1f);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.62f, 1f);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setDuration(128);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // setTabGone appears only after the panel has finished growing.
                            fragment.setTabGone.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    fragment.latestLayout.startAnimation(animationSet);

                    // Tapping setTabGone on any page hides the panel and setTabGone on every page,
                    // not only this one.
                    fragment.setTabGone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int k = 0; k < pagerAdapter.getCount(); k++) {
                                NumsSelectionBaseClass fragmentChild = (NumsSelectionBaseClass) pagerAdapter.getItem(k);
                                fragmentChild.latestLayout.setVisibility(View.GONE);
                                fragmentChild.setTabGone.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    fragment.latestLayout.setVisibility(View.GONE);
                    fragment.setTabGone.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows a "温馨提醒" dialog whose single confirm button only dismisses it.
     */
    public void showMessage(String message) {
        final CommonDialog dialog = CommonDialog.create(getActivity(), "温馨提醒", message, "确定", true);
        dialog.setButton("确定", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.display();
    }

    protected void toggleMiss() {
        if (pagerAdapter != null) {
            showMiss = !showMiss;
            // The new value is stored under "_vct_show_miss" so it outlives this screen.
            PrefsManager.getInstance().putBoolean("_vct_show_miss", showMiss);
            for (int i = 0; i < 1; i++) {
                ((NumsSelectionBaseClass) pagerAdapter.getItem(i)).setShowDescription(showMiss);
            }
        }
    }

    /**
     * Shows the trend menu item only when lotteryKey equals the code of some type in
     * LotteryTypeConstants.lotteryTypes; otherwise hides it.
     */
    protected void updateTrendVisibility() {
        boolean found = false;
        for (int i = 0; i < LotteryTypeConstants.lotteryTypes.length; i++) {
            if (lotteryKey.equals(TrendUtil.getCodeByType(LotteryTypeConstants.lotteryTypes[i]))) {
                found = true;
                break;
            }
        }
        if (moreMenu != null) {
            TextView gotoTrend = (TextView) moreMenu.findView(R.id.goto_trend);
            if (found) {
                gotoTrend.setVisibility(View.VISIBLE);
            } else {
                gotoTrend.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onEvent(int i, Object... objects) {

    }

    @Override
    public boolean onError(int requestCode, Object result, Object param) {
        return true;
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object param) {
        switch (requestCode) {
            // The next issue number, as a string, is copied into every page.
            case 0:
                String issueNumber = (String) result;
                if (pagerAdapter != null) {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        NumsSelectionBaseClass fragment = (NumsSelectionBaseClass) pagerAdapter.getItem(i);
                        fragment.issueNumber = issueNumber;
                    }
                }
                break;
            case 1:
                // split groups into red/base numbers, blue/special numbers and the remaining columns
                GroupBean attr = (GroupBean) result;
                // Sorts the groups by name. For a name containing "红" or equal to "基码", redNums
                // ends as the numbers of that group's last detail. For "蓝球" or "特码", specialNums
                // ends the same way. If several groups match, the last one wins.
                for (int i = 0; i < attr.getGroups().size(); i++) {
                    if (attr.getGroups().get(i).getName().contains("红") || "基码"
                            .equals(attr.getGroups().get(i).getName())) {
                        List<GroupBean.GroupItem.GroupDetail> groupDetails = attr
                                .getGroups()
                                .get(i).getDetails();
                        for (int j = 0; j < groupDetails.size(); j++) {
                            redNums = groupDetails.get(j).getNumbers();
                        }
                    } else if ("蓝球".equals(attr.getGroups().get(i).getName()) || "特码"
                            .equals(attr.getGroups().get(i).getName())) {
                        List<GroupBean.GroupItem.GroupDetail> groupDetails = attr
                                .getGroups()
                                .get(i).getDetails();
                        for (int j = 0; j < groupDetails.size(); j++) {
                            specialNums = groupDetails.get(j).getNumbers();
                        }
                    } else {
                        // Any other group rebuilds baseNums from all groups, including red and
                        // special ones. Each row copies the first detail's numbers of the group at
                        // that index. Example: groups red, blue and one more give three rows. Each
                        // group needs at least one detail or get(0) throws.
                        baseNums = new int[attr.getGroups().size()][];
                        if (baseNums.length > 0) {
                            for (int k = 0; k < baseNums.length; k++) {
                                baseNums[k] = new int[attr.getGroups().get(k).getDetails().get(0).getNumbers().length];
                                if (null != baseNums[k] && baseNums[k].length > 0) {
                                    for (int l = 0; l < baseNums[k].length; l++) {
                                        baseNums[k][l] = attr.getGroups().get(k)
                                                .getDetails().get(0).getNumbers()[l];
                                    }
                                }
                            }
                        }
                    }
                }

                // With no mode, every page gets the arrays with its own page index as the last
                // argument.
                if (TextUtils.isEmpty(mode)) {
                    if (pagerAdapter != null) {
                        for (int i = 0; i < pagerAdapter.getCount(); i++) {
                            NumsSelectionBaseClass fragment = (NumsSelectionBaseClass) pagerAdapter.getItem(i);
                            fragment.applyNumbers(redNums, specialNums, baseNums, i);
                            fragment.setShowDescription(showMiss);
                        }
                    }
                } else {
                    // With a mode, types named 普通 or 直选 feed page 0 with index 1, and 胆拖 feeds
                    // page 1 with index 2. This branch requires pagerAdapter to be set and enough
                    // pages.
                    ArrayList<SelectionNums.TypeBean> typeNames = (ArrayList<SelectionNums.TypeBean>) selectionNums.getType();
                    if (typeNames != null && typeNames.size() > 0) {
                        for (int i = 0; i < typeNames.size(); i++) {
                            SelectionNums.TypeBean typeNums = typeNames.get(i);
                            if (typeNums.getName().equals("普通") || typeNums.getName().equals("直选")) {
                                NumsSelectionBaseClass fragment = (NumsSelectionBaseClass) pagerAdapter.getItem(0);
                                fragment.applyNumbers(redNums, specialNums, baseNums, 1);
                                fragment.setShowDescription(showMiss);
                            } else if (typeNums.getName().equals("胆拖")) {
                                NumsSelectionBaseClass fragment = (NumsSelectionBaseClass) pagerAdapter.getItem(1);
                                fragment.applyNumbers(redNums, specialNums, baseNums, 2);
                                fragment.setShowDescription(showMiss);
                            }
                        }
                    }
                }
                break;
            // Each page receives the recent draw list, then redraws its history from it.
            case 2:
                ArrayList history = (ArrayList) result;
                if (pagerAdapter != null) {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        NumsSelectionBaseClass fragment = (NumsSelectionBaseClass) pagerAdapter.getItem(i);
                        fragment.lotteryResults = history;
                        fragment.showHistory();
                    }

                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The miss toggle label is set from showMiss each time, before the menu drops down.
        if (id == R.id.set_btn) {
            if (moreMenu != null) {
                TextView hideMissNums = (TextView) moreMenu.findView(R.id.hide_miss_nums);
                hideMissNums.setText(showMiss ? "隐藏遗漏" : "显示遗漏");
                moreMenu.showAsDropDown(v);
            }
        } else if (id == R.id.goto_trend) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(TrendFeatureFragment.class)
                    .putString("lottery_key", lotteryKey));
        } else if (id == R.id.show_open_nums) {
            showOpenNums();
        } else if (id == R.id.hide_miss_nums) {
            toggleMiss();
        } else if (id == R.id.show_tip) {
            showExplain();
        } else if (id == R.id.goto_my_nums) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(MyNums2Fragment.class)
                    .putString("lottery_key", lotteryKey));
        } else if (id == R.id.dingwei) {
            for (int i = 0; i < typeList.size(); i++) {
                SelectionNums.TypeBean typeBean = typeList.get(i);
                // Opening 定位 checks only its first sub item and lists that item's columns. The
                // flags live in the shared type bean, so they change as soon as the popup opens,
                // before any choice is made.
                if (typeBean.getName().equals("定位")) {
                    clickedType = typeBean;
                    for (int j = 0; j < clickedType.getSubSelectBean().size(); j++) {
                        if (j == 0) {
                            clickedType.getSubSelectBean().get(j).isCheck = true;
                        } else {
                            clickedType.getSubSelectBean().get(j).isCheck = false;
                        }
                    }

                    columnIndex = 0;
                    subSelectIndex = 0;
                    filterPopup.selectedPosition = columnIndex;
                    filterPopup.setMainAdapter(new SubSelectAdapter(getActivity(), clickedType.getSubSelectBean()));
                    subColumns.clear();
                    subColumns.addAll(clickedType.getSubSelectBean().get(0).getSubColumn());
                    // A new column adapter over the refilled subColumns is made for each 定位 or 全倒
                    // tap.
                    subColumnAdapter = new SubColumnAdapter(getActivity(), subColumns);
                    filterPopup.setSubAdapter(subColumnAdapter);
                    highlightTab(columnIndex);
                    break;
                }
            }
            filterPopup.popupMenu.setOnDismissListener(this);
            filterPopup.showAt(v);
        } else if (id == R.id.zixian) {
            for (int i = 0; i < typeList.size(); i++) {
                SelectionNums.TypeBean typeBean = typeList.get(i);
                // 字现 gets no column list. Its sub items are picked directly in SubSelectAdapter,
                // and its checked flags are left as they were.
                if (typeBean.getName().equals("字现")) {
                    clickedType = typeBean;
                    columnIndex = 1;
                    filterPopup.selectedPosition = columnIndex;
                    filterPopup.setMainAdapter(new SubSelectAdapter(getActivity(), typeBean.getSubSelectBean()));
                    filterPopup.setSubAdapter(null);
                    highlightTab(columnIndex);
                    break;
                }
            }
            filterPopup.popupMenu.setOnDismissListener(this);
            filterPopup.showAt(v);
        } else if (id == R.id.quandao) {
            for (int i = 0; i < typeList.size(); i++) {
                SelectionNums.TypeBean typeBean = typeList.get(i);
                // Same setup as 定位, with tab index 2 and its own first sub item checked.
                if (typeBean.getName().equals("全倒")) {
                    clickedType = typeBean;
                    for (int j = 0; j < clickedType.getSubSelectBean().size(); j++) {
                        if (j == 0) {
                            clickedType.getSubSelectBean().get(j).isCheck = true;
                        } else {
                            clickedType.getSubSelectBean().get(j).isCheck = false;
                        }
                    }
                    columnIndex = 2;
                    subSelectIndex = 0;
                    filterPopup.selectedPosition = columnIndex;
                    filterPopup.setMainAdapter(new SubSelectAdapter(getActivity(), clickedType.getSubSelectBean()));
                    subColumns.clear();
                    subColumns.addAll(clickedType.getSubSelectBean().get(0).getSubColumn());
                    subColumnAdapter = new SubColumnAdapter(getActivity(), subColumns);
                    filterPopup.setSubAdapter(subColumnAdapter);
                    highlightTab(columnIndex);
                    break;
                }
            }
            filterPopup.popupMenu.setOnDismissListener(this);
            filterPopup.showAt(v);
        } else if (id == R.id.heshu) {
            for (int i = 0; i < typeList.size(); i++) {
                SelectionNums.TypeBean typeBean = typeList.get(i);
                // Same setup as 字现, with tab index 3 and no column list.
                if (typeBean.getName().equals("合数")) {
                    clickedType = typeBean;
                    columnIndex = 3;
                    filterPopup.selectedPosition = columnIndex;
                    filterPopup.setMainAdapter(new SubSelectAdapter(getActivity(), typeBean.getSubSelectBean()));
                    filterPopup.setSubAdapter(null);
                    highlightTab(columnIndex);
                    break;
                }
            }
            // Each tap shows the popup even if typeList had no type of that name, and the popup
            // then keeps the adapters from an earlier tap.
            filterPopup.popupMenu.setOnDismissListener(this);
            filterPopup.showAt(v);
        } else if (id == R.id.back_btn) {
            // Notifies backHandler, the filter host when it opened this page, before the activity closes.
            if (backHandler != null) {
                backHandler.onPickerClosed();
            }
            getActivity().finish();
        }
    }

    /**
     * Restores the highlight to the shown page's tab, which undoes the highlight of a header that
     * was tapped without a choice being made.
     */
    @Override
    public void onDismiss() {
        highlightTab(selectedIndex);
    }

    /**
     * First-level popup list over clickedType's sub items. Picking an item with no columns commits
     * the choice. Picking one with columns only lists its columns and leaves the popup open.
     */
    class SubSelectAdapter extends ClickListenerAdapter<SelectionNums.TypeBean.SubSelectBean> {

        SubSelectAdapter(Context context, List<SelectionNums.TypeBean.SubSelectBean> dataList) {
            super(context, dataList);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.filter_pop_item;
        }

        @Override
        public void convert(ItemViewHolder holder, final int position, final SelectionNums.TypeBean.SubSelectBean item) {
            // A checked item gets red text and the white0 background; the arrow below marks items
            // that have columns.
            holder.setTextColor2(R.id.title, item.isCheck ? getResources().getColor(R.color.color_d91d36) : getResources().getColor(R.color.color_333333));
            holder.getRootView().setBackgroundColor(item.isCheck ? getResources().getColor(R.color.white0) : getResources().getColor(R.color.white));
            holder.setText2(R.id.title, item.getSubName());
            if (item.getSubColumn().size() == 0) {
                holder.getImageView( R.id.right_arrow).setVisibility(View.GONE);
            } else {
                holder.getImageView( R.id.right_arrow).setVisibility(View.VISIBLE);
            }
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves only the tapped item checked within clickedType, which also clears
                    // any checked item left by an earlier selection of this type.
                    for (int i = 0; i < clickedType.getSubSelectBean().size(); i++) {
                        SelectionNums.TypeBean.SubSelectBean curSelectBean = clickedType.getSubSelectBean().get(i);
                        if (i == position) {
                            curSelectBean.isCheck = true;
                        } else {
                            curSelectBean.isCheck = false;
                        }
                    }

                    if (item.getSubColumn().size() == 0) {
                        // Commit order matters: selectedIndex and selectedType must be set before
                        // applySelection reads them.
                        selectedIndex = columnIndex;
                        selectedType = clickedType;
                        applySelection();
                        filterPopup.dismiss();
                    } else {
                        // Refreshes this list so the new checked item turns red, then swaps the
                        // column list to the tapped item's columns and records its position for
                        // SubColumnAdapter.
                        notifyDataChanged();
                        subSelectIndex = position;
                        subColumns.clear();
                        subColumns.addAll(clickedType.getSubSelectBean().get(subSelectIndex).getSubColumn());
                        subColumnAdapter.notifyDataChanged();
                    }
                }
            });
        }
    }


    /**
     * Second-level popup list over the columns of the sub item at subSelectIndex. Any tap commits
     * the choice and closes the popup.
     */
    class SubColumnAdapter extends ClickListenerAdapter<SelectionNums.TypeBean.SubColumnBean> {

        SubColumnAdapter(Context context, List<SelectionNums.TypeBean.SubColumnBean> dataList) {
            super(context, dataList);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.filter_pop_item;
        }

        @Override
        public void convert(ItemViewHolder holder, final int position, final SelectionNums.TypeBean.SubColumnBean item) {
            holder.setTextColor2(R.id.title, item.isCheck ? getResources().getColor(R.color.color_d91d36) : getResources().getColor(R.color.color_333333));
            holder.setText2(R.id.title, item.getName());
            holder.getImageView( R.id.right_arrow).setVisibility(View.GONE);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks the same list that subColumns was copied from, so position here refers
                    // to the same column. Only the tapped column stays checked.
                    for (int i = 0; i < clickedType.getSubSelectBean().get(subSelectIndex).getSubColumn().size(); i++) {
                        SelectionNums.TypeBean.SubColumnBean curColumnBean = clickedType.getSubSelectBean().get(subSelectIndex).getSubColumn().get(i);
                        if (i == position) {
                            curColumnBean.isCheck = true;
                        } else {
                            curColumnBean.isCheck = false;
                        }
                    }

                    // Commits like a leaf sub item: the tapped header's type and tab become the
                    // selection, then applySelection switches the page and retitles.
                    selectedType = clickedType;
                    selectedIndex = columnIndex;
                    applySelection();
                    filterPopup.dismiss();
                }
            });
        }
    }


}
