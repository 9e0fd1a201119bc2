/*
 * Eager singleton holding a fixed list of seven prediction types in insertion order. findByFlag
 * scans that list linearly and returns the first type whose flag matches.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

/**
 * 可发布的预测类型: 双色球/大乐透的单注与复式, 福彩3D的直选/组三/组六
 */
public class LotteryConfig2 {
    /**
     * Created at class load, so the list is filled before getInstance or findByFlag is first used.
     */
    private static final LotteryConfig2 instance = new LotteryConfig2();

    /**
     * Public and mutable, so additions made through getInstance are seen by later findByFlag
     * calls.
     */
    public ArrayList<LotteryType> lotteries = new ArrayList<>();

    private LotteryConfig2() {
        lotteries.add(new LotteryType("1", "shuangseqiu", "双色球单注预测"));
        lotteries.add(new LotteryType("2", "shuangseqiu", "双色球复式预测"));
        lotteries.add(new LotteryType("6", "daletou", "大乐透单注预测"));
        lotteries.add(new LotteryType("7", "daletou", "大乐透复式预测"));
        lotteries.add(new LotteryType("3", "fucai3d", "福彩3D直选预测"));
        lotteries.add(new LotteryType("8", "fucai3d", "福彩3D组三预测"));
        lotteries.add(new LotteryType("9", "fucai3d", "福彩3D组六预测"));
    }

    public static LotteryConfig2 getInstance() {
        return instance;
    }

    /** 按预测类型编号查找, 没有时返回null */
    public static LotteryType findByFlag(String flag) {
        for (LotteryType type : instance.lotteries) {
            // flag is never null for the built-in entries, so a null argument finds no match and
            // ends in null.
            if (type.flag.equals(flag)) {
                return type;
            }
        }
        return null;
    }
}
