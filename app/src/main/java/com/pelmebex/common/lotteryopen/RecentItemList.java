/*
 * Keeps an ordered list of string items in memory and stores it under prefKey as one comma-joined
 * preference value. insert moves an existing item, or adds a new one, at the head or the tail,
 * evicting from the opposite end once maxSize is reached. insert, removeAt and moveItem call save
 * at once. setPrefKey must come before load or save, since both use it as the key.
 */
package com.pelmebex.common.lotteryopen;

import android.text.TextUtils;

import com.pelmebex.core.util.PrefsManager;

import java.util.ArrayList;
import java.util.Arrays;

public class RecentItemList {
    private ArrayList<String> items = new ArrayList<String>();
    private String prefKey;
    /**
     * -1 means no limit.
     */
    private int maxSize = -1;

    /**
     * toHeadOrTail 0 means head and 1 means tail. Example: with maxSize 3 and items [a,b,c],
     * insert(d,0) drops c and gives [d,a,b], while insert(d,1) drops a and gives [b,c,d].
     */
    public void insert(String item, int toHeadOrTail) {
        int exist = indexOf(item);
        if (exist != -1) {
            items.remove(exist);
            if (toHeadOrTail == 0) {
                items.add(0, item);
            }else if (toHeadOrTail == 1) {
                items.add(item);
            }
            save();
        } else {
            if (maxSize == -1 || items.size() < maxSize) {
                if (toHeadOrTail == 0) {
                    items.add(0, item);
                }else if (toHeadOrTail == 1) {
                    items.add(item);
                }
            } else {
                if (toHeadOrTail == 0) {
                    items.remove(items.size() - 1);
                    items.add(0, item);
                }else if (toHeadOrTail == 1) {
                    items.remove(0);
                    items.add(item);
                }
            }
            save();
        }
    }

    public void removeAt(int position) {
        items.remove(position);
        save();
    }

    public void removeItem(String item) {
        for (int i = 0; i < items.size(); i++) {
            String string = items.get(i);
            if (item.equals(string)) {
                // Decrementing i rechecks the slot the next element shifted into, so adjacent
                // duplicates are all removed.
                items.remove(i--);
            }
        }
    }

    /**
     * Returns the backing list itself, so changes made through it bypass save.
     */
    public ArrayList<String> getItems() {
        return items;
    }

    public void moveItem(int from, int to) {
        String item = items.remove(from);
        items.add(to, item);
        save();
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int indexOf(String item) {
        return items.indexOf(item);
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }


    /**
     * Replaces the in-memory items with the stored value; an empty or absent value leaves the list
     * empty.
     */
    public void load() {
        items.clear();
        String itemString = PrefsManager.getInstance().getString(prefKey, "");
        if (!TextUtils.isEmpty(itemString)) {
            String[] split = itemString.split(",");
            items.addAll(Arrays.asList(split));
        }
    }

    /**
     * Joins items as a,b,c and cuts off the trailing comma. An empty list stores an empty string,
     * which load reads back as no items.
     */
    public void save() {
        String itemString = "";
        for (String item : items) {
            itemString += item + ",";
        }
        if (itemString.contains(",") && itemString.length() > 0) {
            itemString = itemString.substring(0, itemString.length() - 1);
        }
        PrefsManager.getInstance().putString(prefKey, itemString);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
