/*
 * Builds the base menu lists handed out by the ItemSource classes: fixed entries from
 * addBaseItems, followed by ad entries from the AdOnlineSettings ad cache. Each builder makes a
 * fresh list and calls addAdItems twice, first for the shared RESULT_LIST_ITEM ads and then for
 * the lottery-specific RESULT_LIST_ key. Ad positions in the second call therefore count the ads
 * already added by the first. The cached ad map is the only state on the single instance returned
 * by getInstance.
 */
package com.pelmebex.common.menu;

import android.text.TextUtils;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.core.R;
import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class LotteryMenuItems {
    /**
     * Read when the singleton is created. If it is null then, addAdItems asks for it again on each
     * call.
     */
    private HashMap<String, ArrayList<AdItem>> adItemMap = AdOnlineSettings.getInstance().getAdCache();

    public static LotteryMenuItems getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Adds 工具箱 after the base entries. Without the purchase entry the base entries take indices 0
     * to 3, so an ad at position 4 goes just before 工具箱.
     */
    public ArrayList<ItemConfig> getShuangseqiuItems() {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addBaseItems(items);
        items.add(new ItemConfig(4, "工具箱", R.drawable.icon_toolbox));
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_ITEM, null, items);
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_, "shuangseqiu", items);
        return items;
    }

    public ArrayList<ItemConfig> getDaletouItems() {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addBaseItems(items);
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_ITEM, null, items);
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_, "daletou", items);
        return items;
    }

    public ArrayList<ItemConfig> getPailie5Items() {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addBaseItems(items);
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_ITEM, null, items);
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_, "pailie5", items);
        return items;
    }

    /**
     * The key is type.getType() alone when subType is null or empty. Otherwise it is
     * type.getType() + subType with no separator between them.
     */
    private void addAdItems(AdOnlineSettings.ADTypeEnum type, String subType, ArrayList<ItemConfig> items) {
        ArrayList<AdItem> adItems = null;
        if (adItemMap == null) {
            adItemMap = AdOnlineSettings.getInstance().getAdCache();
        }
        if (adItemMap == null) {
            return;
        }
        if (TextUtils.isEmpty(subType)) {
            adItems = adItemMap.get(type.getType());
        } else {
            adItems = adItemMap.get(type.getType() + subType);
        }
        if (adItems != null) {
            int size = adItems.size();
            for (int i = 0; i < size; i++) {
                AdItem adItem = adItems.get(i);
                // Each ad becomes an ItemConfig holding only its title, with the same first
                // argument 6 and the same icon for every ad.
                ItemConfig item = new ItemConfig(6, adItem.title, R.drawable.icon_toolbox);
                // Position -1, or any position at or past the end, appends, so no ad is dropped.
                // With 5 entries, position 2 inserts at index 2 and position 5 appends.
                if (adItem.position == -1 || adItem.position >= items.size()) {
                    items.add(item);
                } else {
                    items.add(adItem.position, item);
                }
            }
        }
    }

    public ArrayList<ItemConfig> getFucai3dItems() {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addBaseItems(items);
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_ITEM, null, items);
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_, "fucai3d", items);
        return items;
    }

    /**
     * Holds ads only; no base entries are added to this list.
     */
    public ArrayList<ItemConfig> getPailie3Items() {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_ITEM, null, items);
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_, "pailie3", items);
        return items;
    }

    /**
     * Used by LotteryItemSource. The list holds only ad entries, so it is empty when the cache has
     * neither key.
     */
    public ArrayList<ItemConfig> getItemsFor(String lotteryType) {
        ArrayList<ItemConfig> items = new ArrayList<>();
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_ITEM, null, items);
        addAdItems(AdOnlineSettings.ADTypeEnum.RESULT_LIST_, lotteryType, items);
        return items;
    }

    /**
     * The base list is 历史开奖, 号码推荐, 走势图 and 选号. When ads are needed, 立即购彩 comes first, giving 5
     * entries.
     */
    public void addBaseItems(ArrayList<ItemConfig> items) {
        ItemConfig wanqi = new ItemConfig(3, "历史开奖", R.drawable.icon_haomatuijian);
        ItemConfig zhaodan = new ItemConfig(1, "号码推荐", R.drawable.icon_haomatuijian);
        ItemConfig zoushi = new ItemConfig(5, "走势图", R.drawable.icon_trend);
        ItemConfig xuanhao = new ItemConfig(2, "选号", R.drawable.icon_xuanhaoguolv);
        if (AdOnlineSettings.getInstance().isNeedAd()) {
            items.add(new ItemConfig(7, "立即购彩", R.drawable.icon_haomatuijian));
        }
        items.add(wanqi);
        items.add(zhaodan);
        items.add(zoushi);
        items.add(xuanhao);
    }

    /**
     * The holder is loaded on the first getInstance call, so INSTANCE is created lazily and once.
     */
    private static class SingletonHolder {
        private static final LotteryMenuItems INSTANCE = new LotteryMenuItems();
    }
}
