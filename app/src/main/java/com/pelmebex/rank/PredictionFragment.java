/*
 * Hosts the prediction home screen: an ad banner, five lottery tabs each backed by a
 * PredictionChildFragment, a popup menu, and a button that opens the analysis web page for the
 * selected tab. It also manages seven tutorial images. Their paths are built from storage and
 * checked on disk, missing ones are downloaded through PredictionImagePresenter, and the images
 * are shown in a dialog, offered once when the screen becomes visible and later from the menu. The
 * state shared between these paths is currentTab, which page changes set and the analysis page
 * reads, plus hasLeadImages, loadingLead and openSkillOnReady, which track the download. Ad
 * setting changes only raise a flag that onResume consumes.
 */
package com.pelmebex.rank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.activity.WebViewForPayActivity;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.banner.Banner;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.GlideImageLoader;
import com.pelmebex.common.presenter.PredictionImagePresenter;
import com.pelmebex.common.callback.DataCallback;
import com.pelmebex.common.trend.TrendOptionsPopup;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.OnSingleClickListener;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.RefreshListener;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.core.view.PredictionLeadPageDialog;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;
import com.pelmebex.login.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

public class PredictionFragment extends FragmentBase
        implements View.OnClickListener, BannerListener, DataCallback,
        RefreshListener, ResultCallback {

    private Banner banner;
    private ViewPager viewPager;// 一个内部创建了PredictionChildFragment的切换ViewPager
    /**
     * onAdSettingsChanged sets this flag. The banner is rebuilt on the next onResume rather than right
     * away.
     */
    private boolean pendingRefresh;
    /**
     * Kept in the same order as the banner images, so a banner click maps back to its ad.
     */
    private ArrayList<AdItem> adList;
    private PopupMenu popupMenu;
    private ChildPagerAdapter pagerAdapter;// 内部创建了PredictionChildFragment的适配器
    private List<String> leadImageUrls;// 引导图地址
    private HashMap<Integer, String> leadImagePaths;// 引导图有序路径
    private PredictionImagePresenter leadImageLoader;// 加载引导图并存储路径的加载者
    /**
     * Set by the pager's onPageSelected and read by openPredictionPage to choose the lottery key.
     */
    private int currentTab = 0;
    /**
     * Computed again in onCreateView, onLoaded and onVisibleToUser. It also controls whether the
     * tutorial menu item is visible.
     */
    private boolean hasLeadImages = false;
    /**
     * Loaded from the "isPredictionPressed" cache flag each time the screen becomes visible.
     */
    private boolean guideShown = false;
    /**
     * Set when the tutorial item is tapped before the images exist, so onLoaded opens the dialog
     * when the download finishes. onLoaded sets it back to false once the dialog is shown.
     */
    private boolean openSkillOnReady = false;
    /**
     * Blocks a second download while one is running. It is cleared by onLoaded or onEmpty.
     */
    private boolean loadingLead = false;
    /**
     * The order here sets the pager page order and the tab titles. key becomes a child's
     * lotteryKey and priceKey its isPaidKey.
     */
    private ArrayList<TabInfo> tabs = new ArrayList<TabInfo>() {
        {
            add(new TabInfo("双色球", "shuangseqiu", "shuangseqiu_price"));
            add(new TabInfo("大乐透", "daletou", "daletou_price"));
            add(new TabInfo("福彩3D", "fucai3d", "fucai3d_price"));
            add(new TabInfo("排列三", "pailie3", "pailie3_price"));
            add(new TabInfo("七乐彩", "qilecai", "qilecai_price"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.predication_home, container, false);
        // Paths and hasLeadImages must be ready before initViews, because initViews reads
        // hasLeadImages to show or hide the tutorial menu item.
        initLeadImagePaths();
        hasLeadImages = allLeadImagesExist(leadImagePaths);
        // 如果本地不存在指定路径的图片
        if (!hasLeadImages) {
            downloadLeadImages();
        }
        initViews(view);
        // Registered here and removed in onDestroy.
        AdOnlineSettings.getInstance().addListener(this);
        return view;
    }

    /**
     * Returns at once when offline or while a download is running. Clearing the paths makes
     * allLeadImagesExist return false until onLoaded fills the map again.
     */
    private void downloadLeadImages() {
        if (!CommonUtils.isNetworkAvailable(getActivity()) || loadingLead) {
            return;
        }
        // 清空已有路径
        leadImagePaths.clear();
        fillLeadImageUrls();
        loadingLead = true;
        // A new presenter is made for each download. Only the newest is kept in the field, which
        // onDestroy detaches.
        leadImageLoader = new PredictionImagePresenter();
        leadImageLoader.attachView(this);
        leadImageLoader.loadImages(getActivity(), leadImageUrls);
    }

    private void fillLeadImageUrls() {
        // Seven URLs, matching the seven paths built in initLeadImagePaths and the size check in
        // allLeadImagesExist.
        leadImageUrls = new ArrayList<>();
        leadImageUrls.add(AppConfig.getInstance().leadImagesUrl + "/yindao1.png");
        leadImageUrls.add(AppConfig.getInstance().leadImagesUrl + "/yindao2.png");
        leadImageUrls.add(AppConfig.getInstance().leadImagesUrl + "/yindao3.png");
        leadImageUrls.add(AppConfig.getInstance().leadImagesUrl + "/yindao4.png");
        leadImageUrls.add(AppConfig.getInstance().leadImagesUrl + "/yindao5.png");
        leadImageUrls.add(AppConfig.getInstance().leadImagesUrl + "/yindao6.png");
        leadImageUrls.add(AppConfig.getInstance().leadImagesUrl + "/yindao7.png");
    }

    private void initViews(View view) {
        CommonUtils.setTextById(view, R.id.page_header_title, "旺彩预测");
        CommonUtils.setClickListenerAll(view, this, new int[]{R.id.back_btn,
                R.id.introduction});
        CommonUtils.applyIconTypefaceById(getActivity(), view, R.id.introduction);
        popupMenu = PopupMenu.create(getActivity(), R.layout.popup_predictionfragment,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The publish item is shown only when the running package name equals one specific value.
        CommonUtils.setChildVisibility(popupMenu.getContentView(),
                R.id.pp_prediction_publish,
                SysInfo.packageName.equals("com.pelmebex.doubleball") ? View.VISIBLE : View.GONE);
        CommonUtils.setChildVisibility(popupMenu.getContentView(),
                R.id.pp_prediction_skill,
                hasLeadImages ? View.VISIBLE : View.GONE);
        // 设置菜单click事件
        popupMenu.setOnClickListeners(this, R.id.pp_prediction_mypre, R.id.pp_prediction_publish,
                R.id.pp_prediction_skill, R.id.pp_prediction_search,
                R.id.pp_prediction_desc, R.id.pp_prediction_content);
        banner = (Banner) view.findViewById(R.id.rank_landing_banner);
        setupBanner();
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        setupPager();// 关联创建了PredictionChildFragment的适配器
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Selects the first tab whose title appears in the app label. If none matches, the pager
        // stays on the first page.
        for (int i = 0; i < this.tabs.size(); i++) {
            String title = this.tabs.get(i).title;
            if (SysInfo.appLabel.contains(title)) {
                viewPager.setCurrentItem(i, false);// 设置对应彩种的预测号码
                break;
            }
        }
        // With a logged-in user, the session is checked first through checkSid with flag 9, and
        // onSuccess or onError then opens the page. Without a user the page opens at once, with no
        // session id.
        view.findViewById(R.id.go_plan).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                try {
                    if (pagerAdapter != null) {
                        if (User.getCurrent() != null) {
                            MangoApi.getInstance().checkSid(9, PredictionFragment.this);
                        } else {
                            openPredictionPage(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupPager() {
        pagerAdapter = new ChildPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < tabs.size(); i++) {
            pagerAdapter.addPage(tabs.get(i).key, tabs.get(i).priceKey);
        }
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the tab count keeps all five child fragments alive. Each child
        // still loads only after it gets the user-visible hint.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                currentTab = pos;
            }
        });
    }

    /**
     * The banner is shown only when there is at least one ad and the channel is allowed. Otherwise
     * it is hidden, which also covers a null ad list.
     */
    private void setupBanner() {
        adList = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.PREDICTION_LIST, null);
        ArrayList urls = new ArrayList<>();
        if (adList != null) {
            for (int i = 0; i < adList.size(); i++) {
                urls.add(adList.get(i).imageUrl);
            }
        }
        if (urls.size() > 0 && AdOnlineSettings.getInstance().isChannelAllowed() && adList != null
                && adList.size() > 0) {
            banner.setVisibility(View.VISIBLE);
            banner
                    .setImages(urls)
                    .setImageLoader(new GlideImageLoader())
                    .setBannerStyle(1)
                    .setOnBannerListener(this)
                    .start();
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a pending ad change from onAdSettingsChanged, so the banner is rebuilt only while
     * the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            setupBanner();
        }
    }

    /**
     * The "my predictions", publish and search items go through openIfLoggedIn. The
     * pp_prediction_content item only dismisses the popup.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            getActivity().finish();
        } else if (id == R.id.introduction) {
            popupMenu.showAsDropDown(view);
        } else if (id == R.id.pp_prediction_mypre) {
            FragmentSpec mysfs = new FragmentSpec(MyPredictionFragment.class);
            LoginManager.getInstance().openIfLoggedIn(getActivity(), mysfs);
        } else if (id == R.id.pp_prediction_publish) {
            // 专家发布预测
            FragmentSpec mysfs = WebviewFragmentWithRefreshOnResume
                    .createSpec(MangoApi.getInstance()
                            .getMasterLoginUrl("master_home_page_v1"), "加载中...", true,
                            true, true, false)
                    .putBoolean("ksenfp_c0032_", true)
                    .putBoolean("KUWTAST_c0032_", true)
                    .setFlag(false);
            LoginManager.getInstance().openIfLoggedIn(getActivity(), mysfs);
        } else if (id == R.id.pp_prediction_skill) {
            // 教程
            if (hasLeadImages) {
                new PredictionLeadPageDialog(getActivity(), leadImagePaths).show();
            } else {
                // If the download cannot start because the device is offline or a download is
                // already running, the flag stays set, and the dialog opens after a later onLoaded
                // finds all images.
                openSkillOnReady = true;
                downloadLeadImages();
            }
        } else if (id == R.id.pp_prediction_desc) {
            CommonUtils.openWebView(getActivity(), "/html/rank_plain");
        } else if (id == R.id.pp_prediction_search) {
            FragmentSpec fs = new FragmentSpec(SearchFragment.class);
            LoginManager.getInstance().openIfLoggedIn(getActivity(), fs);
        } else if (id == R.id.pp_prediction_content) {
            popupMenu.dismiss();
        }
    }

    @Override
    public void onBannerClick(int position) {
        // Banner positions are taken as one-based, so position 1 opens adList.get(0).
        CommonUtils.handleAdClick(getActivity(), adList.get(position - 1));
    }

    @Override
    public void onAdSettingsChanged() {
        pendingRefresh = true;
    }

    class TabInfo {
        String title;
        String key;
        String priceKey;

        TabInfo(String title, String key, String priceKey) {
            this.title = title;
            this.key = key;
            this.priceKey = priceKey;
        }
    }

    /**
     * Its child fragments are all created ahead of time by addPage in tabs order. getItem returns
     * those same instances, so page i always matches tabs.get(i).
     */
    class ChildPagerAdapter extends FragmentPagerAdapter {

        private List<PredictionChildFragment> pages = new ArrayList<PredictionChildFragment>();

        public ChildPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            try {
                title = tabs.get(position).title;
            } catch (Exception e) {
                e.printStackTrace();
                title = tabs.get(0).title;
            }
            return title;
        }

        void addPage(String key, String priceKey) {
            pages.add(PredictionChildFragment.newInstance(key, priceKey));
        }

        public String getTabKey(int page) {
            return tabs.get(page).key;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdOnlineSettings.getInstance().removeListener(this);
        // Detaches the last presenter created by downloadLeadImages.
        if (leadImageLoader != null) {
            leadImageLoader.detachView();
        }
    }

    @Override
    public void onLoaded(HashMap<Integer, String> data) {
        loadingLead = false;
        leadImagePaths.putAll(data);
        hasLeadImages = allLeadImagesExist(leadImagePaths);
        if (hasLeadImages && openSkillOnReady) {
            openSkillOnReady = false;
            new PredictionLeadPageDialog(getActivity(), leadImagePaths).show();
        }
        if (popupMenu != null) {
            hasLeadImages = allLeadImagesExist(leadImagePaths);
            CommonUtils.setChildVisibility(popupMenu.getContentView(),
                    R.id.pp_prediction_skill,
                    hasLeadImages ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onEmpty() {
        // Only the download guard is cleared. A pending openSkillOnReady stays set for a later
        // successful download.
        loadingLead = false;
    }

    /**
     * Needs at least seven entries, then checks keys 0 to size-1. A null or empty path is skipped,
     * and any path whose file is missing gives false. Example: keys 0–6 with the file for key 3
     * missing returns false, and a map with six entries returns false without looking at the disk.
     */
    private boolean allLeadImagesExist(HashMap<Integer, String> paths) {
        if (paths == null || paths.size() < 7) {
            return false;
        } else {
            for (int i = 0; i < paths.size(); i++) {
                if (!TextUtils.isEmpty(paths.get(i))) {
                    if (!new File(paths.get(i)).exists()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onSuccess(int flag, Object jo, Object another) {
        // Flag 9 is the session check started by the plan button. If "is_login" is not 1, the page
        // opens without a session id and then the stored user is cleared.
        if (flag == 9) {
            JSONObject jobj = ((JSONObject) jo).optJSONObject("data");
            if (jobj.optInt("is_login") != 1) {
                openPredictionPage(false);
                User.clear(getActivity());
            } else {
                openPredictionPage(true);
            }
        }
    }

    /**
     * With withSid set and a current user, the URL gets "&sid=" plus the session id. The plain lottery
     * key also goes in as its own extra.
     */
    private void openPredictionPage(boolean withSid) {
        Intent intent = new Intent(getActivity(), WebViewForPayActivity.class);
        intent.putExtra("title", "");
        // Example: on the first tab with a current user, the path becomes
        // "v7/predict/predictcountindex?lottery_key=shuangseqiu&sid=" plus the session id, before
        // secureApiUrl processes it.
        if (withSid) {
            intent.putExtra("url", ApiUrlBuilder.getInstance().secureApiUrl(
                    "v7/predict/predictcountindex?lottery_key="
                            + pagerAdapter.getTabKey(currentTab) +
                            (User.getCurrent() == null ? "" : "&sid=" + User.getCurrent().sessionId)));
        } else {
            intent.putExtra("url", ApiUrlBuilder.getInstance().secureApiUrl(
                    "v7/predict/predictcountindex?lottery_key=" + pagerAdapter.getTabKey
                            (currentTab)));
        }
        intent.putExtra("lottery_key", pagerAdapter.getTabKey(currentTab));
        startActivity(intent);

        EventLogger.logEventWithValues("YUCE_LOTTERY_FENXI", getActivity(),
                new String[]{"type", pagerAdapter.getTabKey(currentTab)});
    }

    @Override
    public boolean onError(int flag, Object data, Object extra) {
        // A failed session check still opens the page and asks for the session id. It is added
        // only if a current user still exists. Other flags are passed to FragmentBase.
        if (flag == 9) {
            openPredictionPage(true);
            return false;
        } else {
            return super.onError(flag, data, extra);
        }
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        guideShown = CacheUtils
                .getCacheBoolean(getActivity(), "isPredictionPressed");
        if (leadImagePaths == null) {
            initLeadImagePaths();
        }
        hasLeadImages = allLeadImagesExist(leadImagePaths);
        if ("fucai3d.main".equals(SysInfo.packageName)) {
            guideShown = true;
            if ((getActivity()) != null) {
                CacheUtils.putCacheBoolean(getActivity(), "isPredictionPressed",
                        guideShown);
            }
        }
        // 引导页未显示但是有引导信息
        if (getActivity() != null && hasLeadImages && !guideShown) {
            DialogHelper.showPredictionLeadDialog(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PredictionLeadPageDialog(getActivity(), leadImagePaths).show();
                }
            });
            CacheUtils.putCacheBoolean(getActivity(), "isPredictionPressed",
                    true);
        }
        if (getActivity() != null) {
            // popupMenu comes from initViews, so this depends on the view having been created
            // first.
            CommonUtils.setChildVisibility(popupMenu.getContentView(),
                    R.id.pp_prediction_skill, hasLeadImages ? View.VISIBLE : View.GONE);
        }
        // 重新下载
        if (!hasLeadImages && getActivity() != null) {
            // Missing images are downloaded again each time the screen becomes visible, unless the
            // device is offline or a download is running.
            downloadLeadImages();
        }
    }

    /**
     * 初始化引导图片路径，优先使用外部存储器
     */
    private void initLeadImagePaths() {
        // Builds paths such as base + "/imagecache/prediction_lead0.jpg" up to
        // "prediction_lead6.jpg". The base is external storage when it is mounted and the app
        // files directory otherwise. With no external storage and no attached activity, the map
        // stays empty, so allLeadImagesExist reports false.
        leadImagePaths = new HashMap<>();
        String savePathTemplate = "/prediction_lead";
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/imagecache";
        } else {
            if (getActivity() == null) {
                return;
            }
            // 无外部存储器，使用内部存储器
            path = getActivity().getFilesDir() + "/imagecache";
        }
        for (int i = 0; i < 7; i++) {
            String realPath = path + savePathTemplate + i + ".jpg";
            leadImagePaths.put(i, realPath);
        }
    }
}
