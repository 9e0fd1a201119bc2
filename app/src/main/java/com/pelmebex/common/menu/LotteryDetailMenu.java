/*
 * Builds the lists of ItemConfig entries for a lottery's detail menu. There is one builder per
 * lottery, plus getBaseItemsFor and getDetailItemsFor, which shape the list from the type passed
 * in; the ItemSource classes call these builders. Every builder creates a new list and fills it in
 * a fixed order, partly through the shared helpers addCommonItems and addStatisticItems. It then
 * ends with addAdItems, which splices ad entries from the AdOnlineSettings ad cache into that list
 * at the positions the ads carry. The ad map and the lazily built recommendTypes list are the only
 * state kept on the single instance returned by getInstance.
 */
package com.pelmebex.common.menu;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LotteryDetailMenu {
    /**
     * Read from the ad cache when the singleton is created. If it is null then, addAdItems asks
     * for it again on each call until a map is returned.
     */
    private HashMap<String, ArrayList<AdItem>> adItemMap = AdOnlineSettings.getInstance().getAdCache();
    /**
     * Codes of the types that get the 号码推荐 entry in getDetailItemsFor. The list is built on the
     * first isRecommendType call.
     */
    private List<String> recommendTypes;

    public static LotteryDetailMenu getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Order: the four common entries, 立即购彩 when ads are needed, eight tool entries, then ads keyed
     * "shuangseqiu". Without the purchase entry that is 12 entries before ads, so an ad at
     * position 4 lands right after the common entries.
     */
    public ArrayList<ItemConfig> getShuangseqiuItems() {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addCommonItems(items);
        if (AdOnlineSettings.getInstance().isNeedAd()) {
            items.add(new ItemConfig(21, "立即购彩", R.drawable.img_sell_lottery_detail));
        }
        ItemConfig guoluhaomaku = new ItemConfig(12, "缩水过滤", R.drawable.icon_shrink_filter);
        ItemConfig toolBox = new ItemConfig(4, "工具箱", R.drawable.icon_toolbox);
        ItemConfig jiangjin = new ItemConfig(10, "奖金计算器", R.drawable.icon_jisuanqi);
        ItemConfig haomaDna = new ItemConfig(6, "号码DNA", R.drawable.icon_haoma_dna);
        ItemConfig nineRing = new ItemConfig(8, "九转连环图", R.drawable.icon_nine_ring);
        ItemConfig haomaquery = new ItemConfig(13, "号码查询", R.drawable.icon_query);
        ItemConfig touzhu = new ItemConfig(7, "号码热度", R.drawable.icon_touzhu);
        ItemConfig video = new ItemConfig(20, "视频直播", R.drawable.run_lottery_bigvideo);
        items.add(guoluhaomaku);
        items.add(toolBox);
        items.add(jiangjin);
        items.add(haomaDna);
        items.add(nineRing);
        items.add(haomaquery);
        items.add(touzhu);
        items.add(video);
        addAdItems("shuangseqiu", items);
        return items;
    }

    /**
     * Common entries, an optional 立即购彩, 缩水过滤, the four statistic entries and 视频直播, then ads keyed
     * "daletou". That gives 10 or 11 entries before ads.
     */
    public ArrayList<ItemConfig> getDaletouItems() {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addCommonItems(items);
        if (AdOnlineSettings.getInstance().isNeedAd()) {
            items.add(new ItemConfig(21, "立即购彩", R.drawable.img_sell_lottery_detail));
        }
        items.add(new ItemConfig(12, "缩水过滤", R.drawable.icon_shrink_filter));
        addStatisticItems(items);
        items.add(new ItemConfig(20, "视频直播", R.drawable.run_lottery_bigvideo));
        addAdItems("daletou", items);
        return items;
    }

    /**
     * Inserts ad entries in the order the cached list holds them. Nothing is added when the
     * channel is not allowed or there is still no cache. The key "lottery_detail_" + type is tried
     * first, and the shared "lottery_detail" list is used only when that key has no list, so the
     * two are never merged.
     */
    private void addAdItems(String lotteyType, ArrayList<ItemConfig> items) {
        ArrayList<AdItem> adItems;
        if (!AdOnlineSettings.getInstance().isChannelAllowed()) {
            return;
        }
        if (adItemMap == null) {
            adItemMap = AdOnlineSettings.getInstance().getAdCache();
        }
        if (adItemMap == null) {
            return;
        }
        adItems = adItemMap.get("lottery_detail_" + lotteyType);
        if (adItems == null) {
            adItems = adItemMap.get("lottery_detail");
        }
        if (adItems != null) {
            for (int i = 0; i < adItems.size(); i++) {
                AdItem adItem = adItems.get(i);
                // Built from the ad's title, iconUrl, url and extra with an empty second argument.
                // The entry also keeps its AdItem in item.adItem.
                ItemConfig item = new ItemConfig(adItem.title, "", adItem.iconUrl, adItem.url, adItem.extra);
                item.adItem = adItem;
                // A position of -1 drops the ad here. LotteryMenuItems, by contrast, appends such
                // ads.
                if (adItem.position != -1) {
                    // Positions past the end append instead of throwing. With 10 items, position
                    // 12 gives 13 > 10, so the ad goes last, while position 3 inserts at index 3
                    // and shifts the rest down. Each insert grows the list, so later ads'
                    // positions count the earlier ads.
                    if (adItem.position + 1 > items.size()) {
                        items.add(item);
                    } else {
                        items.add(adItem.position, item);
                    }
                }
            }
        }
    }

    /**
     * Common entries, an optional 立即购彩, the statistic entries and 视频直播, then ads keyed "fucai3d".
     * Unlike getDaletouItems, there is no 缩水过滤.
     */
    public ArrayList<ItemConfig> getFucai3dItems() {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addCommonItems(items);
        if (AdOnlineSettings.getInstance().isNeedAd()) {
            items.add(new ItemConfig(21, "立即购彩", R.drawable.img_sell_lottery_detail));
        }
        addStatisticItems(items);
        items.add(new ItemConfig(20, "视频直播", R.drawable.run_lottery_bigvideo));
        addAdItems("fucai3d", items);
        return items;
    }

    /**
     * Detail list shaped by type checks, used by GenericItemSource. A type matching isQilecai
     * gives 4 common entries + 缩水过滤 + 奖金计算器 + 号码查询 + 号码热度 + 视频直播 = 9 entries before ads. A type
     * matching none of the checks gives 4 common entries + 奖金计算器 + 号码DNA + 号码查询 + 号码热度 = 8
     * entries.
     */
    public ArrayList<ItemConfig> getBaseItemsFor(String lotteryType) {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addCommonItems(items);
        // This condition and the one guarding 号码DNA below are exact opposites, so a type gets
        // either 缩水过滤 or 号码DNA, never both.
        if (TrendUtil.isFucai15x5(lotteryType)
                || TrendUtil.isQilecai(lotteryType)) {
            items.add(new ItemConfig(12, "缩水过滤", R.drawable.icon_shrink_filter));
        }

        items.add(new ItemConfig(10, "奖金计算器", R.drawable.icon_jisuanqi));
        if (!TrendUtil.isFucai15x5(lotteryType)
                && !TrendUtil.isQilecai(lotteryType)) {
            items.add(new ItemConfig(6, "号码DNA", R.drawable.icon_haoma_dna));
        }

        items.add(new ItemConfig(13, "号码查询", R.drawable.icon_query));
        items.add(new ItemConfig(7, "号码热度", R.drawable.icon_touzhu));
        if (TrendUtil.isQixingcai(lotteryType)
                || TrendUtil.isPailie5(lotteryType)
                || TrendUtil.isQilecai(lotteryType)) {
            items.add(new ItemConfig(20, "视频直播", R.drawable.run_lottery_bigvideo));
        }
        // Ads are looked up under "lottery_detail_" + lotteryType, falling back to the shared
        // list.
        addAdItems(lotteryType, items);
        return items;
    }

    /**
     * Common entries, statistic entries and 视频直播, then ads keyed "pailie3". No 立即购彩 entry is added
     * here, even when ads are needed.
     */
    public ArrayList<ItemConfig> getPailie3Items() {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addCommonItems(items);
        addStatisticItems(items);
        items.add(new ItemConfig(20, "视频直播", R.drawable.run_lottery_bigvideo));
        addAdItems("pailie3", items);
        return items;
    }

    /**
     * Type-driven detail list used by LotteryItemSource and Pailie5ItemSource. It does not call
     * addCommonItems: 号码库 follows 选号 here, and 号码推荐 appears only for types in the recommend list.
     */
    public ArrayList<ItemConfig> getDetailItemsFor(String lotteyType) {
        ArrayList<ItemConfig> items = new ArrayList<>();
        items.add(new ItemConfig(5, "走势图", R.drawable.icon_trend));
        items.add(new ItemConfig(2, "选号", R.drawable.icon_xuanhaoguolv));
        items.add(new ItemConfig(11, "号码库", R.drawable.icon_haomaku));
        if (isRecommendType(lotteyType)) {
            items.add(new ItemConfig(1, "号码推荐", R.drawable.icon_haomatuijian));
        }
        items.add(new ItemConfig(13, "号码查询", R.drawable.icon_query));
        items.add(new ItemConfig(7, "号码热度", R.drawable.icon_touzhu));
        // 号码DNA is left out for any type accepted by one of these TrendUtil checks; every other
        // type gets it.
        if (!TrendUtil.isPailie5Variant(lotteyType) && !TrendUtil.isFujian36x7(lotteyType)
                && !TrendUtil.isHeilongjiang36x7(lotteyType)
                && !TrendUtil.isShenzhenFengcai(lotteyType)
                && !TrendUtil.isLiaoning35x7(lotteyType)
                && !TrendUtil.isXinjiang35x7(lotteyType)
                && !TrendUtil.isXinjiang25x7(lotteyType)
                && !TrendUtil.isGuangdong36x7(lotteyType)) {
            items.add(new ItemConfig(6, "号码DNA", R.drawable.icon_haoma_dna));
        }
        // 奖金计算器 is added only for types TrendUtil.isInLottoCodes accepts, and it is the last fixed
        // entry before ads.
        if (TrendUtil.isInLottoCodes(lotteyType)) {
            items.add(new ItemConfig(10, "奖金计算器", R.drawable.icon_jisuanqi));
        }
        addAdItems(lotteyType, items);
        return items;
    }

    /**
     * Matches by String equality against the codes TrendUtil.getCodeByType gives for the listed
     * LotteryType values.
     */
    public boolean isRecommendType(String lotteryType) {
        // Filled on the first call and reused afterwards; no other code here changes it.
        if (recommendTypes == null) {
            recommendTypes = new ArrayList<>();
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.ANHUI25XUAN5));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.FUJIAN31XUAN7));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.FUJIAN36XUAN7));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.FUJIAN22XUAN5));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.HEILONGJIANG36XUAN7));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.HEILONGJIANG22XUAN5));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.HEILONGJIANG6JIA1));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.ZHONGYUANFENG22XUAN5));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.HUBEI_FUCAI30XUAN5));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.GUNAGDONG26XUAN5));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.SHENZHENFENGCAI));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.JIANGSUTICAI7WEISHU));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.SHANGHAITIANTIANCAIXUAN4));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.XINJIANG35XUAN7));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.XINJIANG25XUAN7));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.XINJIANG18XUAN7));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.ZHEJIANGTICAI6JIA1));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.ZHEJIANG20XUAN5));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.LIAONING35XUAN7));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.YANZHAOFENGPAILIE5));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.YANZHAOFENGPAILIE7));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.YANZHAOFENG20XUAN5));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.YANZHAOFENGHAOYUNCAI2));
            recommendTypes.add(TrendUtil.getCodeByType(LotteryBase.LotteryType.YANZHAOFENGHAOYUNCAI3));
        }
        return recommendTypes.contains(lotteryType);
    }

    /**
     * Appends the four entries that every per-lottery builder and getBaseItemsFor start with. Ad
     * positions 0 to 3 therefore land among these entries.
     */
    public void addCommonItems(ArrayList<ItemConfig> items) {
        items.add(new ItemConfig(5, "走势图", R.drawable.icon_trend));
        items.add(new ItemConfig(11, "号码库", R.drawable.icon_haomaku));
        items.add(new ItemConfig(2, "选号", R.drawable.icon_xuanhaoguolv));
        items.add(new ItemConfig(1, "号码推荐", R.drawable.icon_haomatuijian));
    }

    /**
     * Appends the four statistic entries shared by getDaletouItems, getFucai3dItems and
     * getPailie3Items.
     */
    public void addStatisticItems(ArrayList<ItemConfig> items) {
        items.add(new ItemConfig(10, "奖金计算器", R.drawable.icon_jisuanqi));
        items.add(new ItemConfig(6, "号码DNA", R.drawable.icon_haoma_dna));
        items.add(new ItemConfig(13, "号码查询", R.drawable.icon_query));
        items.add(new ItemConfig(7, "号码热度", R.drawable.icon_touzhu));
    }

    /**
     * The holder is loaded on the first getInstance call, so INSTANCE and its first ad cache
     * lookup are created lazily and once, under the JVM's class initialization rules.
     */
    private static class SingletonHolder {
        private static final LotteryDetailMenu INSTANCE = new LotteryDetailMenu();
    }
}
