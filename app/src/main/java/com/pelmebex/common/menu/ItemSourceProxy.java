package com.pelmebex.common.menu;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * setSource must be called before either getter, because a null source throws
 * NullPointerException.
 */
public class ItemSourceProxy {
    ItemSource source;

    public void setSource(ItemSource source) {
        this.source = source;
    }

    public ArrayList<ItemConfig> getBaseItems(String type) {
        return source.getBaseItems(type);
    }

    public ArrayList<ItemConfig> getDetailItems(String type) {
        return source.getDetailItems(type);
    }
}
