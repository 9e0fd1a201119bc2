/*
 * Keeps one category map per lottery key in a single static map shared by every caller, and every
 * lookup goes through getCategories.
 */
package com.pelmebex.rank;

import com.pelmebex.rank.dom.RankInfo;

import java.util.HashMap;

/**
 * Registry of the rank categories of each lottery, filled from the rank landing reply.
 */
public class RankManager {
    private static final HashMap<String, HashMap<String, RankInfo>> categories = new HashMap<>();

    /**
     * Never returns null: an unknown key gets a new empty map that is stored at once, so callers
     * fill it in place and later calls see those entries; findRank gives null for a code not yet
     * stored.
     */
    public static synchronized HashMap<String, RankInfo> getCategories(String lotteryKey) {
        HashMap<String, RankInfo> map = categories.get(lotteryKey);
        if (map == null) {
            map = new HashMap<>();
            categories.put(lotteryKey, map);
        }
        return map;
    }

    public static HashMap<String, RankInfo> getCategoryMap(String lotteryKey) {
        return getCategories(lotteryKey);
    }

    public static RankInfo findRank(String lotteryKey, String code) {
        return getCategories(lotteryKey).get(code);
    }
}
