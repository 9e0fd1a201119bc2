package com.pelmebex.common.lotteryopen;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;

import java.util.ArrayList;

/**
 * A titled panel of latest draws (全国 / 地方 / 高频 ...).
 */
public class LotteryGroup {
    public String title;
    public ArrayList<LotteryResult> results;
}
