package com.pelmebex.common.lotteryopen;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;

import java.util.ArrayList;

/**
 * One page of draws of one lottery. nextPage is the page to ask for next, 0 when there is none.
 */
public class LotteryResultPage {
    public ArrayList<LotteryResult> results = new ArrayList<LotteryResult>();
    public int nextPage;
}
