/*
 * Shows one lottery's trend chart types as a grid, with a header, an ad banner and an optional
 * extra button. onCreateView reads the lottery key, and initViews looks up the lottery's config;
 * only when it exists are the header bound, the adapter attached and data loaded, cached list
 * first and then a fresh request. The request answers through onSuccess, which re-caches and
 * redisplays the list, or onError, which falls back to a file cache. The fragment listens for ad
 * setting changes from onCreateView until onDestroy and rebuilds the banner on each resume and
 * change.
 */
package com.pelmebex.common.trendv2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.banner.Banner;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.GlideImageLoader;
import com.pelmebex.common.cache.FileCache;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.RefreshListener;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendFeatureFragment extends FragmentBase implements BannerListener, RefreshListener, ResultCallback {
    private String lotteryKey;
    /**
     * Per-lottery key in the string cache, so each lottery keeps its own last list.
     */
    private String cacheKey;
    private TrendUtil.LotteryConfig2 lotteryInfo;

    private LinearLayout bannerContainer;
    private Banner banner;
    private ArrayList<AdItem> adItems;
    private GridView featureGrid;
    private ImageView extraButton;

    /**
     * The adapter is built on this same list, so updates must change it in place rather than
     * replace it.
     */
    ArrayList<TrendFeature> trendItems = new ArrayList<TrendFeature>();
    BaseListAdapter<TrendFeature> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "走势图列表页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trend_feature, container, false);
        Bundle bundle = getArguments();
        lotteryKey = bundle.getString("lottery_key");
        cacheKey = "TRENDFEATURE_CACHE_KEY" + lotteryKey;
        setTitle(rootView, "走势图");

        setupShareButtonFull(
                rootView,
                "手机上非常强大的走势图软件，推荐你试试",
                "专业彩票资讯，预测，技巧文章大全",
                "http://a.app.qq.com/o/simple.jsp?pkgname=" + SysInfo.packageName,
                "走势图分享"
        );

        // initViews must run before setupExtraButton, which reads the extraButton field that
        // initViews assigns.
        initViews(rootView);
        // Registered here and removed in onDestroy; while registered, onAdSettingsChanged calls
        // refreshAds.
        AdOnlineSettings.getInstance().addListener(this);

        setupExtraButton();

        //记录走势图页面展示次数
        EventLogger.logEventWithValues("GONGJU_SHOW", getActivity(), new String[]{"type", "走势图"});

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdOnlineSettings.getInstance().removeListener(this);
    }

    private void setupExtraButton() {
        // The extra button is shown and wired only in one specific app package; elsewhere it stays
        // as the layout defines it.
        if ("com.pelmebex.kaijiang".equals(SysInfo.packageName)) {
            if (extraButton != null) {
                extraButton.setVisibility(View.VISIBLE);
                extraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.showInfoDialog(
                                "【链接】双色球开奖结果",
                                "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelmebex.kaijiang",
                                "", "", getActivity());
                    }
                });
            }
        }
    }

    private void setupAdapter() {
        adapter = new BaseListAdapter<TrendFeature>(getActivity(), trendItems, R.layout.text_query) {
            @Override
            public void bindViewHolder(ViewHolder holder, final TrendFeature item) {
                if (item == null) {
                    return;
                }
                holder.setText(R.id.tv_name, item.title);

                // A click opens TrendFragment with the lottery key, the item's group and its
                // title, under the same argument keys TrendFragment reads.
                holder.getView(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentSpec fragmentSpec = new FragmentSpec(TrendFragment.class)
                                .put("lottery_key", lotteryKey)
                                .put("trend_group", item.group)
                                .put("title", item.title);
                        FragmentLauncher.launch(getActivity(), fragmentSpec);
                    }
                });
            }
        };
        featureGrid.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAds();
    }

    @Override
    public String getDefaultPageName() {
        return "trend_feature";
    }

    private void initViews(View rootView) {
        featureGrid = (GridView) rootView.findViewById(R.id.featureview);
        bannerContainer = (LinearLayout) rootView.findViewById(R.id.ll_banner);
        extraButton = (ImageView) rootView.findViewById(R.id.extraBtn);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Banner height keeps a 249:1080 ratio to the width left after the two 15dp side margins;
        // a 1080px screen at density 3 gives (1080 - 90) * 249 / 1080 = 228px after integer
        // division.
        layoutParams.height = ((CommonUtils.getScreenWidth(getActivity()) - CommonUtils.dpToPx(getActivity(), 30.0F))
                * 249) / 1080;
        layoutParams.setMargins(CommonUtils.dpToPx(getActivity(), 15.0F),
                0, CommonUtils.dpToPx(getActivity(), 15.0F),
                CommonUtils.dpToPx(getActivity(), 15.0F));
        bannerContainer.setLayoutParams(layoutParams);
        banner = (Banner) rootView.findViewById(R.id.banner);


        // With no config for this key, header, adapter and data loading are all skipped, leaving
        // the grid empty.
        lotteryInfo = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey));
        if (this.lotteryInfo != null) {
            bindHeader(rootView);
            setupAdapter();
            loadData();
        }
    }

    private void bindHeader(View rootView) {
        // A nonzero sequence is used as the icon's drawable resource; zero falls back to the
        // default lottery icon.
        int typeIcon = (lotteryInfo.sequence != 0) ? lotteryInfo.sequence : R.drawable.ic_lottery_default;
        ImageView icon = (ImageView) rootView.findViewById(R.id.img);
        icon.setBackgroundResource(typeIcon);
        TextView name = (TextView) rootView.findViewById(R.id.tv_name);
        name.setText(lotteryInfo.name);
    }

    private void loadData() {
        try {
            // Any cached list is shown before the request so the grid fills while waiting; a
            // malformed cache is only logged and the request still goes out.
            String cacheValue = CacheUtils.getCacheString(getActivity(), cacheKey);
            if (!TextUtils.isEmpty(cacheValue)) {
                JSONObject obj = new JSONObject(cacheValue);
                applyTrendList(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onSuccess ignores the tag 0 and onError only forwards it.
        MangoApi.getInstance().getTrend(0, lotteryKey, this, false);
    }

    @Override
    public void onSuccess(int tag, Object result, Object msg) {
        // The raw response is cached before parsing, so the next visit's loadData can show it at
        // once.
        CacheUtils.putCacheString(getActivity(), cacheKey, result.toString());
        applyTrendList((JSONObject) result);
    }

    private void applyTrendList(JSONObject obj) {
        ArrayList<TrendFeature> tempTrendItems = AdJsonParser.parseTrendList(obj);
        // If parsing yields null, the current list and grid are left unchanged.
        if (tempTrendItems == null) {
            return;
        }
        this.trendItems.clear();
        this.trendItems.addAll(tempTrendItems);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onError(int tag, Object error, Object msg) {
        //请求失败时读取接口的文件缓存
        try {
            // The file cache is looked up by the secure API URL built from the lottery key.
            String cacheValue = FileCache.readCache(
                    ApiUrlBuilder.getInstance().secureApiUrl("v6/lottery/trend?" + "lotteryKey=" + lotteryKey),
                    getActivity()
            );
            // Cached text marks the error handled and returns true, even when it parses to an
            // empty list; an empty cache or any thrown exception falls through to the default
            // error handling.
            if (!TextUtils.isEmpty(cacheValue)) {
                hideProgress();
                JSONObject obj = new JSONObject(cacheValue);
                ArrayList<TrendFeature> tempTrendItems = AdJsonParser.parseTrendList(obj);
                if (tempTrendItems == null || tempTrendItems.size() <= 0) {
                    return true;
                }
                this.trendItems.clear();
                this.trendItems.addAll(tempTrendItems);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return true;
            }
        } catch (Exception e) {
        }
        return super.onError(tag, error, msg);
    }

    @Override
    public void onAdSettingsChanged() {
        refreshAds();
    }

    /**
     * Runs on resume and from onAdSettingsChanged. Banner visibility follows the ad count, and the banner
     * is restarted only when ads exist.
     */
    private void refreshAds() {
        // Ads come from the trend-chart bottom slot; a null result is treated like an empty one.
        adItems = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.RUN_CHART_BOTTOM, null);

        ArrayList<String> images = new ArrayList<String>();
        if (adItems != null) {
            for (int i = 0; i < adItems.size(); i++) {
                images.add(adItems.get(i).imageUrl);
            }
        }

        // The container is hidden when there are no images, so an empty banner takes no space.
        if (images.size() > 0) {
            setBannerVisible(true);
        } else {
            setBannerVisible(false);
        }

        if (adItems != null && adItems.size() > 0) {
            banner.setImages(images)
                    .setImageLoader(new GlideImageLoader())
                    .setBannerStyle(1)
                    .setOnBannerListener(this)
                    .start();
        }
    }

    private void setBannerVisible(boolean visible) {
        if (visible) {
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerClick(int position) {
        // The banner position is reduced by one before indexing adItems, so position 1 maps to the
        // first ad.
        CommonUtils.handleAdClick(getActivity(), adItems.get(position - 1));
    }

    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }
}
